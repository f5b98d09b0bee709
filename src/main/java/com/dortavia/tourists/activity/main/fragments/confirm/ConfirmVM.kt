/*
 * Wraps two request objects, one placing a call and one loading the contact list, and exposes each
 * one's liveData. Its methods only forward arguments and return nothing; results arrive later
 * through the LiveData the fragment observes.
 */
package com.dortavia.tourists.activity.main.fragments.confirm

import androidx.lifecycle.LiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.CallResult
import com.dortavia.tourists.repository.bean.ContactPerson
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.request.CallRequest
import com.dortavia.tourists.repository.request.ContactListRequest
import com.dortavia.tourists.vm.BaseViewModel

class ConfirmVM : BaseViewModel() {

    /**
     * Lazy creation also happens through the callLiveData getter, so merely observing results
     * creates the request object.
     */
    private val callRequest: CallRequest by lazy { CallRequest() }

    private val contactPersonRequest: ContactListRequest by lazy { ContactListRequest() }

    fun call(
        isAppointCall: Boolean,
        service: KeeperService?,
        orderingTime: String?,
        address: String,
        lat: Double,
        lng: Double
    ) {
        callRequest.call(isAppointCall, service, orderingTime, address, lat, lng)
    }

    fun getContactPerson() {
        contactPersonRequest.getContactList()
    }

    /**
     * The getter reads callRequest.liveData on each access instead of caching it in a field.
     */
    val callLiveData: LiveData<BaseResult<CallResult>>
        get() = callRequest.liveData

    val contactPersonLiveData: LiveData<BaseResult<List<ContactPerson>>>
        get() = contactPersonRequest.liveData

}
