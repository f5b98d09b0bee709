/*
 * Describes an order the keeper has finished. It adds a finish button, a complaint toolbar button
 * and a timer label. It shows the voucher when the ticket has an id, shows confirmation pictures
 * for online orders, and formats the served duration.
 */
package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

/**
 * Description:服务完成订单详情处理
 */
open class KeeperFinishHandler(orderDetail: OrderDetail):BaseUIHandler(orderDetail){
    override val isShowVoucher:Boolean get()= !order.ticket?.id.isNullOrEmpty()

    override val isShowOrderPic:Boolean get() {
        // A null picture list counts as empty, so pictures appear only for online orders with at
        // least one picture.
        return order.isOnlineOrder && !(order.confirmPictureList?.isEmpty()?:true)
    }

    override val serviceTime:String? get() {
        // Duration in seconds, split into hours, minutes and seconds. For example, 3725 s
        // gives "01:02:05". Hours are not capped, so 90000 s gives "25:00:00".
        val lastTime = (order.serviceEndTimestamp-order.serviceStartTimestamp)/1000
        // Covers an end timestamp at or before the start.
        if (lastTime <=0L)return "00:00:00"
        val h = 60L
        val m = 60L
        val seconds = lastTime%60
        val hours = lastTime/60/h
        // 3725 minus 3600 for one hour leaves 125 seconds, which gives 2 minutes.
        val minutes = (lastTime-hours*60*m)/60
        return String.format("%02d:%02d:%02d",hours,minutes,seconds)
    }

    override val bottomBtnRes get()= R.string.finish_order

    override val keeperStatus get()= R.string.keeper_status_keeper_finish

    override val timerOrCountdownDecs get()= R.string.finish_service_timer_label

    override val toolbarBtnRes get()= R.string.btn_complain
}
