/*
 * Supplies the voucher list request to the list base class, and queryVoucher starts loading it.
 */
package com.dortavia.tourists.activity.voucher

import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.request.VoucherListRequest
import com.dortavia.tourists.vm.BaseListViewModel

class VoucherListVM : BaseListViewModel<RedPacket.Ticket, List<RedPacket.Ticket>>() {

    override val listRequest = VoucherListRequest()

    fun queryVoucher() {
        listRequest.requestVoucher()
    }
}
