/*
 * Shows one order's details and hosts interchangeable fragments that are chosen by a type code.
 * initView copies the "orderId" intent extra into OrderDetailVM, and requestPageInfo fetches the
 * detail. Observers then route each result: a detail goes to the VM, a UI handler sets the
 * toolbar, and a service request builds a keeper-service dialog once and reuses it after that.
 * Confirming in the dialog stores the chosen service in the VM and adds the append-service
 * fragment. An app-wide order status change fetches the detail again, and onDestroy passes
 * teardown on to the VM.
 */
package com.dortavia.tourists.activity.order.detail

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseFragment
import com.dortavia.tourists.activity.base.BaseFragmentActivity
import com.dortavia.tourists.activity.order.detail.fragment.AppendServiceFragment
import com.dortavia.tourists.activity.order.detail.fragment.AppendServiceVoucherSelectFragment
import com.dortavia.tourists.activity.order.detail.fragment.OrderDetailWithMapFragment
import com.dortavia.tourists.activity.order.detail.fragment.OrderDetailWithoutMapFragment
import com.dortavia.tourists.activity.order.detail.fragment.handler.BaseUIHandler
import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.ui.dialog.KeeperServiceDialog

import java.math.BigDecimal

class OrderDetailActivity : BaseFragmentActivity<OrderDetailVM>() {
    companion object {
        /**
         * Type codes, mapped to fragments in getMainFragmentByType and passed to addFragment, as
         * in the dialog confirmation below.
         */
        const val TYPE_DETAIL_WITH_MAP = 0x01
        const val TYPE_DETAIL_WITHOUT_MAP = 0x02
        const val TYPE_APPEND_SERVICE = 0x03
        const val TYPE_APPEND_SERVICE_VOUCHER = 0x04

        /**
         * @param orderId 订单Id
         */
        @JvmStatic
        fun open(context: Context, orderId: String) {
            // The "orderId" key must match the one read in initView.
            context.startActivity(Intent(context, OrderDetailActivity::class.java)
                .putExtra("orderId", orderId))
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_order_detail
    }

    override fun getFragmentContainerId(): Int {
        return R.id.fragmentHolder
    }

    override fun isAnimateForFragment(type: Int?): Boolean{
        return false
    }

    override fun needHideBackFragment(type: Int): Boolean {
        // This returns false only for TYPE_APPEND_SERVICE, so the base class is told not to hide
        // the fragment behind that one.
        return type != TYPE_APPEND_SERVICE
    }

    override fun createActivityVM(): OrderDetailVM {
        return getActivityScopeViewModel(OrderDetailVM::class.java)
    }

    override fun createMainFragment(): BaseFragment? {
        // No main fragment is set up here. Fragments are instead built per type code in
        // getMainFragmentByType.
        return null
    }

    override fun getMainFragmentByType(fragmentType: Int): Fragment? {
        return when (fragmentType) {
            TYPE_DETAIL_WITH_MAP -> OrderDetailWithMapFragment()
            TYPE_DETAIL_WITHOUT_MAP -> OrderDetailWithoutMapFragment()
            TYPE_APPEND_SERVICE -> AppendServiceFragment()
            TYPE_APPEND_SERVICE_VOUCHER -> AppendServiceVoucherSelectFragment()
            else -> super.getMainFragmentByType(fragmentType)
        }
    }

    override fun getMarginView(): View? {
        return findViewById<FrameLayout>(R.id.groupTitle)
    }

    override fun initView() {
        super.initView()
        // A missing extra becomes an empty string, so the VM is never given null here.
        activityVM.orderId = intent.getStringExtra("orderId") ?: ""
    }

    override fun requestPageInfo() {
        super.requestPageInfo()
        showProgressDialog()
        // The first load passes true. The refetch after a status change calls getOrderDetail with
        // no argument.
        activityVM.getOrderDetail(true)
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // This sends the button's current label, which the uiHandler observer sets from
        // toolbarBtnRes, to whoever observes btnClickLiveData.
        findViewById<TextView>(R.id.btnMenu).setOnClickListener { activityVM.btnClickLiveData.value = findViewById<TextView>(R.id.btnMenu).text.toString() }
    }

    var serviceDialog: KeeperServiceDialog? = null
    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(activityVM.detailLiveData, showProgress = true) { orderDetail: OrderDetail? ->
            orderDetail?.run {
                // The countdown end time is set on the detail before onOrderDetailUpdate passes it
                // on.
                initCountdownEndTime()
                activityVM.onOrderDetailUpdate(this)
            }
        }

        activityVM.uiHandlerLiveData.observe(this, Observer { uiHandler: BaseUIHandler ->
            uiHandler.run {
                // Only ids above zero are treated as resources. Zero or less clears the text, so a
                // handler with toolbarBtnRes 0 leaves the menu button blank.
                if (this.toolbarBtnRes > 0) {
                    findViewById<TextView>(R.id.btnMenu).setText(this.toolbarBtnRes)
                } else {
                    findViewById<TextView>(R.id.btnMenu).setText("")
                }
                if (this.toolbarTitle > 0) {
                    findViewById<TextView>(R.id.tvTitle).setText(this.toolbarTitle)
                } else {
                    findViewById<TextView>(R.id.tvTitle).setText("")
                }
            }
        })

        activityVM.showServiceLiveData.observe(this, Observer {
            // The dialog is built only once the service list arrives, and later requests reuse it.
            // Until then a progress dialog shows, but only when the service request was sent.
            serviceDialog?.run {
                show()
            } ?: run {
                if (activityVM.getKeeperService()) {
                    showProgressDialog()
                }
            }
        })

        observerHttpLiveData(activityVM.keeperServiceLiveData, showProgress = true) { services: List<KeeperServiceDetail>? ->
            services?.let {
                for (service in it) {
                    // Prices are normalised, so "12.50" becomes "12.5" and "100.00" becomes "100";
                    // toPlainString keeps that second one from becoming "1E+2". Null or empty
                    // prices are left as they are, and text that BigDecimal cannot parse throws
                    // NumberFormatException.
                    var stripTrailingZerosStr = service.servicePrice
                    if (!stripTrailingZerosStr.isNullOrEmpty()) {
                        stripTrailingZerosStr = BigDecimal(service.servicePrice).stripTrailingZeros().toPlainString()
                        service.setServicePrice(stripTrailingZerosStr)
                    }
                }
            }
            // A null list still produces a dialog, with no entries, and it is shown. Storing the
            // dialog lets later showServiceLiveData events reuse it without another request.
            val dialog = KeeperServiceDialog(this, services ?: emptyList())
            dialog.confirmLiveData.observe(this, Observer {
                // appendService is set before addFragment, so it is already in the VM when the
                // append-service fragment is added.
                activityVM.appendService = it
                activityVM.addFragment(TYPE_APPEND_SERVICE)
            })
            dialog.show()
            serviceDialog = dialog
        }

        applicationVM.orderStatusChangeLiveData.observeInActivity(this, Observer {
            // Any order status change published through applicationVM reloads this order's detail,
            // with a progress dialog.
            showProgressDialog()
            //重新获取订单数据
            activityVM.getOrderDetail()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The VM's onDestroy runs after the base activity's teardown.
        activityVM.onDestroy()
    }
}
