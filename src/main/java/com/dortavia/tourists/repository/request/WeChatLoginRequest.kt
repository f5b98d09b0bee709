/*
 * Logs in with WeChat by forwarding a caller-built parameter map. The result is a LoginToken.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.LoginToken
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class WeChatLoginRequest : JYRequest<LoginToken>() {

    fun request(map: Map<String, String>) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        // The map is passed unchanged, so the caller decides which keys the server receives.
        doRequest(key, service.loginByWeChat(map))
    }
}
