/*
 * Fetches the current user's data: each call creates a fresh request key, builds the Retrofit
 * service with it and passes getUserData() to doRequest under that same key.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

/**
 * 获取当前用户信息
 */
class UserInfoRequest : JYRequest<UserInfo>() {
    fun getUserInfo() {
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getUserData())
    }
}
