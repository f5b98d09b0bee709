/*
 * Shown while a call waits to be matched. It copies the call order id from the activity view model
 * and starts polling. When a result carries the matching flag, it stops polling, pops itself and
 * opens either the failure or the success result fragment, storing any matched keepers in the
 * activity view model. Cancelling goes through the base confirm dialog and sends a cancel request,
 * and the fragment pops only after that request answers.
 */
package com.dortavia.tourists.activity.main.fragments.calling

import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.vm.BaseFragmentActivityVM

class CallingFragment : BaseMainFragment() {

    private val callVM: CallingVM by lazy {
        getFragmentScopeViewModel(CallingVM::class.java)
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_calling
    }


    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            back(it)
        }
    }

    override fun getBackTip(): String {
        return getString(R.string.cancel_call_tip)
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(callVM.callStatusLiveData,false) {
            // Responses without the matching flag are treated as still pending, so polling
            // continues.
            if (it?.isMatchingResultFlag == true) {
                callVM.cancelRefresh()
                dismissProgressDialog()
                activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
                if (it.matchingList.isNullOrEmpty()) {
                    // no keeper matched
                    activityVM.addFragment(MainActivity.TYPE_CALL_RESULT_FAILED)
                } else {
                    activityVM.resetCallService()
                    activityVM.keepers = it.matchingList
                    // show the matched keepers
                    activityVM.addFragment(MainActivity.TYPE_CALL_RESULT_SUCCESS)
                }
            }
        }
        observerHttpLiveData(callVM.cancelCallLiveData, true) {
            callVM.cancelRefresh()
            activityVM.resetCallService()
            super.onConfirmBack()
        }
    }

    override fun requestInfo() {
        super.requestInfo()
        callVM.callOrderId = activityVM.callOrderId
        callVM.startCallStatusRefreshTimer()
    }
    /**
     * Replaces the immediate pop from the base class. The fragment is removed later, when the
     * cancel observer calls super.onConfirmBack. Without an order id nothing happens.
     */
    override fun onConfirmBack() {
        if (callVM.cancelCall()) {
            showProgressDialog()
        }
    }
}
