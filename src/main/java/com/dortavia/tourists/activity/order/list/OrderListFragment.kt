/*
 * Shows a pull-to-refresh list of orders for one order type, which arrives through the fragment
 * arguments. The list is loaded by `listVM` when the base list fragment calls `onRequestListInfo`.
 * An activity-scoped `OrderListActivityVM` runs a countdown timer that is started once loaded
 * orders need it, and each tick repaints the visible rows that are still counting down.
 * Application-wide live data removes deleted orders from the list, or reloads it when a listed
 * order changes status. Row button taps record the order and go to the operation delegate, whose
 * success callbacks reload the list.
 */
package com.dortavia.tourists.activity.order.list

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseListFragment
import com.dortavia.tourists.activity.main.fragments.select.PayVM
import com.dortavia.tourists.activity.order.OrderOperationManagerVM
import com.dortavia.tourists.activity.order.base.OrderOperationFragmentDelegate
import com.dortavia.tourists.activity.order.detail.OrderDetailActivity
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.Order
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.ui.decorator.LinearDecorator
import com.dortavia.tourists.ui.dialog.BasePopWindow
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class OrderListFragment : BaseListFragment<Order, BaseListResult<Order>>(), OrderOperationFragmentDelegate {

    companion object {

        /**
         * The type is stored under the "type" key, and `initView` reads it back into
         * `listVM.type`; if the argument is missing, the type becomes an empty string.
         */
        @JvmStatic
        fun newInstance(type: String) = OrderListFragment().apply {
            val args = Bundle()
            args.putString("type", type)
            arguments = args
        }
    }

    override val wxApi by lazy {
        WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
    }
    override var shareDialog: BasePopWindow? = null
    override var showingDialog: PopupWindow? = null
    override val payVM by lazy {
        getFragmentScopeViewModel(PayVM::class.java)
    }
    override val operationVM by lazy { getActivityScopeViewModel(OrderOperationManagerVM::class.java) }
    override val listVM by lazy { getFragmentScopeViewModel(OrderListVM::class.java) }
    /**
     * Activity scope means every `OrderListFragment` in the same activity shares this instance,
     * including its timer and `operationOrder`.
     */
    private val activityVM by lazy { getActivityScopeViewModel(OrderListActivityVM::class.java) }
    /**
     * This is kept as a field because the countdown observer asks it for the visible range on each
     * tick.
     */
    private val layoutManager by lazy { LinearLayoutManager(requireContext()) }

    override fun getContentViewRes() = R.layout.fragment_order_list

    override fun onRequestListInfo() {
        listVM.queryList()
    }

    override fun initView() {
        super.initView()
        // The type must be assigned before the `autoRefresh` call below starts loading, so that
        // the query uses this tab's type.
        listVM.type = arguments?.getString("type") ?: ""
        val refreshLayout: RefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val recyclerView:RecyclerView = requireView().findViewById(R.id.recyclerView)
        initRecyclerView(refreshLayout, recyclerView, layoutManager = layoutManager, decorator = LinearDecorator(requireContext(), 10f))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initObserver() {
        super.initObserver()
        // On each countdown tick, refresh only the visible orders that are still counting down
        activityVM.countdownLiveData.observe(this) {
            // `findFirstVisibleItemPosition` returns -1 when nothing is laid out, and the check
            // below skips that case. If positions 3 to 6 are visible, `subList(3, 7)` yields
            // indices 0 to 3, and `index + firstVisibleItem` maps them back to adapter positions 3
            // to 6. The tick value is passed as a payload.
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            if (adapter.entities.size > 0 && firstVisibleItem >= 0) {
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                adapter.entities.subList(firstVisibleItem, lastVisibleItem + 1).forEachIndexed { index, order ->
                    if (order.needCountdown(System.currentTimeMillis())) {
                        adapter.notifyItemChanged(index + firstVisibleItem, it)
                    }
                }

            }
        }
        // A deleted order is removed locally without a reload.
        applicationVM.orderDeleteLiveData.observeInFragment(this) {
            removeOrderById(it)
        }
        // The list reloads only when the changed order is one this list currently shows.
        applicationVM.orderStatusChangeLiveData.observeInFragment(this) { orderId ->
            if (adapter.entities.find { it.id == orderId } != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        }
    }

    private fun removeOrderById(orderId: String) {
        // Every entry with a matching id is removed, and the whole adapter rebinds because later
        // positions shift.
        adapter.entities.removeAll { it.id == orderId }
        adapter.notifyDataSetChanged()
    }


    override fun onGetAdapter(): BaseAdapter<Order, *> {
        return OrderListAdapter(requireContext(), object : BaseAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                adapter.getItem(position)?.let {
                    OrderDetailActivity.open(requireContext(), it.id)
                }
            }
        }, { view: View, order: Order?, btnText: String ->
            activityVM.operationOrder = order
            onBtnClick(view, order, btnText)
        })
    }

    override fun afterNotifyAdapter(entities: List<Order>) {
        super.afterNotifyAdapter(entities)
        // The timer starts whenever a delivered batch contains at least one order that still needs
        // a countdown, judged against the current time.
        if (entities.find { it.needCountdown(System.currentTimeMillis()) } != null) {
            activityVM.startTimer()
        }
    }

    override fun onContactCustomer() {

    }

    override fun onSubmitComplainSuccess() {
    }

    override fun onCancelOrderSuccess(orderDetail: OrderDetail?) {
        // Cancel, delete, finish and pay successes all reload the list through `autoRefresh`.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onDeleteOrderSuccess() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onFinishOrderSuccess(orderDetail: OrderDetail?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onPaySuccess() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

}
