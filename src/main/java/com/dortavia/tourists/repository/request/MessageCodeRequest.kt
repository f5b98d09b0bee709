/*
 * Requests a verification code for a phone number, and reports true from isUrlParams.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest
import com.dortavia.tourists.utils.StringUtil

class MessageCodeRequest : JYRequest<Any>() {

    //获取验证码
    fun sendCode(phone: String?): Boolean{
        // A null phone is passed to postErrorInfo as an empty string; after this check Kotlin
        // treats phone as non-null below.
        if (phone.isNullOrEmpty()){
            postErrorInfo(R.string.login_phone_error, (phone?:""))
            return false
        }
        // Both failures post the same login_phone_error with the phone as an extra argument.
        if (!StringUtil.isMobileNO(phone)){
            postErrorInfo(R.string.login_phone_error, phone)
            return false
        }

        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).sendCode(phone))
        return true
    }

    /**
     * 是否使用URL参数
     */
    override fun isUrlParams(): Boolean {
        return true
    }

}
