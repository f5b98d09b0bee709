/*
 * Drives the call screen, where the user picks a service location, a service and, for
 * appointments, a time, and then moves on to the confirm-call page. Services come from two
 * sources: the hot-service list observed on activityVM and keyword search results from callVM.
 * Each is shown as clickable labels in its own container, and only one container is visible at a
 * time. Clicking a hot label only fills the keyword box, which starts a search, while clicking a
 * search result sets activityVM.callService and runs checkInput. The order being built lives on
 * activityVM, so checkInput reads the location, appointment flag, time and service from there
 * before clearing the inputs and switching pages.
 */
package com.dortavia.tourists.activity.main.fragments.call

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.main.address.AddressSearchActivity
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.activity.order.list.OrderListActivity
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.ui.dialog.AppointDatePickerDialog
import com.dortavia.tourists.ui.widget.GestureTouchListener
import kotlinx.android.synthetic.main.fragment_call.*

class CallFragment : BaseMainFragment(), View.OnClickListener {
    /**
     * serviceMaxHeight 热门服务和搜索服务最大高度
     */
    private val serviceMaxHeight = (ScreenUtils.getScreenHeight() * 0.35).toInt()
    // Holds the keyword search requests and the needRestCallService flag that the search observer
    // and the service-select observer use together.
    private val callVM by lazy {
        getFragmentScopeViewModel(CallVM::class.java)
    }
    // Lazy, so requireContext is only called on the first touch of groupRoot, after the fragment
    // is attached.
    private val gestureDetector: GestureDetector by lazy {
        //返回手势检测器
        GestureDetector(
            requireContext(),
            GestureTouchListener(
                GestureTouchListener.GestureType.UP
            ) {
                //上滑跳转到全部服务列表页面
                activityVM.addFragment(MainActivity.TYPE_ALL_SERVICE)
            })
    }

    // The picked date string is only shown on screen, while the separate time string goes to
    // activityVM.appointTime, which checkInput tests. Calling checkInput here can switch pages at
    // once if everything else is already set.
    private val datePickerDialog: AppointDatePickerDialog by lazy {
        AppointDatePickerDialog(requireActivity()) { dateStr, timeStr ->
            tvAppointTime.text = dateStr
            activityVM.appointTime = timeStr
            checkInput()
        }
    }

    override fun initView() {
        super.initView()
        btnCallOut.isSelected = true
        // Returning true consumes every touch, so the detector receives the whole event sequence
        // starting from ACTION_DOWN and can recognise an upward swipe.
        groupRoot.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
    }

    override fun requestInfo() {
        super.requestInfo()
        // Servicing orders are only requested when logged in; otherwise groupServiceOrder keeps
        // its layout's default visibility.
        if (JYUser.getInstance().isLogin()) {
            //已登录时才进行请求
            activityVM.getServicingOrder()
        }
    }

    override fun initObserver() {
        super.initObserver()
        //正在服务的订单的总数
        observerHttpLiveData(activityVM.servicingOrderLiveData, showProgress = false, onSuccess = {
            if (!it.isNullOrEmpty()) {
                groupServiceOrder.visibility = View.VISIBLE
                tvOrderCount.text = getString(R.string.service_order_count, it.size)
            } else {
                groupServiceOrder.visibility = View.GONE
            }
        })

        // One shared params object is used for every label added to both containers. The dp
        // margins are converted with the current density and truncated, e.g. density 3 gives a
        // 30px top and 24px start margin.
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topMargin =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        layoutParams.marginStart =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        //热门服务
        observerHttpLiveData(activityVM.hotServiceLiveData, showProgress = false, onSuccess = {
            flHotService.removeAllViews()
            it?.filterNotNull()
                ?.filter {
                    //过滤服务名称和标签名称都为空的数据
                    !it.serviceName.isNullOrEmpty() || !it.tagName.isNullOrEmpty()
                }
                ?.forEach {
                    //生成布局，添加到热门服务上
                    flHotService.addView(createServiceLabel(it, false), layoutParams)
                }
            groupService.maxHeight = serviceMaxHeight
        })
        //地点选择LiveData
        activityVM.mapCameraChangeLiveData.observe(this) {
            // The map camera change updates the same three targets as a result from the address
            // search page.
            tvLocation.text = it
            activityVM.address = it
            activityVM.serviceLocation = it
        }
        //搜索服务
        observerHttpLiveData(callVM.searchLiveData, false, false, null, null) { data, requestKey ->
            if (callVM.isLastRequest(requestKey)) {
                //最后一次请求的数据才处理
                if (callVM.needRestCallService) {
                    //需要重置服务
                    activityVM.resetCallService(false)
                } else {
                    // The flag is false only when the service-select observer filled the keyword
                    // box. In that case this one result keeps the service just selected, and the
                    // flag is re-armed so later searches reset it again.
                    callVM.needRestCallService = true
                }
                flSearch.removeAllViews()
                //判断一下项目集合是否为空, 并显示到ui上
                val resultList = if (data?.isEmpty() == true) {
                    // An empty list is mapped to null, so both empty and null data take the
                    // no-result branch.
                    null
                } else {
                    data
                }
                if (resultList != null) {
                    showSearchResult(false)
                    resultList.forEach {
                        //生成布局，添加到搜索结果上
                        flSearch.addView(createServiceLabel(it, true), layoutParams)
                    }
                    groupService.maxHeight = serviceMaxHeight
                } else {
                    showSearchResult(true)
                }
            }
        }
        //监听选中服务刷新ui
        activityVM.serviceSelectLiveData.observe(this) {
            if (!checkInput()) {
                callVM.needRestCallService = false
                etServiceKeyword.setText(it.displayWithoutLine)
            }
        }
    }

    /**
     * 是否显示没有结果
     */
    private fun showSearchResult(isEmpty: Boolean) {
        // With no results, the hot list is shown again under the recommendation label; otherwise
        // the search container replaces it.
        if (isEmpty) {
            tvSearchEmpty.visibility = View.VISIBLE
            tvServiceLabel.setText(R.string.label_search_service_rec)
            flSearch.visibility = View.GONE
            flHotService.visibility = View.VISIBLE
        } else {
            tvSearchEmpty.visibility = View.GONE
            tvServiceLabel.setText(R.string.label_search_service)
            flSearch.visibility = View.VISIBLE
            flHotService.visibility = View.GONE
        }
    }

    /**
     * 创建服务标签布局
     */
    private fun createServiceLabel(service: KeeperService, needOnlineTag: Boolean): View {
        // Inflated without a parent, so the label's root layout params are ignored and addView's
        // shared params apply. The service is kept in the tag so onClick can recover it.
        val view = layoutInflater.inflate(R.layout.list_hot_service_label, null)
        view.findViewById<TextView>(R.id.tvServiceLabel).text =
            if (needOnlineTag) service.getDisplayName(requireContext()) else service.displayWithoutLine
        view.findViewById<ImageView>(R.id.ivHot).visibility =
            if (service.isHot) View.VISIBLE else View.GONE
        view.setOnClickListener(this)
        view.tag = service
        return view
    }

    override fun initListener() {
        super.initListener()
        btnAllService.setOnClickListener {
            activityVM.addFragment(MainActivity.TYPE_ALL_SERVICE)
        }
        groupAppointTime.setOnClickListener {
            datePickerDialog.show(it, Gravity.BOTTOM)
        }
        tvLocation.setOnClickListener {
            // The request code 16 must match the branch in onActivityResult.
            AddressSearchActivity.open(this, activityVM.cityName, 16)
        }
        groupServiceOrder.setOnClickListener {
            OrderListActivity.open(requireContext(), 2)
        }
        //关键词搜索输入监听
        etServiceKeyword.addTextChangedListener(object : TextWatcher {
            // This fires for programmatic setText too, such as from ivClear, checkInput and the
            // service-select observer, so all of those also update the lists.
            override fun afterTextChanged(s: Editable?) {
                //搜索关键词
                searchService(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //清除按钮
        ivClear.setOnClickListener {
            etServiceKeyword.setText("")
        }
        //选中外呼或者预约tab
        val onClickListener = View.OnClickListener {
            toggleTabStatus(btnCallOut)
            toggleTabStatus(btnAppointment)
            // Both tabs are flipped whatever was clicked. Because btnCallOut starts selected in
            // initView, exactly one tab stays selected, and the appointment time row follows it.
            groupAppointTime.visibility = if (btnAppointment.isSelected) View.VISIBLE else View.GONE
            activityVM.isAppointService = btnAppointment.isSelected
        }
        btnCallOut.setOnClickListener(onClickListener)
        btnAppointment.setOnClickListener(onClickListener)
    }

    /**
     * 关键词搜索
     */
    private fun searchService(keyword: String?) {
        // An empty keyword restores the hot list without sending a request. Otherwise a search is
        // sent with the current coordinates and the clear button is shown.
        if (keyword.isNullOrEmpty()) {
            flHotService.visibility = View.VISIBLE
            flSearch.visibility = View.GONE
            tvServiceLabel.setText(R.string.label_hot_service)
            ivClear.visibility = View.GONE
            tvSearchEmpty.visibility = View.GONE
        } else {
            ivClear.visibility = View.VISIBLE
            callVM.search("", keyword, activityVM.lat.toString(), activityVM.lng.toString())
        }
    }

    /**
     * 外呼，预约tab切换选中状态
     */
    private fun toggleTabStatus(textView: TextView) {
        // The style is chosen from the state before the flip: a selected tab becomes 14sp gray and
        // an unselected one becomes 16sp black, then the state is inverted.
        if (textView.isSelected) {
            textView.textSize = 14f
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        } else {
            textView.textSize = 16f
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_main_black))
        }
        textView.isSelected = !textView.isSelected
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // This is the result of the address search opened from tvLocation. If
            // decodeIntentResult gives null, nothing changes; otherwise the same fields as a
            // camera change are set, plus onAddressSelect.
            16 -> {
                if (resultCode == Activity.RESULT_OK) {
                    //地址搜索页面返回的结果
                    AddressSearchActivity.decodeIntentResult(data)?.run {
                        tvLocation.text = title
                        activityVM.address = title
                        activityVM.serviceLocation = title
                        activityVM.onAddressSelect(this)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View) {
        // The keyboard is hidden for any click. Views without a KeeperService tag stop here.
        hideSoftInput(v)
        val service = (v.tag as? KeeperService) ?: return
        //所有选中取消点击状态
        for (i in 0 until flHotService.childCount) {
            flHotService.getChildAt(i).isSelected = false
        }
        for (i in 0 until flSearch.childCount) {
            flSearch.getChildAt(i).isSelected = false
        }
        v.isSelected = true
        // A hot label does not select a service directly. It fills the keyword with serviceName,
        // or tagName when the name is empty (the hot filter keeps at least one of them), and the
        // resulting search resets callService because the flag is still true.
        if (v.parent == flHotService) {
            etServiceKeyword.setText(if (service.serviceName.isNullOrEmpty()) service.tagName else service.serviceName)
        } else {
            // Only search results set the chosen service.
            activityVM.callService = service
            checkInput()
        }
    }

    /**
     * 检查输入，全部满足时清空输入并切换页面
     */
    fun checkInput(): Boolean {
        // The checks run in order and return false at the first gap: location, time (only on the
        // appointment tab), service, then call status. For example, on the call-out tab with a
        // location and service set, an empty appointTime still passes.
        if (activityVM.serviceLocation.isNullOrEmpty()) {
            return false
        }
        if (activityVM.isAppointService) {
            if (activityVM.appointTime.isNullOrEmpty()) {
                return false
            }
        }
        if (activityVM.callService == null) {
            return false
        }
        if (!checkCallStatusEnable(requireContext())) {
            //不允许呼叫的状态
            return false
        }
        // Clearing the keyword fires afterTextChanged with an empty string, which restores the hot
        // service list before moving to the confirm page.
        etServiceKeyword.setText("")
        // Only the shown time text is cleared; activityVM.appointTime keeps its value.
        tvAppointTime.text = ""
        activityVM.addFragment(MainActivity.TYPE_CONFIRM_CALL)
        return true
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_call
    }

    override fun isRelease(): Boolean {
        return false
    }

    override fun showBackIcon(): Boolean {
        return false
    }

}
