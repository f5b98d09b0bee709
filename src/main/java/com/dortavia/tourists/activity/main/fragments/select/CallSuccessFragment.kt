/*
 * Shows the housekeepers matched for a call, lets the user pick one, collects the inputs that
 * keeper needs, and requests price quotes before creating a prepay order or cancelling the call.
 * Choosing a keeper stores it in selectVM, asks for a new price and shows or hides the input rows.
 * This happens for the first keeper on start and for a tap in the list. Price replies are used
 * only when their key matches selectVM.lastRequestPriceKey. Order, voucher and cancel results come
 * back through LiveData observers that update activityVM and switch fragments.
 */
package com.dortavia.tourists.activity.main.fragments.select

import android.annotation.SuppressLint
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.activity.main.tourist.MyTouristListActivity
import com.dortavia.tourists.repository.bean.MatchKeeper
import com.dortavia.tourists.ui.decorator.LinearDecorator
import com.dortavia.tourists.ui.dialog.OrderPriceDialog
import com.dortavia.tourists.ui.dialog.calendar.CalendarPickerDialog
import com.dortavia.tourists.vm.BaseFragmentActivityVM
import java.math.BigDecimal

@SuppressLint("SetTextI18n")
class CallSuccessFragment
    : BaseMainFragment() {
    // callOrderId is copied once, on first access, with an empty string standing in for null.
    // Later changes to activityVM.callOrderId are not picked up.
    private val selectVM by lazy {
        getFragmentScopeViewModel(KeeperSelectVM::class.java).apply {
            callOrderId = activityVM.callOrderId ?: ""
        }
    }

    private val adapter: CallHouseKeeperAdapter by lazy {
        // A tap on a keeper card runs the same three steps as the default selection in initView:
        // store the keeper, refresh the price, then set up the input rows.
        CallHouseKeeperAdapter(requireContext()) {
            selectVM.matchKeeper = it
            getOrderPrice()
            initInputField(it)
        }
    }

    private val calendarPicker: CalendarPickerDialog by lazy {
        // The picker callback keeps start and end in selectVM and writes the range joined by a
        // dash. toPayOrder later reads that text back as the service time.
        CalendarPickerDialog(requireActivity(), this) { start, end, startStr, endStr ->
            selectVM.startDate = start
            selectVM.endDate = end
            view!!.findViewById<TextView>(R.id.tvServiceTime).text = startStr + "—" + endStr
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_call_success
    }

    override fun initView() {
        super.initView()

        // The minus buttons start disabled. The text watcher enables one only while its field
        // holds a value above 1.
        view!!.findViewById<ImageView>(R.id.btnDayMinus).isEnabled = false
        view!!.findViewById<ImageView>(R.id.btnTouristMinus).isEnabled = false
        view!!.findViewById<ImageView>(R.id.btnTimesMinus).isEnabled = false

        view!!.findViewById<TextView>(R.id.tvKeeperCount).apply {
            // With no keeper list the count shows 0.
            text = getString(R.string.house_keeper_match_result, activityVM.keepers?.size ?: 0)
        }
        view!!.findViewById<RecyclerView>(R.id.rvKeeper).apply {
            adapter = this@CallSuccessFragment.adapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            addItemDecoration(LinearDecorator(requireContext(), 16F))
        }
        adapter.setEntities(activityVM.keepers)
        // The first keeper is selected by default. With a null or empty list nothing is selected
        // and no price is requested.
        activityVM.keepers?.getOrNull(0)?.let {
            selectVM.matchKeeper = it
            getOrderPrice()
            initInputField(it)
        }
    }

    override fun getRootViewMaxHeight(): Float {
        return 0.8F
    }

    override fun getRootView(): View {
        return view!!.findViewById<RelativeLayout>(R.id.groupRoot)
    }

    // Each input row and its divider get the same visibility from the keeper's flags. The service
    // time button has no divider to toggle.
    internal fun initInputField(matchKeeper: MatchKeeper) {
        // The time label is set only when time input is needed. Otherwise the row is hidden
        // anyway.
        if (matchKeeper.needInputTime()) {
            view!!.findViewById<TextView>(R.id.tvTimeLabel).setText(if (matchKeeper.isServiceDayAndHoursFlag) R.string.keeper_days else R.string.keeper_hours)
        }
        (if (matchKeeper.needInputTime()) View.VISIBLE else View.GONE).let {
            view!!.findViewById<LinearLayout>(R.id.groupDay).visibility = it
            view!!.findViewById<View>(R.id.vDay).visibility = it
        }
        (if (matchKeeper.needInputPersonForPrice()) View.VISIBLE else View.GONE).let {
            view!!.findViewById<LinearLayout>(R.id.groupPerson).visibility = it
            view!!.findViewById<View>(R.id.vPerson).visibility = it
        }
        (if (matchKeeper.needInputServicePerson()) View.VISIBLE else View.GONE).let {
            view!!.findViewById<LinearLayout>(R.id.groupServicePerson).visibility = it
            view!!.findViewById<View>(R.id.vServicePerson).visibility = it
        }
        (if (matchKeeper.needInputTimes()) View.VISIBLE else View.GONE).let {
            view!!.findViewById<LinearLayout>(R.id.groupTimes).visibility = it
            view!!.findViewById<View>(R.id.vTimes).visibility = it
        }
        (if (matchKeeper.isServiceIdcardFlag) View.VISIBLE else View.GONE).let {
            view!!.findViewById<LinearLayout>(R.id.btnTouristInfo).visibility = it
            view!!.findViewById<View>(R.id.vTouristInfo).visibility = it
        }
        (if (matchKeeper.isServiceTimeFlag) View.VISIBLE else View.GONE).let {
            view!!.findViewById<LinearLayout>(R.id.btnServiceTime).visibility = it
        }
    }

    override fun initObserver() {
        super.initObserver()

        // A reply counts only if it answers the latest request. For example, if request A is
        // followed by request B and A's reply arrives late, its key no longer matches and the
        // reply is dropped. An accepted null price clears both the stored amount and the shown
        // amount.
        observerHttpLiveData(selectVM.callPriceLiveData, false, false, null, null) { price, requestingKey ->
            if (requestingKey == selectVM.lastRequestPriceKey) {
                selectVM.price = price
                // payAmount in the shared activityVM is kept equal to the amount on screen.
                activityVM.payAmount = price?.totalFee
                view!!.findViewById<TextView>(R.id.tvAmount).text = price?.totalFee
            }
        }
        observerHttpLiveData(selectVM.orderLiveData, true) {
            // A created order leaves its id for the pay flow, pops back to MAIN_RELEASE and opens
            // the pay choice screen. A null result only shows a toast.
            if (it != null) {
                activityVM.orderId = it.orderId
                activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
                activityVM.addFragment(MainActivity.TYPE_PAY_CHOICE)
            } else {
                showToast(getString(R.string.order_error))
            }
        }
        // The voucher screen reports its choice through the shared activityVM. An empty label is
        // shown when the voucher has no price, and the price is then fetched again.
        activityVM.ticketLiveData.observeInFragment(this) {
            selectVM.voucherId = it.id
            view!!.findViewById<TextView>(R.id.tvVoucher).text = it.price.let { price ->
                if (price == null) {
                    ""
                } else {
                    getString(R.string.minus_rmb, price)
                }
            }

            //获取价格详情
            getOrderPrice()
        }
        observerHttpLiveData(selectVM.cancelLiveData, true) {
            // This calls the base onConfirmBack directly. Calling this class's override would send
            // the cancel request again.
            super.onConfirmBack()
        }
    }

    override fun initListener() {
        super.initListener()

        //支付
        view!!.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            toPayOrder()
        }
        view!!.findViewById<TextView>(R.id.btnDetail).setOnClickListener {
            // The detail dialog opens only after a price has arrived. Its confirm action uses the
            // same pay path as the pay button.
            selectVM.price?.let {
                OrderPriceDialog(requireActivity(), it) {
                    toPayOrder()
                }.show()
            }
        }
        // 选择游客
        view!!.findViewById<LinearLayout>(R.id.btnTouristInfo).setOnClickListener {
            // Request code 16 is the one handled in onActivityResult.
            MyTouristListActivity.open(this, 16)
        }
        // 选择优惠券
        view!!.findViewById<LinearLayout>(R.id.btnVoucher).setOnClickListener {
            activityVM.addFragment(MainActivity.TYPE_VOUCHER_SELECT)
        }
        // 选择服务时间
        view!!.findViewById<LinearLayout>(R.id.btnServiceTime).setOnClickListener {
            calendarPicker.show()
        }

        //=========================================输入框处理================================================
        //服务天数
        view!!.findViewById<ImageView>(R.id.btnDayPlus).let {
            val btnMinus = view!!.findViewById<ImageView>(R.id.btnDayMinus)
            val etDays = view!!.findViewById<EditText>(R.id.etDays)
            initInputView(it, btnMinus, etDays)
        }
        //服务人数
        view!!.findViewById<ImageView>(R.id.btnTouristPlus).let {
            val btnMinus = view!!.findViewById<ImageView>(R.id.btnTouristMinus)
            val etInput = view!!.findViewById<EditText>(R.id.etTourist)
            initInputView(it, btnMinus, etInput)
        }
        //服务次数
        view!!.findViewById<ImageView>(R.id.btnTimesPlus).let {
            val btnMinus = view!!.findViewById<ImageView>(R.id.btnTimesMinus)
            val etInput = view!!.findViewById<EditText>(R.id.etTimes)
            initInputView(it, btnMinus, etInput)
        }
        //服务游客
        view!!.findViewById<ImageView>(R.id.btnServicePlus).let {
            val btnMinus = view!!.findViewById<ImageView>(R.id.btnServiceMinus)
            val etInput = view!!.findViewById<EditText>(R.id.etServiceTourist)
            // The service tourist count does not refresh the price, and getOrderPrice does not
            // send that value.
            initInputView(it, btnMinus, etInput, false)
        }
    }

    // The plus button adds 1, and an empty field counts as 0, so it becomes "1". The minus button
    // writes its result only when it stays above 0. For example, 2 becomes 1, but at 1 nothing
    // changes.
    private fun initInputView(btnPlus: View, btnMinus: View, etInput: EditText, needGetPriceAfterChange: Boolean = true) {
        btnPlus.setOnClickListener {
            etInput.setText(getInput(etInput).add(BigDecimal.ONE).toPlainString())
        }
        btnMinus.setOnClickListener {
            val newVal = getInput(etInput).subtract(BigDecimal.ONE)
            if (newVal.compareTo(BigDecimal.ZERO) > 0) {
                etInput.setText(newVal.toPlainString())
            }
        }
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Every change, whether from a button or from typing, recomputes the minus state
                // and, unless turned off, requests a price.
                btnMinus.isEnabled = getInput(etInput) > BigDecimal.ONE
                if (needGetPriceAfterChange) {
                    getOrderPrice()
                }
            }
        })
    }

    // An empty field reads as zero. Text that is not a decimal number makes the BigDecimal
    // constructor throw NumberFormatException.
    private fun getInput(editText: EditText): BigDecimal {
        val str = editText.text
        if (str.isNullOrEmpty()) {
            return BigDecimal.ZERO
        } else {
            return BigDecimal(editText.text.toString())
        }
    }

    internal fun toPayOrder() {
        // Raw field texts are passed through unchanged. The progress dialog is shown only when
        // createPrepayOrder returns true, and it stays up until the orderLiveData observer handles
        // the result.
        if (selectVM.createPrepayOrder(
                                view!!.findViewById<EditText>(R.id.etDays).text.toString(),
                                view!!.findViewById<EditText>(R.id.etTourist).text.toString(),
                                view!!.findViewById<EditText>(R.id.etTimes).text.toString(),
                                view!!.findViewById<TextView>(R.id.tvServiceTime).text.toString(),
                                view!!.findViewById<EditText>(R.id.etServiceTourist).text.toString())) {
            showProgressDialog()
        }
    }

    internal fun getOrderPrice() {
        // Only days, tourists and times are sent. This is called on keeper selection, on a voucher
        // change and on counter edits.
        selectVM.getPrice(
                view!!.findViewById<EditText>(R.id.etDays).text.toString(),
                view!!.findViewById<EditText>(R.id.etTourist).text.toString(),
                view!!.findViewById<EditText>(R.id.etTimes).text.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            16 -> {
                // Other result codes leave the earlier selection untouched.
                if (resultCode == Activity.RESULT_OK) {
                    val infos = MyTouristListActivity.decodeResult(data)
                    // The decoded ids are stored even when null. The label shows their count, or
                    // stays empty for a null or empty result.
                    selectVM.touristInfoIds = infos
                    view!!.findViewById<TextView>(R.id.tvTouristInfo).apply {
                        text = infos?.let {
                            if (it.isEmpty()) {
                                null
                            } else {
                                getString(R.string.keeper_tourist_info_count, it.size)
                            }
                        } ?: ""
                    }
                }
            }
        }
    }

    override fun getBackTip(): String {
        return getString(R.string.cancel_call_tip)
    }

    // Confirming back does not leave right away. The fragment closes when the cancelLiveData
    // observer fires.
    override fun onConfirmBack() {
        showProgressDialog()
        selectVM.cancelCall()
    }

    override fun onDestroy() {
        // The shared keeper list is cleared so it does not outlive this fragment.
        activityVM.keepers = null
        super.onDestroy()
    }
}
