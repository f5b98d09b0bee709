/*
 * Fetches one order's details by id; unlike DeleteOrderRequest, it takes a non-null id and does no
 * emptiness check.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class OrderDetailRequest : JYRequest<OrderDetail>() {

    fun getOrderDetail(orderId: String) {
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getOrderDetail(orderId))
    }

}
