/*
 * Fetches one page of orders of a given type.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.Order
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class OrderListRequest : JYRequest<BaseListResult<Order>>() {

    /**
     * type is passed as is, followed by pageSize and then page * pageSize; page 1 with pageSize 20
     * sends 20 and 20.
     */
    fun queryList(type: String, page: Int, pageSize: Int) {
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getOrderList(type, pageSize, page * pageSize))
    }
}
