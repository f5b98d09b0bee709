package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.repository.bean.OrderDetail

object UIHandlerFactory {

    fun getUIHandlerByOrder(order:OrderDetail): BaseUIHandler {
        // Maps order.status codes to handlers; unknown codes get BaseUIHandler with everything
        // hidden.
        return when(order.status){
            1 -> UnPayUIHandler(order)
            2 -> PayedUIHandler(order)
            3 -> ServicingUIHandler(order)
            4 -> KeeperFinishHandler(order)
            13, 12 -> FinishHandler(order)
            9, 5 -> RejectHandler(order)
            else -> BaseUIHandler(order)
        }

    }
}
