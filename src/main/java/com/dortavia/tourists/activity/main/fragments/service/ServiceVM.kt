package com.dortavia.tourists.activity.main.fragments.service

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.request.AllServiceRequest
import com.dortavia.tourists.vm.BaseListViewModel

class ServiceVM : BaseListViewModel<KeeperService, BaseListResult<KeeperService>>() {
    var isOnlineService: Boolean = false

    /**
     * 200 items per request unless setPageSize changes it.
     */
    private var pageSize: Int = 200

    override fun getPageSize(): Int {
        return pageSize
    }

    override fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    /**
     * A null result gives a null list, not an empty one.
     */
    override fun convertResultToEntities(result: BaseListResult<KeeperService>?): List<KeeperService>? {
        return result?.rows
    }

    private val listRequest = AllServiceRequest()

    override fun getListRequest(): AllServiceRequest {
        return listRequest
    }

    fun getService() {
        // The offset is page × pageSize, e.g. page 2 with 200 gives 400.
        getListRequest().getService(isOnlineService, getPageSize(), getPage() * getPageSize())
    }
}
