/*
 * Wraps one voucher list request. requestVouchers starts it, results arrive through the request's
 * live data, and selectTicketId keeps the chosen voucher's id for the select screen to restore.
 */
package com.dortavia.tourists.activity.main.fragments.voucher

import androidx.lifecycle.LiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.request.VoucherListRequest
import com.dortavia.tourists.vm.BaseViewModel

class VoucherVM : BaseViewModel() {

    private val voucherRequest = VoucherListRequest()

    /**
     * Null means no voucher has been confirmed.
     */
    var selectTicketId: String? = null

    fun requestVouchers() {
        voucherRequest.requestVoucher()
    }

    fun getVoucherLiveData(): LiveData<BaseResult<List<RedPacket.Ticket>>> {
        return voucherRequest.liveData
    }
}
