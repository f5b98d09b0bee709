/*
 * Sends one tourist's name, phone, ID card and expiry date to the server, together with the
 * current user id from JYUser, under a fresh request key; id, phone and expireDate may be null.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class AddOrUpdateTouristInfoRequest : JYRequest<Any>() {
    fun addOrUpdate(
        id: String?, name: String, phone: String?,
        idCard: String, expireDate: String?) {
        val requestKey = createRequestKey()
        val call = createRetrofit(requestKey).create(HttpUrlService::class.java)
            .addOrUpdateToursInfo(id, JYUser.getInstance().userId,
                name, phone, idCard, expireDate)
        doRequest(requestKey, call)
    }
}
