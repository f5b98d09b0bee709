/*
 * Fetches the list of orders currently in service through the inherited request flow, with no
 * arguments.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.OrderInfo
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class ServicingOrderRequest : JYRequest<List<OrderInfo>>(){
    fun request(){
        // Every request here follows the same order: create a key, build the client with it, then
        // run the call under that key.
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.getServicingOrder())
    }

}
