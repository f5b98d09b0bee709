/*
 * Backs the collection list, with paging and result handling inherited from BaseListViewModel.
 * query fetches a page through MyCollectionRequest, and convertResultToEntities takes the rows
 * from the response, giving null for a null result. Cancelling goes through a separate
 * CollectKeeperRequest whose outcome is observed through getCollectLiveData.
 */
package com.dortavia.tourists.activity.collect

import androidx.lifecycle.LiveData

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.JYCollection
import com.dortavia.tourists.repository.request.CollectKeeperRequest
import com.dortavia.tourists.repository.request.MyCollectionRequest
import com.dortavia.tourists.vm.BaseListViewModel

class CollectionVM : BaseListViewModel<JYCollection, BaseListResult<JYCollection>>() {

    override val listRequest = MyCollectionRequest()

    private val collectRequest = CollectKeeperRequest()

    override fun convertResultToEntities(result: BaseListResult<JYCollection>?): List<JYCollection>? {
        return result?.rows
    }

    fun query() {
        listRequest.queryMyCollection(page, pageSize)
    }

    fun getCollectLiveData(): LiveData<BaseResult<Any>> {
        return collectRequest.liveData
    }

    fun cancelCollect(id: String) {
        // The false flag asks the request to remove the collection instead of adding it.
        collectRequest.collect(id, false)
    }
}
