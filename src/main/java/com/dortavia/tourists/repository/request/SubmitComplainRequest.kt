/*
 * Submits a complaint for an order, using the same order-id check and Boolean result as the
 * comment submission.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class SubmitComplainRequest: JYRequest<Any>() {
    fun submit(orderId: String?, complainLabel: String?, complainValue: String?): Boolean {
        // A null or empty orderId stops here with an error posted. The label and value may still
        // be null and are passed on unchanged.
        if (orderId.isNullOrEmpty()) {
            postErrorInfo(R.string.order_info_error)
            return false
        }
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.submitComplain(orderId, complainLabel, complainValue))
        return true
    }
}
