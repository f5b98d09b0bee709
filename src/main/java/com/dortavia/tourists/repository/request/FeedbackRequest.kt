/*
 * Sends feedback text and a phone number as given; neither is checked here, so empty strings are
 * forwarded.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class FeedbackRequest : JYRequest<Any>() {
    fun feedback(content:String, phone:String){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).feedback(content, phone))
    }
}
