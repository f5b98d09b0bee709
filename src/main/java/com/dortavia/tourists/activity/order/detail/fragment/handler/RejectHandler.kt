package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

class RejectHandler(orderDetail: OrderDetail):BaseUIHandler(orderDetail){
    /**
     * Used for status codes 9 and 5.
     */
    override fun getToolbarBtnRes(): Int = R.string.contact_customer

    override fun isShowRejectInfo():Boolean = true
}
