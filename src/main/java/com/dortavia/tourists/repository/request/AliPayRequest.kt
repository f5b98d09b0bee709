/*
 * Fetches AliPayParams for one order id through getAliPayParams under a new request key, with
 * isUrlParams overridden to return true, as in the other URL-parameter requests here.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.AliPayParams
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class AliPayRequest : JYRequest<AliPayParams>() {
    override fun isUrlParams(): Boolean  = true

    fun startAliPay(orderId: String) {
        val requestKey = createRequestKey()
        doRequest(requestKey, createRetrofit(requestKey).create(HttpUrlService::class.java).getAliPayParams(orderId))
    }
}
