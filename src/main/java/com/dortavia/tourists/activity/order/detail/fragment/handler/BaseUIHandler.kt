package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.utils.OrderStatus

/**
 * Description:订单详情UI处理Handler基类
 */
open class BaseUIHandler(val order:OrderDetail){

    /**
     * Defaults for an order status: -1 means no string resource and null means no text, so the
     * item is hidden. Subclasses override per status.
     */
    open fun getToolbarTitle():Int = OrderStatus.getStatusResByCode(order.status)

    open fun getBottomBtnRes():Int = -1

    open fun getBottomGroupBtnRes():Pair<Int,Int>? = null

    open fun getToolbarBtnRes():Int = -1

    open fun getKeeperStatus():Int = -1

    open fun getServiceTime():String? =null

    open fun getTimerOrCountdownDecs():Int = -1

    open fun getVerifyCode():String? =null

    open fun isShowOrderPic():Boolean = false

    open fun isShowMap():Boolean  = false

    open fun isShowVoucher():Boolean  = false

    open fun isShowRejectInfo():Boolean = false

    open fun isShowVerifyCode():Boolean = false
}
