/*
 * Describes a paid order: the bottom button cancels the order, or accepts a cancellation when one
 * is flagged, and the verification code is shown.
 */
package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

class PayedUIHandler(orderDetail: OrderDetail):BaseUIHandler(orderDetail){

    override val bottomBtnRes get()= if (order.isCancelFlag) R.string.btn_accept_cancel else R.string.cancel_order

    /**
     * Evaluated with the current time on every read, not once at construction.
     */
    override val isShowMap: Boolean get()= order.isOfflineOrder && order.isEnterAppointTime(System.currentTimeMillis())

    override val verifyCode get()= order.validateCode

    override val keeperStatus get()= R.string.keeper_status_payed

    override val toolbarTitle get()= R.string.order_detail

    override val isShowVerifyCode:Boolean get()= true
}
