/*
 * Lets the user add an extra service to an existing order. It shows the service's price and unit
 * and displays only the input rows that service needs. It asks AppendServiceVM for a new quote
 * whenever the day, tourist or times counts or the voucher change. Replies on callPriceLiveData
 * update the stored quote and total. Paying goes through appendServiceOrder, and the created
 * order's id is handed to OrderDetailVM before the fragment pops. State is split between the two
 * view models: the activity-scoped one holds the order, its id and the service, and the
 * fragment-scoped one holds dates, voucher, tourists and the latest quote.
 */
package com.dortavia.tourists.activity.order.detail.fragment

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseFragment
import com.dortavia.tourists.activity.main.tourist.MyTouristListActivity
import com.dortavia.tourists.activity.order.detail.OrderDetailActivity
import com.dortavia.tourists.activity.order.detail.OrderDetailVM
import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.repository.bean.OrderPrice
import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.bean.TouristInfo
import com.dortavia.tourists.ui.dialog.OrderPriceDialog
import com.dortavia.tourists.ui.dialog.calendar.CalendarPickerDialog
import com.dortavia.tourists.utils.ServiceUnitUtils
import com.dortavia.tourists.vm.BaseFragmentActivityVM
import java.math.BigDecimal

class AppendServiceFragment : BaseFragment() {
    /**
     * Holds this screen's inputs and the latest quote; activityVM supplies the order, orderId and
     * the service being appended.
     */
    val selectVM: AppendServiceVM by lazy { getFragmentScopeViewModel(AppendServiceVM::class.java) }
    private val activityVM: OrderDetailVM by lazy { getActivityScopeViewModel(OrderDetailVM::class.java) }
    /**
     * Built on first tap of btnServiceTime; the callback stores both calendars and writes
     * "start—end" into tvServiceTime, whose text toPayOrder later sends as the service time.
     * Picking dates does not request a new price.
     */
    private val calendarPicker by lazy {
        CalendarPickerDialog(requireActivity(), this) { startCalendar, endCalendar, start, end ->
            selectVM.startDate = startCalendar
            selectVM.endDate = endCalendar
            requireView().findViewById<TextView>(R.id.tvServiceTime).text = "$start—$end"
        }
    }

    override fun initView() {
        super.initView()

        // These three minus buttons start disabled; the text watcher in initInputView enables one
        // only once its field holds more than 1.
        requireView().findViewById<ImageView>(R.id.btnDayMinus).isEnabled = false
        requireView().findViewById<ImageView>(R.id.btnTouristMinus).isEnabled = false
        requireView().findViewById<ImageView>(R.id.btnTimesMinus).isEnabled = false

        // Without a service in the activity VM, the labels, the first quote and the row visibility
        // setup are all skipped.
        val service = activityVM.appendService ?: return
        requireView().findViewById<TextView>(R.id.tvServiceName).text = service.serviceTitle
        // Trailing zeros are dropped for display, e.g. "120.50" shows as "120.5" and "100.00" as
        // "100"; a null or empty price shows blank.
        val price = service.servicePrice?.takeIf { it.isNotEmpty() }?.let { BigDecimal(it).stripTrailingZeros().toPlainString() } ?: ""
        requireView().findViewById<TextView>(R.id.tvPrice).text = price
        requireView().findViewById<TextView>(R.id.tvUnit).text = ServiceUnitUtils.getServiceUnit(
            requireContext(),
            service.needInputTime(),
            service.needInputPersonForPrice(),
            service.needInputTimes()
        )

        // The first quote uses whatever the input fields hold at this point, before any user edit.
        getOrderPrice()

        initInputField(service)
    }

    /**
     * Each optional row and its divider view are shown or hidden together from one flag on the
     * service; hidden rows still keep their text and are still read by getOrderPrice and
     * toPayOrder.
     */
    private fun initInputField(service: KeeperServiceDetail) {
        //天数
        var dayVisible = View.GONE
        if (service.needInputTime()) {
            dayVisible = View.VISIBLE
            // The day row's label reads days when isServiceDayAndHoursFlag is set, otherwise
            // hours.
            requireView().findViewById<TextView>(R.id.tvTimeLabel)
                .setText(if (service.isServiceDayAndHoursFlag) R.string.keeper_days else R.string.keeper_hours)
        }
        requireView().findViewById<LinearLayout>(R.id.groupDay).visibility = dayVisible
        requireView().findViewById<View>(R.id.vDay).visibility = dayVisible

        //每天人数
        var personVisible = View.GONE
        if (service.needInputPersonForPrice()) {
            personVisible = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.groupPerson).visibility = personVisible
        requireView().findViewById<View>(R.id.vPerson).visibility = personVisible

        //服务人数
        var servicePersonVisible = View.GONE
        if (service.needInputServicePerson()) {
            servicePersonVisible = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.groupServicePerson).visibility =
            servicePersonVisible
        requireView().findViewById<View>(R.id.vServicePerson).visibility = servicePersonVisible

        //服务次数
        var timesVisible = View.GONE
        if (service.needInputTimes()) {
            timesVisible = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.groupTimes).visibility = timesVisible
        requireView().findViewById<View>(R.id.vTimes).visibility = timesVisible

        //游客信息
        var touristVisible = View.GONE
        // The tourist info row is tied to isServiceIdcardFlag; its divider here is vTime.
        if (service.isServiceIdcardFlag) {
            touristVisible = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.btnTouristInfo).visibility = touristVisible
        requireView().findViewById<View>(R.id.vTime).visibility = touristVisible

        //服务时间
        var serviceTimeVisible = View.GONE
        // The service time row has no divider to toggle, only the row itself.
        if (service.isServiceTimeFlag) {
            serviceTimeVisible = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.btnServiceTime).visibility =
            serviceTimeVisible
    }

    override fun initObserver() {
        super.initObserver()

        // Responses are tagged, and any tag other than lastRequestPriceKey is dropped, so a slow
        // reply for older inputs cannot overwrite the price of the current ones.
        // A refused price request closes the dialog toPayOrder may have opened and ends the wait for
        // an orderServerId; false leaves the error message to the default handling.
        observerHttpLiveData(selectVM.callPriceLiveData, false, false, null, {
            dismissProgressDialog()
            selectVM.isRequestOrderServerId = false
            false
        }) { price: OrderPrice?, tag: String? ->
            if (tag != selectVM.lastRequestPriceKey) {
                return@observerHttpLiveData
            }
            // This stored quote is what btnDetail shows and whose totalFee goes to
            // payForAppendService.
            selectVM.price = price

            requireView().findViewById<TextView>(R.id.tvAmount).text = price?.totalFee
            // The id is kept only when non-empty, so a later quote without one does not erase an
            // earlier id.
            if (!price?.orderServerId.isNullOrEmpty()) {
                selectVM.orderServerId = price?.orderServerId
            }

            // When a request is waiting for an orderServerId, this reply decides it: no id ends
            // with an error toast and a closed dialog, and an id calls toPayOrder again.
            if (selectVM.isRequestOrderServerId) {
                if (price?.orderServerId.isNullOrEmpty()) {
                    showToast(R.string.error_default)
                    dismissProgressDialog()
                } else {
                    toPayOrder()
                }
            }
            // Cleared after every matched reply, so each waiting request is settled by at most one
            // reply.
            selectVM.isRequestOrderServerId = false
        }

        // A null order leaves the user on this screen with a toast. Otherwise the new orderId and
        // the current total go to the activity for payment, and the fragment pops.
        observerHttpLiveData(selectVM.orderLiveData, true) {
            if (it == null) {
                showToast(getString(R.string.order_error))
                return@observerHttpLiveData
            }
            activityVM.payForAppendService(it.orderId, selectVM.price?.totalFee)
            activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
        }

        // Choosing a voucher stores its id and requests the price again. Choosing none (null) clears
        // the id. A voucher without a price, or none, shows an empty label.
        activityVM.voucherLiveData.observeInFragment(this, Observer<RedPacket.Ticket?> {
            selectVM.voucherId = it?.id
            requireView().findViewById<TextView>(R.id.tvVoucher).text =
                it?.price?.let { getString(R.string.minus_rmb, it) } ?: ""
            getOrderPrice()
        })
    }

    override fun initListener() {
        super.initListener()

        // The empty listener makes the container consume taps so they do not fall through to views
        // beneath it.
        requireView().findViewById<RelativeLayout>(R.id.groupAppendService)
            .setOnClickListener { }
        requireView().findViewById<ImageView>(R.id.btnClose)
            .setOnClickListener {
                activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
            }
        requireView().findViewById<TextView>(R.id.btnPay)
            .setOnClickListener {
                toPayOrder()
            }
        requireView().findViewById<TextView>(R.id.btnDetail)
            .setOnClickListener {
                // The detail dialog opens only once a quote exists, and paying from it runs the
                // same toPayOrder path.
                selectVM.price?.run {
                    OrderPriceDialog(requireActivity(), this, { toPayOrder() }).show()
                }
            }
        requireView().findViewById<LinearLayout>(R.id.btnTouristInfo)
            .setOnClickListener {
                // Request code 16 is matched in onActivityResult.
                MyTouristListActivity.open(this, 16)
            }
        requireView().findViewById<LinearLayout>(R.id.btnVoucher)
            .setOnClickListener {
                // The voucher picker runs as another fragment; its choice comes back through
                // voucherLiveData.
                activityVM.addFragment(OrderDetailActivity.TYPE_APPEND_SERVICE_VOUCHER)
            }
        requireView().findViewById<LinearLayout>(R.id.btnServiceTime)
            .setOnClickListener {
                calendarPicker.show()
            }


        //初始化相关按钮响应和输入框变化时重新获取价格
        initInputView(
            requireView().findViewById(R.id.btnDayPlus),
            requireView().findViewById(R.id.btnDayMinus),
            requireView().findViewById(R.id.etDays),
        )
        initInputView(
            requireView().findViewById(R.id.btnTouristPlus),
            requireView().findViewById(R.id.btnTouristMinus),
            requireView().findViewById(R.id.etTourist),
        )
        initInputView(
            requireView().findViewById(R.id.btnTimesPlus),
            requireView().findViewById(R.id.btnTimesMinus),
            requireView().findViewById(R.id.etTimes),
        )
        // Changing the service-tourist count does not request a new price; the count is only sent
        // with the order in toPayOrder.
        initInputView(
            requireView().findViewById(R.id.btnServicePlus),
            requireView().findViewById(R.id.btnServiceMinus),
            requireView().findViewById(R.id.etServiceTourist),
            false
        )
    }

    /**
     * Sends the raw field text to the VM, which decides whether a request went out. The progress
     * dialog shows only when appendServiceOrder returns true. The price observer dismisses it if
     * the request is refused or no orderServerId comes back.
     */
    fun toPayOrder() {
        if (selectVM.appendServiceOrder(
                activityVM.order?.merchantId,
                activityVM.appendService,
                requireView().findViewById<EditText>(R.id.etDays).text.toString(),
                requireView().findViewById<EditText>(R.id.etTourist).text.toString(),
                requireView().findViewById<EditText>(R.id.etTimes).text.toString(),
                requireView().findViewById<TextView>(R.id.tvServiceTime).text.toString(),
                requireView().findViewById<EditText>(R.id.etServiceTourist).text.toString(),
                activityVM.orderId
            )
        ) {
            showProgressDialog()
        }
    }

    /**
     * Only days, tourists and times are passed from the fields; the service-tourist count and
     * service time are not part of the quote request.
     */
    private fun getOrderPrice() {
        selectVM.getPriceByAppendService(
            activityVM.orderId,
            activityVM.order?.merchantId,
            activityVM.appendService,
            requireView().findViewById<EditText>(R.id.etDays).text.toString(),
            requireView().findViewById<EditText>(R.id.etTourist).text.toString(),
            requireView().findViewById<EditText>(R.id.etTimes).text.toString()
        )
    }

    /**
     * Wires one counter row. Plus and minus step the field by 1, and because setText fires
     * afterTextChanged, button taps reprice just like typing.
     */
    private fun initInputView(
        btnPlus: View,
        btnMinus: View,
        etInput: EditText,
        needGetPriceAfterChange: Boolean = true,
    ) {
        btnPlus.setOnClickListener {
            // An empty field reads as 0, so plus turns it into "1".
            etInput.setText(getInput(etInput).add(BigDecimal.ONE).toPlainString())
        }
        btnMinus.setOnClickListener {
            val sub = getInput(etInput).subtract(BigDecimal.ONE)
            // Minus never reaches 0: "2" becomes "1", but "1" would give 0, which fails the check
            // and leaves the field unchanged.
            if (sub > BigDecimal.ZERO) {
                etInput.setText(sub.toPlainString())
            }
        }
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // For example, "1" disables minus and "2" enables it; an empty field reads as 0
                // and also disables it.
                btnMinus.isEnabled = getInput(etInput) > BigDecimal.ONE
                if (needGetPriceAfterChange) {
                    // Every edit, including each typed character, sends a request; older replies
                    // are dropped by the tag check in initObserver.
                    getOrderPrice()
                }
            }
        })
    }

    private fun getInput(editText: EditText): BigDecimal {
        // An empty field counts as zero, so blank input behaves like 0 for the buttons and the
        // minus check.
        return if (editText.text.isNullOrEmpty()) BigDecimal.ZERO else BigDecimal(editText.text.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            16 -> {
                // A cancelled pick leaves the earlier tourist selection and its label as they
                // were.
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                // The returned list replaces touristInfoIds. The label shows the count, e.g. 3
                // tourists gives keeper_tourist_info_count filled with 3; a null or empty list
                // shows blank.
                val list: List<TouristInfo.Info>? = MyTouristListActivity.decodeResult(data)
                selectVM.touristInfoIds = list
                requireView().findViewById<TextView>(R.id.tvTouristInfo).text = when {
                    list.isNullOrEmpty() -> ""
                    else -> getString(R.string.keeper_tourist_info_count, list.size)
                }
            }
        }
    }

    override fun getContentViewRes() = R.layout.fragment_append_service
}
