package com.dortavia.tourists.repository.request

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class CompleteOrderRequest : JYRequest<OrderDetail>() {

    /**
     * A null or empty id posts an error and returns false before any network call.
     */
    fun complete(orderId: String?): Boolean {
        if (orderId.isNullOrEmpty()) {
            postErrorInfo(R.string.order_info_error)
            return false
        }
        val requestKey = createRequestKey()
        val retrofit = createRetrofit(requestKey).create(HttpUrlService::class.java)
        doRequest(requestKey,
            retrofit.orderComplete(orderId).flatMap {
                retrofit.getOrderDetail(orderId)
            })
        return true
    }
}
