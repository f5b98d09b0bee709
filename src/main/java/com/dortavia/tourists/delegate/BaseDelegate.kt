/*
 * Gives activity- or fragment-bound helpers one shared way to reach their owner. Implementers
 * supply the ViewModel providers and the owner fragment or activity. The default members build on
 * these to fetch ViewModels at fragment, activity or application scope, resolve the lifecycle
 * owner, activity and context, and show toasts. The lifecycle owner prefers the fragment, while
 * activity and context prefer the activity. Each of these lookups throws IllegalArgumentException
 * when both owners are null.
 */
package com.dortavia.tourists.delegate

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.base.BaseFragment
import com.dortavia.tourists.utils.ToastUtils

interface BaseDelegate {

    /**
     * Nullable, so getFragmentScopeViewModel fails with IllegalArgumentException when no
     * fragment-level provider is supplied.
     */
    val mFragmentProvider: ViewModelProvider?

    val mActivityProvider: ViewModelProvider

    /**
     * getAppFactory can build the factory for this provider from an activity's Application.
     */
    val mApplicationProvider: ViewModelProvider

    /**
     * At least one of ownerFragment and ownerActivity must be non-null, or the derived owner,
     * activity and context properties throw.
     */
    val ownerFragment: BaseFragment?

    val ownerActivity: BaseActivity?

    val delegateLifecycleOwner: LifecycleOwner
        get() = ownerFragment ?: ownerActivity
        ?: throw IllegalArgumentException("getOwnerFragment 或 getOwnerActivity 不能同时返回null")

    /**
     * Default no-op hooks; implementers override them as needed.
     */
    fun onDelegateInit() {

    }

    fun onDelegateDestroy() {

    }

    /**
     * 创建Activity级别的ViewModel
     */
    @MainThread
    fun <T : ViewModel> getActivityScopeViewModel(modelClass: Class<T>): T {
        // ViewModelProvider.get returns the same instance for the same class while the provider's
        // store lives.
        return mActivityProvider.get(modelClass)
    }

    /**
     * 创建应用级别的ViewModel
     */
    @MainThread
    fun <T : ViewModel> getApplicationScopeViewModel(modelClass: Class<T>): T {
        return mApplicationProvider.get(modelClass)
    }

    fun getAppFactory(activity: Activity): ViewModelProvider.Factory {
        // AndroidViewModelFactory.getInstance keeps one shared factory, so repeated calls do not
        // create new factories.
        return ViewModelProvider.AndroidViewModelFactory.getInstance(checkApplication(activity))
    }

    /**
     * Throws IllegalStateException when the activity has no Application yet, that is, when called
     * before onCreate.
     */
    fun checkApplication(activity: Activity): Application {
        return activity.application
            ?: throw IllegalStateException(
                "Your activity/fragment is not yet attached to "
                        + "Application. You can't request ViewModel before onCreate call."
            )
    }

    /**
     * 创建Fragment级别绑定的ViewModel
     */
    @MainThread
    fun <T : ViewModel> getFragmentScopeViewModel(modelClass: Class<T>): T {
        // A null provider causes a throw here rather than a null result.
        return mFragmentProvider?.get(modelClass) ?: throw IllegalArgumentException("mFragmentProvider is null")
    }

    val delegateActivity: Activity get() {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        return ownerActivity ?: ownerFragment?.requireActivity()
        ?: throw IllegalArgumentException("getOwnerFragment 或 getOwnerActivity 不能同时返回null")
    }

    val delegateContext: Context get() {
        return ownerActivity ?: ownerFragment?.requireContext()
        ?: throw IllegalArgumentException("getOwnerFragment 或 getOwnerActivity 不能同时返回null")
    }

    fun showToast(@StringRes stringId: Int) {
        // Resolves the text through delegateContext, so this throws when neither owner is set.
        showToast(delegateContext.getString(stringId))
    }

    fun showToast(msg: String) {
        // The string overload carries the toast; the resource overload only resolves its text and
        // passes it here.
        ToastUtils.showShort(msg)
    }


}
