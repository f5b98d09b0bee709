package com.dortavia.tourists.activity.order.detail.fragment

import android.widget.ImageView
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseFragment
import com.dortavia.tourists.activity.main.fragments.select.PayVM
import com.dortavia.tourists.activity.order.OrderOperationManagerVM
import com.dortavia.tourists.activity.order.base.OrderOperationFragmentDelegate
import com.dortavia.tourists.activity.order.detail.OrderDetailVM
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.ui.dialog.BasePopWindow
import com.dortavia.tourists.utils.DictionaryUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class BaseOrderDetailFragment:BaseFragment(),
    OrderOperationFragmentDelegate{

    /**
     * Created lazily, so activity is read on first use. That first use must happen while the
     * fragment is attached.
     */
    override val wxApi: IWXAPI by lazy { WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID") }

    override val payVM: PayVM by lazy { getFragmentScopeViewModel(PayVM::class.java) }
    override val operationVM: OrderOperationManagerVM by lazy { getFragmentScopeViewModel(OrderOperationManagerVM::class.java) }

    protected val activityVM by lazy { getActivityScopeViewModel(OrderDetailVM::class.java) }

    override var showingDialog: PopupWindow? = null
    override var shareDialog: BasePopWindow? = null

    override fun initObserver() {
        super.initObserver()
        // Button events from the activity-scoped VM run through the shared order-operation
        // delegate, with the order held at that moment.
        activityVM.btnClickLiveData.observeInFragment(this, Observer {
            onBtnClick(requireView().findViewById<ImageView>(R.id.ivKeeperAvatar), activityVM.order, it)
        })

        // An appended service is paid with its own orderId and payAmount, not the main order's.
        // Not replayed, so a fragment swapped in later does not reopen the payment dialog.
        activityVM.appendServicePayLiveData.observeInFragment(this, Observer {
            payOrder(requireView().findViewById<ImageView>(R.id.ivKeeperAvatar), it.orderId, it.payAmount)
        })
    }

    override fun onCancelOrderSuccess(orderDetail: OrderDetail?) {
        // A null detail leaves the shown order unchanged; only the toast appears. The countdown end
        // is set first, as the activity does for every detail it receives.
        if (orderDetail!=null) {
            orderDetail.initCountdownEndTime()
            activityVM.onOrderDetailUpdate(orderDetail)
        }
        // Lets an open order list show the new status.
        applicationVM.onOrderStatusChange(activityVM.orderId)
        showToast(getString(R.string.success))
    }

    override fun onDeleteOrderSuccess() {
        // The delete is reported app-wide while activityVM.orderId is still readable, before the
        // activity finishes.
        applicationVM.onOrderDelete(activityVM.orderId)
        requireActivity().finish()
        showToast(getString(R.string.success))
    }

    override fun onFinishOrderSuccess(orderDetail: OrderDetail?) {
        if (orderDetail!=null) {
            orderDetail.initCountdownEndTime()
            activityVM.onOrderDetailUpdate(orderDetail)
        }
        applicationVM.onOrderStatusChange(activityVM.orderId)
        showToast(getString(R.string.success))
    }

    override fun onSubmitComplainSuccess() {
        showToast(getString(R.string.success))
    }

    override fun onPaySuccess() {
        // After payment the whole detail is fetched again rather than updated locally.
        activityVM.getOrderDetail()
        applicationVM.onOrderStatusChange(activityVM.orderId)
    }

    override fun onContactCustomer() {
        callPhone(requireView().findViewById<ImageView>(R.id.ivKeeperAvatar), DictionaryUtils.getCustomerPhone())
    }
}
