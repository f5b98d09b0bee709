/*
 * Fetches failed tickets as a list of RedPacket.Ticket; requestCallFailedPacket calls
 * getFailedTicket with no arguments and no checks.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class FailedTicketRequest : JYRequest<List<RedPacket.Ticket>>() {
    fun requestCallFailedPacket(){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getFailedTicket())
    }
}
