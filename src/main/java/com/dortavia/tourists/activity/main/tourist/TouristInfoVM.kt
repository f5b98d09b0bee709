/*
 * Lets the tourist edit screen save a tourist. saveTouristInfo sends the fields through one shared
 * add-or-update request, and saveInfoLiveData exposes that same request's result to observers.
 */
package com.dortavia.tourists.activity.main.tourist

import androidx.lifecycle.LiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.request.AddOrUpdateTouristInfoRequest
import com.dortavia.tourists.vm.BaseViewModel

/*
    游客编辑
 */
class TouristInfoVM: BaseViewModel() {

    private val addOrUpdateRequest by lazy { AddOrUpdateTouristInfoRequest() }

    fun saveTouristInfo(id: String?, name: String, phone: String?, idCard: String, expireDate: String) {
        addOrUpdateRequest.addOrUpdate(id, name, phone, idCard, expireDate)
    }

    val saveInfoLiveData: LiveData<BaseResult<Any>>
        get() {
            return addOrUpdateRequest.liveData
        }

}
