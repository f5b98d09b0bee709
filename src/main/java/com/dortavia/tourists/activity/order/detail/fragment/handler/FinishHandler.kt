package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

/**
 * Keeps the voucher, picture and complain options of KeeperFinishHandler but clears the bottom
 * button, service time and timer label.
 */
class FinishHandler(orderDetail: OrderDetail):KeeperFinishHandler(orderDetail){
    /**
     * The comment button becomes -1 once the order has been commented.
     */
    override fun getBottomGroupBtnRes()= Pair(R.string.delete_order,
            if (order.isComment) -1 else R.string.comment)

    override fun getKeeperStatus()= if (order.isComment) -1 else R.string.status_order_not_comment

    override fun getBottomBtnRes()= -1

    override fun getServiceTime(): String? = null

    override fun getTimerOrCountdownDecs()= -1
}
