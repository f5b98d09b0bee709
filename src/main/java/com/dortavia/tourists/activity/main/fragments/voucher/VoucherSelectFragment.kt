/*
 * Lets the user pick one voucher. requestInfo asks VoucherVM for the list, and the observer hands
 * the result to the adapter. On confirm, the adapter's selected index is turned into a ticket. Its
 * id is stored in VoucherVM, the ticket is passed to the activity view model, and the fragment is
 * popped. onResume restores the highlighted row from the stored id.
 */
package com.dortavia.tourists.activity.main.fragments.voucher

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.ui.decorator.LinearDecorator
import com.dortavia.tourists.vm.BaseFragmentActivityVM

class VoucherSelectFragment : BaseMainFragment() {

    private val voucherVM: VoucherVM by lazy {
        getFragmentScopeViewModel(VoucherVM::class.java)
    }

    private val adapter: VoucherAdapter by lazy {
        VoucherAdapter(requireContext())
    }

    override fun getContentViewRes(): Int = R.layout.fragment_voucher_select

    override fun initView() {
        super.initView()
        requireView().findViewById<RecyclerView>(R.id.rvVoucher).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvVoucher).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvVoucher).addItemDecoration(
            LinearDecorator(requireContext(), 8f)
        )
    }

    override fun requestInfo() {
        super.requestInfo()
        voucherVM.requestVouchers()
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            activityVM.popFragment(BaseFragmentActivityVM.PopType.Main)
        }
        requireView().findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // When nothing is selected, selectIndex is -1 and this may give null. The id then
            // becomes null as well.
            val selectTicket = adapter.getItem(adapter.selectIndex)
            voucherVM.selectTicketId = selectTicket?.id
            // Without a selection, a default-constructed Ticket is passed instead of null.
            activityVM.selectTicket(selectTicket ?: RedPacket.Ticket())
            activityVM.popFragment(BaseFragmentActivityVM.PopType.Main)
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Each successful response replaces the whole adapter list.
        observerHttpLiveData(voucherVM.getVoucherLiveData(), false) {
            adapter.setEntities(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // indexOfFirst gives -1 when the stored id is null or not in the current list, which
        // clears the selection. Before the list has loaded, entities is empty, so the result is
        // also -1.
        adapter.selectIndex = adapter.entities.indexOfFirst { it.id == voucherVM.selectTicketId }
    }
}
