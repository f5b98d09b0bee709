/*
 * Loads the service list for one mode in pages of 200 and takes the rows of each result as the
 * list entities.
 */
package com.dortavia.tourists.activity.main.fragments.service

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.request.AllServiceRequest
import com.dortavia.tourists.vm.BaseListViewModel

class ServiceVM : BaseListViewModel<KeeperService, BaseListResult<KeeperService>>() {
    var isOnlineService: Boolean = false

    override var pageSize: Int = 200

    override fun convertResultToEntities(result: BaseListResult<KeeperService>?): List<KeeperService>? {
        // A null result gives a null list.
        return result?.rows
    }

    override val listRequest = AllServiceRequest()

    fun getService() {
        // The offset is page times pageSize: page 0 starts at 0, and page 1 at 200.
        listRequest.getService(isOnlineService, pageSize, page * pageSize)
    }
}
