/*
 * Cancels a call by its id through cancelCall under a new request key, with the reply typed as
 * Any.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class CancelCallRequest : JYRequest<Any>() {

    fun cancel(id: String) {
        val requestKey = createRequestKey()
        doRequest(requestKey, createRetrofit(requestKey).create(HttpUrlService::class.java).cancelCall(id))
    }
}
