/*
 * Sends a verification code for the user's current phone.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class VerifyCurrentPhoneRequest : JYRequest<Any>() {
    fun verify(code: String) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.verifyCurrentPhone(code))
    }
}
