package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

class ServicingUIHandler(order: OrderDetail) :BaseUIHandler(order){
    /**
     * Shows confirmValidateCode, not the validateCode used when payed.
     */
    override fun getVerifyCode()= order.confirmValidateCode

    override fun getBottomBtnRes(): Int = R.string.finish_order

    override fun getKeeperStatus(): Int = R.string.keeper_status_servicing

    override fun getTimerOrCountdownDecs(): Int = R.string.servicing_timer_label

    override fun getToolbarBtnRes(): Int = R.string.btn_complain

    override fun isShowVerifyCode(): Boolean = true
}
