/*
 * Sends receiveTicket for one ticket id and reports true from isUrlParams; the id is not checked,
 * so an empty string is forwarded.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class ReceiveTicketRequest : JYRequest<Any>() {
    fun receiveTicket(id: String){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).receiveTicket(id))
    }

    /**
     * 是否使用URL参数
     */
    override fun isUrlParams(): Boolean {
        return true
    }
}
