/*
 * Fetches the WeChat payment parameters for one order id.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.WeChatPayParams
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class WeChatPayRequest : JYRequest<WeChatPayParams>() {
    /**
     * Returns true for the base class's isUrlParams hook, as the search, authentication and
     * profile requests also do.
     */
    override fun isUrlParams(): Boolean {
        return true
    }

    fun getParams(orderId: String) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.getWeChatPayParams(orderId))
    }

}
