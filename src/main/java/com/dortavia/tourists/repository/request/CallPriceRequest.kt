/*
 * Asks the server to calculate an OrderPrice for a keeper and service, with isUrlParams true, and
 * returns the request key of that calculation.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.OrderPrice
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class CallPriceRequest : JYRequest<OrderPrice>() {

    override fun isUrlParams(): Boolean = true

    /**
     * Every nullable argument is passed through as given, and orderId defaults to null when the
     * caller leaves it out.
     */
    fun request(keeperId: String, orderServerId: String?, serviceId: String, days: String?,
                counts: String?, times: String?, voucherId: String?, orderId: String? = null): String {
        val requestKey = createRequestKey()
        doRequest(requestKey,
            createRetrofit(requestKey).create(HttpUrlService::class.java).calculatePrice(
                keeperId, orderServerId, serviceId, days, counts, times, voucherId, orderId))
        return requestKey
    }
}
