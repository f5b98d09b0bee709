/*
 * Describes an unpaid order, offering pay-now at the bottom and order cancellation in the toolbar.
 */
package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

class UnPayUIHandler(order: OrderDetail):BaseUIHandler(order){
    override val bottomBtnRes: Int get()= R.string.btn_pay_now

    override val keeperStatus: Int get()= R.string.keeper_status_un_pay

    override val toolbarBtnRes: Int get()= R.string.cancel_order
}
