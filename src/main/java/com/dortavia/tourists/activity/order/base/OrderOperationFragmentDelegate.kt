/*
 * Supplies shared order actions (cancel, delete, finish, complain, comment, pay, share) as default
 * methods that a host screen mixes in, leaving the view models, WeChat API and success callbacks
 * for it to provide. onDelegateInit must run first, because it subscribes to the results of every
 * request these actions start. A button click sets operationVM.orderId, opens a confirm, reason or
 * payment popup, and starts a request on confirm. The observers then call the host's callbacks.
 * Each popup opened is stored in showingDialog, so only the most recent one is dismissed on a
 * payment result or on destroy.
 */
package com.dortavia.tourists.activity.order.base

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.alipay.sdk.app.PayTask
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.comment.SubmitCommentActivity
import com.dortavia.tourists.activity.main.fragments.select.PayVM
import com.dortavia.tourists.activity.order.OrderOperationManagerVM
import com.dortavia.tourists.delegate.HttpDelegate
import com.dortavia.tourists.repository.bean.Order
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.ui.dialog.BasePopWindow
import com.dortavia.tourists.ui.dialog.ConfirmDialog
import com.dortavia.tourists.ui.dialog.OrderShareDialog
import com.dortavia.tourists.ui.dialog.PaymentChoiceDialog
import com.dortavia.tourists.ui.dialog.SelectReasonDialog
import com.dortavia.tourists.ui.dialog.ShareDialog
import com.dortavia.tourists.utils.DictionaryUtils
import com.dortavia.tourists.utils.OrderStatus
import com.tencent.mm.opensdk.openapi.IWXAPI

interface OrderOperationFragmentDelegate : HttpDelegate {

    /**
     * Holds the orderId that onBtnClick writes before any cancel, delete, finish or complain
     * request reads it.
     */
    val operationVM: OrderOperationManagerVM

    val payVM: PayVM

    /**
     * Built lazily by onShare and reused afterwards, so its shareLiveData observer is registered
     * only once.
     */
    var shareDialog: BasePopWindow?

    var showingDialog: PopupWindow?

    override fun onDelegateDestroy() {
        // Dismisses only the last popup recorded; earlier ones replaced in showingDialog are not
        // tracked here.
        super.onDelegateDestroy()
        showingDialog?.dismiss()
    }

    /**
     * Every result observer is registered here, so an action started before this runs has no
     * observer for its result.
     */
    override fun onDelegateInit() {
        super.onDelegateInit()
        operationVM.apply {
            observerHttpLiveData(
                cancelLiveData,
                true
            ) { onCancelOrderSuccess(it) }
            observerHttpLiveData(
                deleteLiveData,
                true
            ) { onDeleteOrderSuccess() }
            observerHttpLiveData(
                finishLiveData,
                true
            ) { onFinishOrderSuccess(it) }
            observerHttpLiveData(
                complainLiveData,
                true
            ) { onSubmitComplainSuccess() }
        }
        payVM.apply {
            observerHttpLiveData(
                aliPayParamsLiveData,
                true
            ) { payWithAli(PayTask(delegateActivity), it?.body ?: "") }
            observerHttpLiveData(
                weChatPayParamsLiveData,
                true
            ) { it?.let { payWithWeChat(wxApi, it) } }
            // Any status string other than the one checked, including null, is reported as a
            // failure.
            payLiveData.observe(delegateLifecycleOwner) {
                showingDialog?.dismiss()
                // "9000" is the Alipay result status for a successful payment
                if (it == "9000") {
                    onPaySuccess()
                } else {
                    showToast(delegateContext.getString(R.string.pay_failed))
                }
            }
        }
        // The WeChat result arrives through application-wide live data and is only observed when a
        // fragment hosts this delegate; 0 is the WeChat SDK's success code.
        ownerFragment?.apply {
            applicationVM.weChatPayLiveData.observeInFragment(this) {
                showingDialog?.dismiss()
                if (it == 0) {
                    onPaySuccess()
                } else {
                    showToast(delegateContext.getString(R.string.pay_failed))
                }
            }
        }
    }

    /**
     * Passed to payWithWeChat when WeChat payment parameters arrive.
     */
    val wxApi: IWXAPI

    /**
     * Picks the action by comparing the button's label with string resources, so labels must match
     * those strings exactly. The list labels its finish button confirm_finish and the detail
     * finish_order; both confirm completion. An unmatched label does nothing, but orderId is still overwritten
     * first.
     */
    fun onBtnClick(view: View, order: Order?, btnText: String?) {
        operationVM.orderId = order?.id
        when (btnText) {
            // Branches are tried top to bottom, so if two of these strings resolve to the same
            // text, the earlier action wins.
            delegateContext.getString(R.string.btn_accept_cancel),
            delegateContext.getString(R.string.cancel_order) -> {
                cancelOrder(view, order)
            }
            delegateContext.getString(R.string.delete_order) -> {
                deleteOrder(view)
            }
            delegateContext.getString(R.string.finish_order),
            delegateContext.getString(R.string.confirm_finish) -> {
                finishOrder(view)
            }
            delegateContext.getString(R.string.comment), delegateContext.getString(R.string.btn_comment) -> {
                submitComment(order)
            }
            delegateContext.getString(R.string.btn_complain) -> {
                complainOrder(view)
            }
            delegateContext.getString(R.string.contact_customer) -> {
                onContactCustomer()
            }
            delegateContext.getString(R.string.btn_pay_now) -> {
                payOrder(view, order?.id, order?.payAmount)
            }
        }
    }

    private fun cancelOrder(view: View, order: Order?) {
        // A missing order counts as not flagged, so it goes through the reason-selection path.
        val cancelFlag = order?.isCancelFlag ?: false
        // The extra tip appears only for an unflagged order whose status is neither unpaid nor
        // calling. For example, an unflagged unpaid order gets no tip but still has to pick a
        // reason.
        ConfirmDialog(delegateActivity,
            delegateContext.getString(R.string.cancel_order_confirm),
            if (!cancelFlag && order?.status != OrderStatus.ORDER_STATUS_UN_PAY && order?.status != OrderStatus.ORDER_STATUS_CALLING) {
                delegateContext.getString(R.string.cancel_order_confirm_tip)
            } else null,
            object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    if (cancelFlag) {
                        // A flagged order cancels with no reason code. The progress dialog shows
                        // only when the view model reports that the request started.
                        if (operationVM.cancelOrder(null)) {
                            showProgressDialog()
                        }
                    } else {
                        SelectReasonDialog(delegateActivity,
                            DictionaryUtils.getCancelReason(),
                            R.string.title_cancel_reason,
                            R.string.order_cancel_reason_hint,
                            { if (operationVM.cancelOrder(it.dictCode)) showProgressDialog() }).apply {
                            show(view, Gravity.BOTTOM)
                            // The reason dialog replaces the confirm dialog as showingDialog, so a
                            // later dismiss targets only the reason dialog.
                            showingDialog = this
                        }
                    }
                }
            },
            true
        ).apply {
            show(view)
            showingDialog = this
        }
    }

    private fun deleteOrder(view: View) {
        ConfirmDialog(delegateActivity,
            delegateContext.getString(R.string.delete_order_confirm),
            object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    if (operationVM.deleteOrder()) {
                        showProgressDialog()
                    }
                }
            },
            true
        ).apply {
            show(view)
            showingDialog = this
        }
    }

    private fun finishOrder(view: View) {
        ConfirmDialog(delegateActivity,
            delegateContext.getString(R.string.finish_order_confirm),
            object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    if (operationVM.finishOrder()) {
                        showProgressDialog()
                    }
                }
            },
            true
        ).apply {
            show(view)
            showingDialog = this
        }
    }

    private fun complainOrder(view: View) {
        SelectReasonDialog(delegateActivity,
            DictionaryUtils.getComplainReason(),
            R.string.title_complain_reason,
            R.string.order_complain_reason_hint,
            { if (operationVM.submitComplain(it.dictLabel, it.dictValue)) showProgressDialog() })
            .apply {
                show(view, Gravity.BOTTOM)
                showingDialog = this
            }
    }

    private fun submitComment(order: Order?) {
        // With a null order nothing opens; otherwise the comment screen receives only the order
        // id.
        order?.let { SubmitCommentActivity.open(delegateContext, it.id) }
    }

    /**
     * Called by the cancel observer with the returned detail, which may be null.
     */
    fun onCancelOrderSuccess(orderDetail: OrderDetail?)

    fun onDeleteOrderSuccess()

    fun onFinishOrderSuccess(orderDetail: OrderDetail?)

    /**
     * Called directly on button click, with no request made here.
     */
    fun onContactCustomer()

    fun onSubmitComplainSuccess()

    fun payOrder(view: View, id: String?, payAmount: String?) {
        // A null id opens no payment dialog.
        id?.let { orderId ->
            PaymentChoiceDialog(delegateActivity, payAmount, {
                // true selects Alipay and false selects WeChat; each request's parameters come
                // back through the matching observer in onDelegateInit.
                if (it) {
                    payVM.getAliPayParams(orderId)
                } else {
                    payVM.getWeChatPayParams(orderId)
                }
            }).apply {
                show(view, Gravity.BOTTOM)
                showingDialog = this
            }
        }
    }

    /**
     * Called from both the Alipay and WeChat result paths after showingDialog is dismissed.
     */
    fun onPaySuccess()

    fun onShare(view: View) {
        if (shareDialog == null) {
            shareDialog = OrderShareDialog(delegateActivity).apply {
                // This observer captures the view from the first onShare call, so every
                // ShareDialog is anchored there even when later calls pass another view.
                shareLiveData.observe(delegateLifecycleOwner) {
                    ShareDialog(delegateActivity, it).apply {
                        show(view, Gravity.BOTTOM)
                        showingDialog = this
                    }
                }
            }
        }
        shareDialog?.show(view, Gravity.CENTER)
        // Opening a ShareDialog from the observer replaces this reference, so only that dialog is
        // dismissed on destroy.
        showingDialog = shareDialog
    }
}
