/*
 * Picks the handler subclass matching an order's status, so the detail view reads all its display
 * values from one object.
 */
package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.utils.OrderStatus

object UIHandlerFactory {

    fun getUIHandlerByOrder(order:OrderDetail): BaseUIHandler {
        // Any status not listed gets BaseUIHandler, whose only status-derived value is the toolbar
        // title.
        return when(order.status){
            OrderStatus.ORDER_STATUS_UN_PAY -> UnPayUIHandler(order)
            OrderStatus.ORDER_STATUS_PAY -> PayedUIHandler(order)
            OrderStatus.ORDER_STATUS_SERVICING -> ServicingUIHandler(order)
            OrderStatus.ORDER_STATUS_KEEPER_FINISH -> KeeperFinishHandler(order)
            // Closed and finished orders share FinishHandler, which builds on KeeperFinishHandler.
            OrderStatus.ORDER_STATUS_CLOSE, OrderStatus.ORDER_STATUS_FINISH -> FinishHandler(order)
            OrderStatus.ORDER_STATUS_REJECTED, OrderStatus.ORDER_STATUS_REJECTING -> RejectHandler(order)
            else -> BaseUIHandler(order)
        }

    }
}
