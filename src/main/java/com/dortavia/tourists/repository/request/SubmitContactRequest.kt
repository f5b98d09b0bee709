/*
 * Sends a contact's name and phone, with an optional id, through the inherited request flow.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class SubmitContactRequest : JYRequest<Any>() {

    /**
     * id is nullable and goes to submitContact as is, so null is passed through.
     */
    fun submit(id: String?, name: String, phone: String) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.submitContact(id, name, phone))
    }


}
