/*
 * Deletes an order by id after checking that the id is present.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class DeleteOrderRequest : JYRequest<Any>() {
    /**
     * Posts order_info_error and returns false for a null or empty id; true means only that the
     * delete call was dispatched.
     */
    fun delete(orderId: String?) :Boolean{
        if (orderId.isNullOrEmpty()){
            postErrorInfo(R.string.order_info_error)
            return false
        }
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).deleteOrder(orderId))
        return true
    }
}
