/*
 * Holds one FailedTicketRequest, created on first use, and exposes its liveData as ticketLiveData.
 * requestFailedTicket starts the fetch, and its result arrives only through that LiveData.
 */
package com.dortavia.tourists.activity.main.fragments.failed

import androidx.lifecycle.LiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.request.FailedTicketRequest
import com.dortavia.tourists.vm.BaseViewModel

class CallFailedVM : BaseViewModel() {

    private val failedTicketRequest: FailedTicketRequest by lazy {
        FailedTicketRequest()
    }

    fun requestFailedTicket() {
        failedTicketRequest.requestCallFailedPacket()
    }

    val ticketLiveData: LiveData<BaseResult<List<RedPacket.Ticket>>>
        get() = failedTicketRequest.liveData
}
