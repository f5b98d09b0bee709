/*
 * Holds the order type filter and passes paged queries to `OrderListRequest`. Before rows reach
 * the list, each one gets its countdown end time set, so that `needCountdown` works on them.
 */
package com.dortavia.tourists.activity.order.list

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.Order
import com.dortavia.tourists.repository.request.OrderListRequest
import com.dortavia.tourists.vm.BaseListViewModel

class OrderListVM : BaseListViewModel<Order, BaseListResult<Order>>() {

    var type = ""

    override val listRequest = OrderListRequest()

    fun queryList() {
        listRequest.queryList(type, page, pageSize)
    }

    override fun convertResultToEntities(data: BaseListResult<Order>?): List<Order>? {
        // When the result is null or has no rows, null is returned.
        return data?.let {
            data.rows?.forEach {
                it.initCountdownEndTime()
            }
            data.rows
        }
    }
}
