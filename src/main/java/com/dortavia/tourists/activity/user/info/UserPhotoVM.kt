/*
 * Turns photo edits into profile updates through one shared UpdateUserInfoRequest, whose liveData
 * carries the result. addPhoto appends new URLs to the stored user's list, and setPhotos sends a
 * full list joined with ";".
 */
package com.dortavia.tourists.activity.user.info

import androidx.lifecycle.LiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest
import com.dortavia.tourists.utils.toSplitString
import com.dortavia.tourists.vm.BaseViewModel

class UserPhotoVM : BaseViewModel() {

    private val updateRequest: UpdateUserInfoRequest = UpdateUserInfoRequest()

    fun addPhoto(photoUrls: List<String>) {
        val userInfo = JYUser.getInstance().userInfo
        // This works on a copy of the stored list, or an empty list if there is none, so the
        // cached user info stays as it is.
        val list = userInfo?.photoList?.toMutableList() ?: arrayListOf()
        list.addAll(photoUrls)
        setPhotos(list)
    }

    fun setPhotos(photoUrls: List<String>) {
        updateRequest.updatePhotoWall(photoUrls.toSplitString(";"))
    }

    fun getUpdateLiveData(): LiveData<BaseResult<Any>> {
        return updateRequest.liveData
    }

}
