/*
 * Fetches a CallResult from getCallingOrder with no arguments, the same result type that
 * CallRequest delivers after placing a call.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.CallResult
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class CallingOrderRequest : JYRequest<CallResult>() {
    fun getCallingOrder() {
        val requestKey = createRequestKey()
        doRequest(requestKey, createRetrofit(requestKey).create(HttpUrlService::class.java).getCallingOrder())
    }
}
