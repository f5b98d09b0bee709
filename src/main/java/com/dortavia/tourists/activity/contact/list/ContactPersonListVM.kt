/*
 * Holds the list request that the base list view model drives, and a separate request that removes
 * one contact by id and exposes its result as LiveData.
 */
package com.dortavia.tourists.activity.contact.list

import androidx.lifecycle.LiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.ContactPerson
import com.dortavia.tourists.repository.request.ContactListRequest
import com.dortavia.tourists.repository.request.RemoveContactRequest
import com.dortavia.tourists.vm.BaseListViewModel

class ContactPersonListVM : BaseListViewModel<ContactPerson, List<ContactPerson>>() {

    override val listRequest = ContactListRequest()

    fun getContactList() {
        listRequest.getContactList()
    }

    /**
     * Created on first use. Reading removeContactLiveData also creates it, so observing it early
     * makes it exist before any removal.
     */
    private val removeRequest by lazy { RemoveContactRequest() }
    fun removeContact(id: String) {
        removeRequest.remove(id)
    }

    val removeContactLiveData: LiveData<BaseResult<Any>>
        get() {
            return removeRequest.liveData
        }

}
