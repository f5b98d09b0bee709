/*
 * Runs service searches and keeps the key returned by the most recent request. A response can then
 * be compared with that key so older results are ignored. Results are exposed through the
 * request's LiveData.
 */
package com.dortavia.tourists.activity.main.fragments.call

import androidx.lifecycle.LiveData

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.request.ServiceSearchRequest
import com.dortavia.tourists.vm.BaseViewModel

class CallVM : BaseViewModel() {

    private val searchRequest: ServiceSearchRequest by lazy {
        ServiceSearchRequest()
    }

    private var lastSearchServiceKey = ""

    var needRestCallService = true

    fun search(cityCode: String, keyword: String, lat: String, lng: String) {
        lastSearchServiceKey = searchRequest.request(cityCode, keyword, lat, lng)
    }

    /**
     * Returns true only for the key of the latest search call.
     */
    fun isLastRequest(key: String?): Boolean {
        return lastSearchServiceKey == key
    }

    val searchLiveData: LiveData<BaseResult<List<KeeperService>>>
        get() = searchRequest.liveData

}
