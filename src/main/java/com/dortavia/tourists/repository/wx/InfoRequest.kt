/*
 * Requests a WeChat user's profile with an access token and openid, sending the call under a
 * freshly created request key.
 */
package com.dortavia.tourists.repository.wx

class InfoRequest : WeChatRequest<WXUserInfo>() {
    fun requestUserInfo(token:String,openId:String) {
        val key = createRequestKey()
        val call = createRetrofit(key).create(WxApiService::class.java).getWeChatUserInfo(token,openId)
        doRequest(key,call)
    }
}
