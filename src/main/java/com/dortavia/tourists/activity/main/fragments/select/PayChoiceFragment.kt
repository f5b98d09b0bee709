/*
 * Runs the payment-choice screen for the order held in activityVM: the user picks Alipay or
 * WeChat, confirms, and the fragment asks PayVM for that channel's payment parameters. The
 * parameters arrive through observed LiveData and are handed back to PayVM to launch the matching
 * SDK. The result comes back on payLiveData for Alipay and on applicationVM.weChatPayLiveData for
 * WeChat. A progress dialog is shown when the user confirms and is dismissed when either result
 * arrives. Which channel is chosen is kept only in the two buttons' isSelected state.
 */
package com.dortavia.tourists.activity.main.fragments.select

import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.activity.order.detail.OrderDetailActivity
import com.dortavia.tourists.vm.BaseFragmentActivityVM
import com.tencent.mm.opensdk.openapi.WXAPIFactory

//支付选择
class PayChoiceFragment : BaseMainFragment() {

    /**
     * Scoped to this fragment and created lazily, on first use by a listener or observer.
     */
    private val payVM by lazy { getFragmentScopeViewModel(PayVM::class.java) }

    /**
     * Built from the host activity the first time WeChat parameters arrive.
     */
    private val wxApi by lazy { WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID") }


    override fun getContentViewRes(): Int {
        return R.layout.fragment_pay_choice
    }

    override fun initView() {
        super.initView()
        // Alipay starts selected. The two click listeners below keep one channel selected, so
        // confirm always has a request to send.
        requireView().findViewById<TextView>(R.id.btnAli).isSelected = true
        requireView().findViewById<TextView>(R.id.tvAmount).text = activityVM.payAmount
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.btnAli).setOnClickListener {
            it.isSelected = true
            requireView().findViewById<TextView>(R.id.btnWeChat).isSelected = false
        }

        requireView().findViewById<TextView>(R.id.btnWeChat).setOnClickListener {
            it.isSelected = true
            requireView().findViewById<TextView>(R.id.btnAli).isSelected = false
        }

        requireView().findViewById<TextView>(R.id.btnConfirmPayType).setOnClickListener {
            // A request goes out only when orderId is non-null and non-empty. Otherwise a toast is
            // shown and no progress dialog is opened.
            activityVM.orderId?.takeIf { it.isNotEmpty() }?.let {
                showProgressDialog()
                if (requireView().findViewById<TextView>(R.id.btnAli).isSelected) {
                    payVM.getAliPayParams(it)
                } else if (requireView().findViewById<TextView>(R.id.btnWeChat).isSelected) {
                    payVM.getWeChatPayParams(it)
                }
            } ?: showToast(getString(R.string.order_id_is_empty))
        }
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(payVM.aliPayParamsLiveData, true, false) {
            // A missing body is passed on as an empty order string, not skipped.
            payVM.payWithAli(PayTask(requireActivity()), it?.body ?: "")
        }
        observerHttpLiveData(payVM.weChatPayParamsLiveData, true, false) {
            it?.let { payVM.payWithWeChat(wxApi, it) }
        }

        // Only the status equal to ALI_PAY_SUCCESS_CODE counts as success. Any other status,
        // including ALI_PAY_ERROR_CODE from a thrown exception, shows the failure toast.
        payVM.payLiveData.observe(this) {
            dismissProgressDialog()
            if (it == PayVM.ALI_PAY_SUCCESS_CODE) {
                onPaySuccess()
                return@observe
            }
            showToast(getString(R.string.pay_failed))
        }
        applicationVM.weChatPayLiveData.observeInFragment(this) {
            dismissProgressDialog()
            // Only a code of exactly 0 counts as success. A null or any non-zero code is a
            // failure.
            if (it == null || it != 0) {
                showToast(getString(R.string.pay_failed))
            } else {
                onPaySuccess()
            }
        }
    }

    private fun onPaySuccess() {
        showToast(getString(R.string.pay_success))
        // The fragment is popped before the order detail screen opens. orderId is read again from
        // activityVM, so a null id skips the detail screen.
        activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
        activityVM.orderId?.let {
            OrderDetailActivity.open(requireContext(), it)
        }
    }

    override fun getBackTip(): String {
        return getString(R.string.cancel_order_tip)
    }
}
