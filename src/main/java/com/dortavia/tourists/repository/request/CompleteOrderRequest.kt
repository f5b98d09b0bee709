/*
 * Completes an order and then reloads its detail, so observers receive the updated OrderDetail.
 * Both calls are chained with flatMap under one request key, so the detail request runs only after
 * a successful completion reply.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest
import com.syretro.httplib.ServerErrorException
import io.reactivex.Observable

class CompleteOrderRequest : JYRequest<OrderDetail>() {

    fun complete(orderId: String?): Boolean {
        // A null or empty id posts order_info_error and returns false with no network call; true
        // only means the chain was started.
        if (orderId.isNullOrEmpty()) {
            postErrorInfo(R.string.order_info_error)
            return false
        }
        val requestKey = createRequestKey()
        val retrofit = createRetrofit(requestKey).create(HttpUrlService::class.java)
        // On a refusal, a missing code falls back to CUSTOM_ERROR_CODE and a missing msg to an
        // empty string.
        doRequest(requestKey,
            retrofit.orderComplete(orderId).flatMap {
                // A refusal (code other than "0") is reported as is, not as the fresh detail.
                if (it.isSuccessResult) retrofit.getOrderDetail(orderId)
                else Observable.error<BaseResult<OrderDetail>>(ServerErrorException(it.code ?: BaseResult.CUSTOM_ERROR_CODE, it.msg ?: "", null))
            })
        return true
    }
}
