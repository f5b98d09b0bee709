/*
 * Describes an order in service, with a finish button, a complaint toolbar button, a running-timer
 * label and the verification code.
 */
package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

class ServicingUIHandler(order: OrderDetail) :BaseUIHandler(order){
    /**
     * Shows the confirmation code rather than the validateCode used for paid orders.
     */
    override val verifyCode get()= order.confirmValidateCode

    override val bottomBtnRes: Int get()= R.string.finish_order

    override val keeperStatus: Int get()= R.string.keeper_status_servicing

    override val timerOrCountdownDecs: Int get()= R.string.servicing_timer_label

    override val toolbarBtnRes: Int get()= R.string.btn_complain

    override val isShowVerifyCode: Boolean get()= true
}
