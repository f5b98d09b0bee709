/*
 * Handles rejected and rejecting orders, showing the rejection info and a contact-customer toolbar
 * button.
 */
package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

class RejectHandler(orderDetail: OrderDetail):BaseUIHandler(orderDetail){
    override val toolbarBtnRes: Int get()= R.string.contact_customer

    override val isShowRejectInfo:Boolean get()= true
}
