/*
 * Shown after a call fails. It lists tickets fetched for the failure, offers hot services as
 * tappable labels, and provides buttons to return to the main fragment or retry the confirm page.
 * Hot services come from the activity-scoped view model and are rebuilt into the flow layout on
 * each update. Tickets come from CallFailedVM once requestInfo asks for them. Tapping a label pops
 * to the main fragment, clears the previous service, marks only that label selected and passes the
 * KeeperService stored in its tag to the activity view model.
 */
package com.dortavia.tourists.activity.main.fragments.failed

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.activity.main.fragments.voucher.VoucherAdapter
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.vm.BaseFragmentActivityVM
import com.nex3z.flowlayout.FlowLayout

class CallFailedFragment : BaseMainFragment(), View.OnClickListener {

    private val callFailedVM: CallFailedVM by lazy {
        getFragmentScopeViewModel(CallFailedVM::class.java)
    }

    private val adapter: VoucherAdapter by lazy {
        VoucherAdapter(requireContext())
    }

    override fun initView() {
        super.initView()

        requireView().findViewById<RecyclerView>(R.id.rvTicket).apply {
            adapter = this@CallFailedFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    override fun initListener() {
        super.initListener()

        requireView().findViewById<TextView>(R.id.btnBackToMain).setOnClickListener {
            // The selected service is cleared before going back, so the main page does not keep
            // the failed selection.
            activityVM.resetCallService()
            back(it)
        }

        requireView().findViewById<TextView>(R.id.btnRecall).setOnClickListener {
            // Recall pops to the main fragment and then adds the confirm page.
            activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
            activityVM.addFragment(MainActivity.TYPE_CONFIRM_CALL)
        }
    }

    override fun initObserver() {
        super.initObserver()

        // The dp values become pixels for the current density and are truncated by toInt; at
        // density 2.0 this gives a top margin of 20 px and a start margin of 8 × 2 = 16 px.
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
            marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        }

        observerHttpLiveData(activityVM.hotServiceLiveData, false) {
            // Clearing first makes each emission replace the labels instead of appending to them;
            // a null or empty list leaves the layout empty.
            requireView().findViewById<FlowLayout>(R.id.flHotService).removeAllViews()

            if (!it.isNullOrEmpty()) {
                // Skip services that have neither a name nor a tag to show
                it.filterNotNull()
                    .filter { hotService -> !(hotService.serviceName.isNullOrEmpty() && hotService.tagName.isNullOrEmpty()) }
                    .forEach { hotService ->
                        requireView().findViewById<FlowLayout>(R.id.flHotService)
                            .addView(createServiceLabel(hotService), lp)
                    }
            }

        }

        observerHttpLiveData(callFailedVM.ticketLiveData, true) {
            // The adapter receives the fetched ticket list as a whole on each result.
            adapter.setEntities(it)
        }
    }

    private fun createServiceLabel(entity: KeeperService): View {
        // Inflating with a null parent drops the layout root's own params, so the lp passed to
        // addView sets the label's size and margins.
        return layoutInflater.inflate(R.layout.list_hot_service_label, null).apply {
            findViewById<TextView>(R.id.tvServiceLabel).text = entity.getDisplayName(requireContext())
            // The hot icon shows only when isHot is exactly true; a null value hides it.
            findViewById<ImageView>(R.id.ivHot).isVisible = entity.isHot == true
            setOnClickListener(this@CallFailedFragment)
            // The entity is kept in the tag so onClick can recover it; clicks on views without a
            // KeeperService tag do nothing beyond hiding the keyboard.
            tag = entity
        }
    }

    override fun requestInfo() {
        super.requestInfo()

        callFailedVM.requestFailedTicket()
    }

    override fun getRootView(): View = requireView().findViewById<NestedScrollView>(R.id.groupRoot)

    override fun onClick(v: View) {
        hideSoftInput(v)
        (v.tag as? KeeperService)?.let {
            requireView().findViewById<FlowLayout>(R.id.flHotService).run {
                // Every label is deselected first, so after the tap only the clicked label stays
                // selected.
                for (i in 0 until childCount) {
                    getChildAt(i).isSelected = false
                }
            }

            // Popped first: selecting the service may at once push the confirm panel from CallFragment.
            activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
            activityVM.resetCallService()
            v.isSelected = true
            activityVM.setServiceSelect(it)
        }

    }

    override fun onConfirmBack() {
        activityVM.resetCallService()
        super.onConfirmBack()
    }

    override fun getContentViewRes(): Int = R.layout.fragment_call_failed

}
