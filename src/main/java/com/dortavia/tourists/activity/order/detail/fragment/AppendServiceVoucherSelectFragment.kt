/*
 * Lists the user's vouchers and passes the chosen one to the order-detail activity's view model.
 * requestInfo asks VoucherVM for vouchers, the observer fills the adapter, and onResume marks the
 * row whose id matches selectTicketId. Confirm stores the chosen id back in selectTicketId, hands
 * the item to OrderDetailVM and returns to the main fragment, as close does without choosing.
 */
package com.dortavia.tourists.activity.order.detail.fragment

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseFragment
import com.dortavia.tourists.activity.main.fragments.voucher.VoucherAdapter
import com.dortavia.tourists.activity.main.fragments.voucher.VoucherVM
import com.dortavia.tourists.activity.order.detail.OrderDetailVM
import com.dortavia.tourists.ui.decorator.LinearDecorator
import com.dortavia.tourists.vm.BaseFragmentActivityVM

class AppendServiceVoucherSelectFragment:BaseFragment() {

    private val activityVM by lazy { getActivityScopeViewModel(OrderDetailVM::class.java) }
    private val voucherVM by lazy { getFragmentScopeViewModel(VoucherVM::class.java) }
    private val adapter by lazy { VoucherAdapter(requireContext()) }

    override fun initView() {
        super.initView()
        requireView().findViewById<RecyclerView>(R.id.rvVoucher).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvVoucher).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvVoucher).addItemDecoration(LinearDecorator(requireContext(), 8f))
    }

    override fun requestInfo() {
        super.requestInfo()
        voucherVM.requestVouchers()
    }

    override fun initListener() {
        super.initListener()
        // An empty listener still makes this panel clickable, so taps on it are consumed by it
        // instead of reaching views beneath.
        requireView().findViewById<FrameLayout>(R.id.groupVoucher).setOnClickListener {  }
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            activityVM.popFragment(BaseFragmentActivityVM.PopType.Main)
        }
        requireView().findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // A missing item gives null. That clears selectTicketId and is passed on as no
            // voucher.
            val item = adapter.getItem(adapter.selectIndex)
            voucherVM.selectTicketId = item?.id
            activityVM.onSelectVoucher(item)
            activityVM.popFragment(BaseFragmentActivityVM.PopType.Main)
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Each new list replaces the adapter's entities; selectIndex is not recomputed here, only
        // in onResume.
        observerHttpLiveData(voucherVM.getVoucherLiveData(), false){
            adapter.setEntities(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // indexOfFirst gives -1 when nothing matches, including an empty list or a null
        // selectTicketId; with ids a, b, c and b selected it gives 1.
        adapter.selectIndex = adapter.entities.indexOfFirst { it.id==voucherVM.selectTicketId }
    }

    override fun getContentViewRes(): Int = R.layout.fragment_append_service_voucher_select
}
