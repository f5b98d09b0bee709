/*
 * Sends bind and unbind calls for a WeChat account, each under its own request key with an untyped
 * result; binding passes avatar, nickname, mId and openId, while unbinding passes only openId,
 * which may be null.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class BindWeChatRequest : JYRequest<Any>() {

    fun bindWeChat(avatar: String, nickName: String, mId: String, openId: String) {
        val requestKey = createRequestKey()
        doRequest(requestKey,
            createRetrofit(requestKey).create(HttpUrlService::class.java).bindWeChat(avatar, nickName, mId, openId))
    }

    fun unbindWeChat(openId: String?) {
        val requestKey = createRequestKey()
        doRequest(requestKey,
            createRetrofit(requestKey).create(HttpUrlService::class.java).unbindWeChat(openId))
    }
}
