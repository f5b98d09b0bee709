/*
 * Wraps one lazily created UpdateUserInfoRequest shared by all profile edits and exposes its
 * result LiveData to the activity.
 */
package com.dortavia.tourists.activity.user.info

import androidx.lifecycle.LiveData

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest
import com.dortavia.tourists.vm.BaseViewModel

class UserInfoVM : BaseViewModel() {

    private val updateRequest: UpdateUserInfoRequest by lazy {
        UpdateUserInfoRequest()
    }
    val updateInfoLiveData: LiveData<BaseResult<Any>>
        get() = updateRequest.liveData

    /**
     * Each updateInfo call overwrites this flag, so only the latest field update decides whether
     * the activity closes. updateAddress leaves the flag unchanged.
     */
    var isFinishAfterSaveInfo = false
        private set

    fun updateInfo(
        type: UpdateUserInfoRequest.UpdateType,
        value: String,
        isFinishAfterSaveInfo: Boolean = false
    ) {
        this.isFinishAfterSaveInfo = isFinishAfterSaveInfo
        updateRequest.updateField(type, value)
    }

    fun updateAddress(province: String, city: String, district: String) {
        updateRequest.updateAddress(province, city, district)
    }
}
