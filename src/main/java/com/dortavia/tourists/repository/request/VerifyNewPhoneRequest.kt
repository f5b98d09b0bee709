/*
 * Sends the new phone number together with its verification code.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class VerifyNewPhoneRequest : JYRequest<Any>() {
    fun verify(newPhone: String, code: String) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        // The argument order matches verify: the number first, then the code.
        doRequest(key, service.verifyNewPhone(newPhone, code))
    }
}
