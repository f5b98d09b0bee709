/*
 * Defines what the order detail view shows for one order; the subclasses chosen by
 * UIHandlerFactory override only the values that differ.
 */
package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.utils.OrderStatus

/**
 * Description:订单详情UI处理Handler基类
 */
open class BaseUIHandler(val order:OrderDetail){

    open val toolbarTitle:Int get() = OrderStatus.getStatusResByCode(order.status)

    /**
     * -1 means no string resource, and null means no value; by default only the toolbar title is
     * derived from the order status.
     */
    open val bottomBtnRes:Int get() = -1

    open val bottomGroupBtnRes:Pair<Int,Int>? get() = null

    open val toolbarBtnRes:Int get() = -1

    open val keeperStatus:Int get() = -1

    open val serviceTime:String? get() = null

    open val timerOrCountdownDecs:Int get() = -1

    open val verifyCode:String? get() = null

    open val isShowOrderPic:Boolean get() = false

    open val isShowMap:Boolean get() = false

    open val isShowVoucher:Boolean get() = false

    open val isShowRejectInfo:Boolean get() = false

    open val isShowVerifyCode:Boolean get() = false
}
