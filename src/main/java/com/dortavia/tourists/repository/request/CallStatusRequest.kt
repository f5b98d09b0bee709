/*
 * Refreshes the status of one call by its id through refreshCallStatus and delivers a CallStatus,
 * using a new request key for each refresh.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.CallStatus
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class CallStatusRequest : JYRequest<CallStatus>() {

    /**
     * 刷新呼叫状态
     */
    fun refreshStatus(id: String) {
        val requestKey = createRequestKey()
        val call = createRetrofit(requestKey).create(HttpUrlService::class.java).refreshCallStatus(id)
        doRequest(requestKey, call)
    }
}
