package com.dortavia.tourists.activity.order.list

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.Order
import com.dortavia.tourists.repository.request.OrderListRequest
import com.dortavia.tourists.vm.BaseListViewModel

class OrderListVM : BaseListViewModel<Order, BaseListResult<Order>>() {

    var type = ""

    private val listRequest = OrderListRequest()

    /**
     * Always the same request instance, so paging state stays with this view model.
     */
    override fun getListRequest(): OrderListRequest {
        return listRequest
    }

    fun queryList() {
        getListRequest().queryList(type, getPage(), getPageSize())
    }

    /**
     * Each row's countdown end is fixed once at load, so later ticks compare against a stable end.
     * Null data or rows give null.
     */
    override fun convertResultToEntities(data: BaseListResult<Order>?): List<Order>? {
        return data?.let {
            data.rows?.forEach {
                it.initCountdownEndTime()
            }
            data.rows
        }
    }
}
