package com.dortavia.tourists.repository.wx

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * WeChat OAuth web API (raw JSON replies, not wrapped in BaseResult).
 */
interface WxApiService {

    /**
     * Exchanges a login code for an access token and the user's openid.
     */
    @GET("sns/oauth2/access_token")
    fun getWeChatToken(@Query("code") code: String,
                       @Query("appid") appId: String,
                       @Query("secret") secret: String,
                       @Query("grant_type") grantType: String): Observable<WeChatToken>

    @GET("sns/userinfo")
    fun getWeChatUserInfo(@Query("access_token") accessToken: String,
                          @Query("openid") openId: String): Observable<WXUserInfo>
}
