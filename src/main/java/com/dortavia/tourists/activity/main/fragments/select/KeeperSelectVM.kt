/*
 * Holds the state of choosing a keeper for a call order and sends three requests: a price query,
 * creation of a prepay order and cancellation of the call. Results come from each request object's
 * `liveData`. Callers set `matchKeeper`, `callOrderId` and the other fields before calling
 * `getPrice` or `createPrepayOrder`. `getPrice` only sends a request when every input the keeper's
 * flags require is filled; it stores the returned key in `lastRequestPriceKey` and clears that key
 * on bad input.
 */
package com.dortavia.tourists.activity.main.fragments.select

import androidx.lifecycle.LiveData

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.MatchKeeper
import com.dortavia.tourists.repository.bean.OrderPrice
import com.dortavia.tourists.repository.bean.PreOrder
import com.dortavia.tourists.repository.bean.TouristInfo
import com.dortavia.tourists.repository.request.CallPriceRequest
import com.dortavia.tourists.repository.request.CancelCallRequest
import com.dortavia.tourists.repository.request.CreateOrderRequest
import com.dortavia.tourists.vm.BaseViewModel

import java.util.Calendar

open class KeeperSelectVM : BaseViewModel() {
    /**
     * 候选服务
     */
    var matchKeeper: MatchKeeper? = null
    /**
     * 计费标准
     */
    var price: OrderPrice? = null
    /**
     * 叫单id
     */
    var callOrderId = ""
    /**
     * 游客信息id
     */
    var touristInfoIds: List<TouristInfo.Info>? = null
    /**
     * 开始时间
     */
    var startDate: Calendar? = null
    /**
     * 结束时间
     */
    var endDate: Calendar? = null
    /**
     * 优惠券id
     */
    var voucherId: String? = null

    /**
     * 上次发起价格查询请求的key
     */
    var lastRequestPriceKey: String? = null

    /**
     * 查询价格
     */
    fun getPrice(days: String, counts: String, times: String) {
        // This gives null when `matchKeeper` is null or a required input is empty; for example, a
        // keeper that needs time with `days` set to "" sends no request.
        val data = matchKeeper?.let {
            if (it.needInputTime() && days.isEmpty()) null
            else if (it.needInputPersonForPrice() && counts.isEmpty()) null
            else if (it.needInputTimes() && times.isEmpty()) null
            else it
        }?.also {
            lastRequestPriceKey = callPriceRequest.request(
                it.keeperId,
                callOrderId,
                it.serviceId,
                if (it.needInputTime()) days else null,
                if (it.needInputPersonForPrice()) counts else null,
                if (it.needInputTimes()) times else null,
                voucherId
            )
        }
        // This branch covers both a missing keeper and a missing required input.
        if (data == null) {
            onInputError()
        }
    }

    /**
     * 生成预支付订单
     */
    fun createPrepayOrder(
        days: String,
        counts: String,
        times: String,
        dateZone: String,
        serviceCount: String
    ) = orderRequest.create(
        callOrderId,
        matchKeeper,
        days,
        counts,
        times,
        touristInfoIds,
        serviceCount,
        matchKeeper?.takeIf { it.isServiceTimeFlag }?.let { dateZone },
        voucherId
    )


    /**
     * The request is created on first use, which includes the first read of `callPriceLiveData`.
     */
    protected val callPriceRequest: CallPriceRequest by lazy { CallPriceRequest() }

    protected val orderRequest: CreateOrderRequest by lazy { CreateOrderRequest() }

    /**
     * Each read returns the request's current `liveData`.
     */
    val callPriceLiveData: LiveData<BaseResult<OrderPrice>> get() = callPriceRequest.liveData

    val orderLiveData: LiveData<BaseResult<PreOrder>> get() = orderRequest.liveData

    private val cancelCallRequest by lazy { CancelCallRequest() }

    /**
     * 取消叫单
     */
    fun cancelCall() {
        // This sends the current `callOrderId`, which is "" if it was never set.
        cancelCallRequest.cancel(callOrderId)
    }

    val cancelLiveData: LiveData<BaseResult<Any>> get() = cancelCallRequest.liveData


    protected fun onInputError() {
        // After invalid input the key stays null until `getPrice` sends a new request.
        lastRequestPriceKey = null
    }
}
