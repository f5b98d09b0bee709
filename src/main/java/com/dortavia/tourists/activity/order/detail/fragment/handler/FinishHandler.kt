/*
 * Handles finished or closed orders, offering delete, plus a comment button and a not-commented
 * status only while the order is uncommented.
 */
package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderDetail

class FinishHandler(orderDetail: OrderDetail):KeeperFinishHandler(orderDetail){
    override val bottomGroupBtnRes get()= Pair(R.string.delete_order,
            if (order.isComment) -1 else R.string.comment)

    override val keeperStatus get()= if (order.isComment) -1 else R.string.status_order_not_comment

    /**
     * Clears the button, service time and timer label inherited from KeeperFinishHandler.
     */
    override val bottomBtnRes get()= -1

    override val serviceTime: String? get()= null

    override val timerOrCountdownDecs get()= -1
}
