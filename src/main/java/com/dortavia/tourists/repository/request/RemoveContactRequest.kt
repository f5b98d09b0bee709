/*
 * Removes one contact by id through removeContact, forwarding the id unchecked and returning
 * nothing.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class RemoveContactRequest : JYRequest<Any>() {
    fun remove(id: String){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).removeContact(id))
    }
}
