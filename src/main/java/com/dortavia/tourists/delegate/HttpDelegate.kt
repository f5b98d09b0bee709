/*
 * Adds network result handling to BaseDelegate. Implementers supply applicationVM and the progress
 * dialog controls. observerHttpLiveData wraps the success and error callbacks in an HttpObserver.
 * It then attaches that observer to the owner fragment if there is one, otherwise to the owner
 * activity. UnPeekLiveData is observed through its observeInFragment/observeInActivity methods,
 * and any other LiveData through plain observe.
 */
package com.dortavia.tourists.delegate

import androidx.lifecycle.LiveData

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.net.HttpObserver
import com.dortavia.tourists.vm.ApplicationViewModel
import com.syretro.httplib.livedata.UnPeekLiveData

interface HttpDelegate : BaseDelegate {

    /**
     * Not called here; only dismissProgressDialog is passed to the observer.
     */
    fun showProgressDialog()

    fun dismissProgressDialog()

    val applicationVM: ApplicationViewModel

    fun <T> observerHttpLiveData(
        liveData: LiveData<BaseResult<T>>,
        showProgress: Boolean,
        onSuccessDismissDialog: Boolean = true,
        onSuccess: ((T?) -> Unit)?
    ) {
        // Passes null as onError, so errors fall back to HttpObserver's default handling.
        observerHttpLiveData(liveData, showProgress, onSuccessDismissDialog, onSuccess, null)
    }

    fun <T> observerHttpLiveData(
        liveData: LiveData<BaseResult<T>>,
        showProgress: Boolean,
        onSuccessDismissDialog: Boolean,
        onSuccess: ((T?) -> Unit)?,
        onError: ((BaseResult<*>) -> Boolean)?,
        onSuccessWithKey: ((T?, String?) -> Unit)? = null
    ) {
        // The dismiss lambda is passed only when showProgress is true; otherwise null goes in its
        // place.
        val observer = object : HttpObserver<T>(
            applicationVM,
            onSuccessDismissDialog,
            if (showProgress) {
                {
                    dismissProgressDialog()
                }
            } else {
                null
            }
        ) {
            override fun onRequestDataSuccess(data: T?, requestKey: String?) {
                // A null payload reaches the callbacks as is.
                onSuccess?.invoke(data)
                // onSuccess runs before onSuccessWithKey, and both may be set.
                onSuccessWithKey?.invoke(data, requestKey)
            }

            override fun handlerErrorResult(result: BaseResult<*>): Boolean {
                // A supplied onError fully replaces the default handling; super is used only when
                // onError is null.
                return onError?.invoke(result) ?: super.handlerErrorResult(result)
            }
        }
        // The fragment is tried before the activity, and return ends the call after the first
        // successful attach.
        if (liveData is UnPeekLiveData<BaseResult<T>>) {
            ownerFragment?.run {
                liveData.observeInFragment(this, observer)
                return
            }
            ownerActivity?.run {
                liveData.observeInActivity(this, observer)
                return
            }
            // Reached only when both owners are null.
            throw IllegalArgumentException("getOwnerFragment 或 getOwnerActivity 不能同时返回null")
        } else {
            ownerFragment?.run {
                liveData.observe(this, observer)
                return
            }
            ownerActivity?.run {
                liveData.observe(this, observer)
                return
            }
            throw IllegalArgumentException("getOwnerFragment 或 getOwnerActivity 不能同时返回null")
        }
    }
}
