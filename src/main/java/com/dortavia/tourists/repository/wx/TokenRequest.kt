/*
 * Exchanges a WeChat authorization code for a token through getWeChatToken, passing the app id,
 * the secret and the authorization_code grant type.
 */
package com.dortavia.tourists.repository.wx

class TokenRequest : WeChatRequest<WeChatToken>() {
    fun requestToken(code:String) {
        val key = createRequestKey()
        val call = createRetrofit(key).create(WxApiService::class.java).getWeChatToken(code, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", "authorization_code")
        doRequest(key,call)
    }
}
