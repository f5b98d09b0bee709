/*
 * Fetches the list of ContactPerson entries from getContactList with no arguments, under a fresh
 * request key.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.ContactPerson
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class ContactListRequest : JYRequest<List<ContactPerson>>() {

    fun getContactList() {
        val requestKey = createRequestKey()
        doRequest(requestKey, createRetrofit(requestKey).create(HttpUrlService::class.java).getContactList())
    }
}
