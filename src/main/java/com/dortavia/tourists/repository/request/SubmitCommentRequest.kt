/*
 * Submits an order comment with scores and a tag. It checks the order id first and reports through
 * the Boolean result whether anything was sent.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class SubmitCommentRequest : JYRequest<Any>(){
    /**
     * @return true if the request was sent, false if the order id is missing
     */
    fun submit(orderId: String?, buterScore: String, serviceScore: String, comment: String, tagId: String): Boolean{
        // A null or empty id posts the order_info_error string and creates no request key or
        // client. After this check, orderId is smart-cast to a non-null String for submitComment.
        if (orderId.isNullOrEmpty()) {
            postErrorInfo(R.string.order_info_error)
            return false
        }
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.submitComment(orderId, buterScore, serviceScore, comment, tagId))
        return true
    }
}
