/*
 * Fetches the user's vouchers as a list of RedPacket.Ticket.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class VoucherListRequest : JYRequest<List<RedPacket.Ticket>>(){
    fun requestVoucher(){
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        // This calls getTicketList. The result type is the nested Ticket list.
        doRequest(key, service.getTicketList())
    }
}
