package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

class UnPayUIHandler(order: OrderDetail):BaseUIHandler(order){
    /**
     * Pay goes at the bottom; cancelling sits in the toolbar.
     */
    override fun getBottomBtnRes(): Int = R.string.btn_pay_now

    override fun getKeeperStatus(): Int = R.string.keeper_status_un_pay

    override fun getToolbarBtnRes(): Int = R.string.cancel_order
}
