/*
 * Groups four actions on one order (cancel, delete, complete and submit a complaint). Each action
 * passes the shared orderId to its own request object and returns that request's Boolean. The
 * request's result arrives through the matching LiveData getter below, so callers set orderId
 * first and then observe that getter.
 */
package com.dortavia.tourists.activity.order

import androidx.lifecycle.LiveData

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.repository.request.CancelOrderRequest
import com.dortavia.tourists.repository.request.CompleteOrderRequest
import com.dortavia.tourists.repository.request.DeleteOrderRequest
import com.dortavia.tourists.repository.request.SubmitComplainRequest
import com.dortavia.tourists.vm.BaseViewModel

class OrderOperationManagerVM : BaseViewModel() {
    /**
     * Shared by all four actions. It stays null until a caller sets it, and it is forwarded
     * unchanged, null included.
     */
    var orderId: String? = null

    //取消订单
    private val cancelRequest = CancelOrderRequest()

    //完成订单
    private val finishOrderRequest = CompleteOrderRequest()

    //提交投诉
    private val submitComplainRequest = SubmitComplainRequest()

    //删除订单
    private val deleteOrderRequest = DeleteOrderRequest()

    /**
     * reasonId is passed through without any check, beside the shared orderId.
     */
    fun cancelOrder(reasonId: String?): Boolean {
        return cancelRequest.cancel(orderId, reasonId)
    }

    fun deleteOrder(): Boolean {
        return deleteOrderRequest.delete(orderId)
    }

    fun finishOrder(): Boolean {
        return finishOrderRequest.complete(orderId)
    }

    /**
     * Both complaint values go to the request unchanged, together with orderId.
     */
    fun submitComplain(complainLabel: String?, complainValue: String?): Boolean {
        return submitComplainRequest.submit(orderId, complainLabel, complainValue)
    }

    //根据请求获取结果
    //取消订单结果
    val cancelLiveData: LiveData<BaseResult<OrderDetail>>
        get() = cancelRequest.liveData

    //完成订单结果
    val finishLiveData: LiveData<BaseResult<OrderDetail>>
        get() = finishOrderRequest.liveData

    //删除订单结果
    val deleteLiveData: LiveData<BaseResult<Any>>
        get() = deleteOrderRequest.liveData

    //提交投诉结果
    val complainLiveData: LiveData<BaseResult<Any>>
        get() = submitComplainRequest.liveData


}
