/*
 * Logs in with a phone number and a verification code, checks both before any request, and returns
 * whether the call was dispatched.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.LoginToken
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest
import com.dortavia.tourists.utils.StringUtil

class LoginRequest : JYRequest<LoginToken>() {

    fun login(phone: String, code: String): Boolean {
        // The phone is checked first, so an invalid phone with an empty code reports only
        // login_phone_error.
        if (!StringUtil.isMobileNO(phone)) {
            postErrorInfo(R.string.login_phone_error)
            return false
        }
        if (code.isEmpty()) {
            postErrorInfo(R.string.login_code_empty)
            return false
        }

        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).login(phone, code))
        return true
    }

}
