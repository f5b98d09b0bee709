package com.dortavia.tourists.activity.voucher

import android.content.Context
import android.content.Intent

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseListActivity
import com.dortavia.tourists.activity.main.fragments.voucher.VoucherAdapter
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.repository.bean.RedPacket
import kotlinx.android.synthetic.main.activity_voucher.*

/**
 * @describe 我的福利券
 * **/
class VoucherActivity : BaseListActivity<RedPacket.Ticket, List<RedPacket.Ticket>>() {

    // The list state lives in VoucherListVM, which is obtained once per activity and shared with
    // the base list logic.
    override val listVM by lazy { getActivityScopeViewModel(VoucherListVM::class.java) }

    override fun getContentViewRes(): Int = R.layout.activity_voucher

    override fun initView() {
        super.initView()
        initTitle(R.string.user_voucher)
        // Both views come from activity_voucher and are handed to the base list handling. The
        // voucher request has no paging, so load-more would only append the same list again.
        initRecyclerView(refreshLayout, recyclerView, loadMoreEnable = false)
    }

    override fun onGetAdapter(): BaseAdapter<RedPacket.Ticket, *> {
        return VoucherAdapter(this)
    }

    // Every list load goes through the view model and never directly to the request.
    override fun onRequestListInfo() {
        listVM.queryVoucher()
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, VoucherActivity::class.java))
        }
    }
}
