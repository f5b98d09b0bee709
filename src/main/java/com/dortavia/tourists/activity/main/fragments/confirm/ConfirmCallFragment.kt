/*
 * Shows a summary of the pending call (location, service name, and whether it is immediate or an
 * appointment with its time) and places the call once the user confirms. Confirm does not call at
 * once: it first loads the contact list through ConfirmVM. An empty list sends the user to add a
 * contact person. A non-empty list, or an OK result from that screen, runs call(), which sends the
 * activity-scoped selection to ConfirmVM. When the call result arrives, the order id is stored on
 * the shared activity view model, the stack is popped back to the main fragment and the calling
 * page is added.
 */
package com.dortavia.tourists.activity.main.fragments.confirm

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.contact.detail.ContactPersonDetailActivity
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.vm.BaseFragmentActivityVM

class ConfirmCallFragment : BaseMainFragment() {

    private val confirmVM: ConfirmVM by lazy {
        getFragmentScopeViewModel(ConfirmVM::class.java)
    }

    override fun initView() {
        super.initView()

        val tvCallOutType = requireView().findViewById<TextView>(R.id.tvCallOutType).apply {
            isSelected = true
        }

        requireView().findViewById<TextView>(R.id.tvLocation).text =
            activityVM.serviceLocation

        tvCallOutType.setText(if (activityVM.isAppointService) R.string.appointment else R.string.call_out_right_now)

        requireView().findViewById<TextView>(R.id.tvServiceName).text =
            activityVM.callService?.getDisplayName(requireContext())

        // The appointment-time group is only ever made visible here and never hidden, so immediate
        // calls depend on how the layout shows it by default.
        if (activityVM.isAppointService) {
            requireView().findViewById<LinearLayout>(R.id.groupAppointTime)
                .isVisible = true

            requireView().findViewById<TextView>(R.id.tvAppointTime).text =
                activityVM.appointTime
        }

    }

    override fun initListener() {
        super.initListener()

        requireView().findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            showProgressDialog()

            // Only the contact list is requested here; the contactPersonLiveData observer below
            // decides whether the call is actually placed.
            confirmVM.getContactPerson()
        }
    }

    override fun initObserver() {
        super.initObserver()

        // The order id is stored before the fragments are swapped, so it is already set when
        // the calling page is added.
        observerHttpLiveData(confirmVM.callLiveData, true) {
            activityVM.callOrderId = it?.orderServerId
            activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
            activityVM.addFragment(MainActivity.TYPE_CALLING)
        }

        observerHttpLiveData(confirmVM.contactPersonLiveData, true, false) {
            // A call needs at least one contact person; ask the user to add one first
            if (it.isNullOrEmpty()) {
                showToast(getString(R.string.add_contact_person_hint))
                // The request code routes this screen's result back to onActivityResult below,
                // which resumes the call.
                ContactPersonDetailActivity.open(this, null, mRequestCode)
            } else {
                call()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            mRequestCode -> {
                // Only RESULT_OK goes on to call(); a cancelled or failed add leaves this page
                // open without placing a call.
                if (resultCode == Activity.RESULT_OK) {
                    call()
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Every argument is read from activityVM at the moment of calling, so whatever selection it
     * holds then is what gets sent.
     */
    private fun call() {
        confirmVM.call(
            isAppointCall = activityVM.isAppointService,
            service = activityVM.callService,
            orderingTime = activityVM.appointTime,
            address = activityVM.address,
            lat = activityVM.lat,
            lng = activityVM.lng
        )
    }

    /**
     * The chosen service is cleared before the base back handling runs, so leaving the confirm
     * page discards the selection.
     */
    override fun onConfirmBack() {
        activityVM.resetCallService()
        super.onConfirmBack()
    }

    /**
     * Any request code other than this one falls through to the base class in onActivityResult, so
     * this value must differ from codes the base handles.
     */
    private val mRequestCode: Int = 16
    override fun getContentViewRes(): Int = R.layout.fragment_confirm_call

}
