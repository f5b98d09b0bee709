/*
 * Base class for fragments shown on the main screen. It shares the activity-scoped MainVM and
 * limits the root view's height to a fraction of the screen. Back navigation goes through an
 * optional confirm dialog before the fragment is popped from the activity's stack. Subclasses
 * override the open methods to supply the root view, height fraction, back tip and pop type.
 */
package com.dortavia.tourists.activity.main.fragments

import android.content.Context
import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.authentication.Authentication1stActivity
import com.dortavia.tourists.activity.base.BaseFragment
import com.dortavia.tourists.activity.login.LoginActivity
import com.dortavia.tourists.activity.main.MainVM
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.ui.dialog.ConfirmDialog
import com.dortavia.tourists.ui.widget.MaxHeightLinearLayout
import com.dortavia.tourists.utils.ToastUtils
import com.dortavia.tourists.vm.BaseFragmentActivityVM

open class BaseMainFragment : BaseFragment() {

    companion object {
        /**
         * Checks whether a call can be started. A logged-out user is sent to login, and a user
         * with no id card on record is sent to authentication. It returns true only when both
         * checks pass.
         */
        fun checkCallStatusEnable(context: Context): Boolean {
            if (!JYUser.getInstance().isLogin()) {
                ToastUtils.showShort(context.getString(R.string.login_first))
                LoginActivity.open(context)
                return false
            }
            if (JYUser.getInstance().userInfo?.idCard.isNullOrEmpty()) {
                ToastUtils.showShort(context.getString(R.string.authentication_first))
                context.startActivity(Intent(context, Authentication1stActivity::class.java))
                return false
            }
            return true
        }
    }

    val activityVM: MainVM by lazy {
        getActivityScopeViewModel(MainVM::class.java)
    }

    /**
     * The dialog is built on first use, so getBackTip is read only once for it.
     */
    private val cancelDialog: ConfirmDialog by lazy {
        ConfirmDialog(requireActivity(), getBackTip(), object : ConfirmDialog.OnConfirmListener() {
            override fun onConfirm() {
                onConfirmBack()
            }
        }, true)
    }

    override fun initView() {
        super.initView()
        getRootViewMaxHeight().let {
            val rootView = getRootView() ?: return
            // Only fractions in (0, 1] are applied; for example, 0.7 on a 1920 px screen gives
            // 1344 px. Other values, or a null root view, leave the layout unchanged.
            if (it > 0 && it <= 1) {
                val maxHeight = (it * ScreenUtils.getScreenHeight()).toInt()
                if (rootView is MaxHeightLinearLayout) {
                    rootView.maxHeight = maxHeight
                } else {
                    // Any other root view gets a fixed height rather than a maximum. The params
                    // are reassigned and a layout is requested so the new height takes effect.
                    rootView.layoutParams.apply {
                        height = maxHeight
                    }.let {
                        rootView.layoutParams = it
                        rootView.requestLayout()
                    }
                }
            }
        }
    }

    /**
     * With no tip, the fragment goes back at once; otherwise onConfirmBack runs only after the
     * user confirms in the dialog.
     */
    fun back(parent: View) {
        if (getBackTip().isNullOrEmpty()) {
            onConfirmBack()
        } else {
            cancelDialog.show(parent)
        }
    }

    open fun getBackTip(): String? = null

    open fun onConfirmBack() {
        activityVM.popFragment(if (isRelease()) BaseFragmentActivityVM.PopType.MAIN_RELEASE else BaseFragmentActivityVM.PopType.Main)
    }

    open fun getRootView(): View? = null

    open fun getRootViewMaxHeight(): Float = 0.7f

    open fun isRelease(): Boolean = true

    open fun showBackIcon(): Boolean {
        return true
    }
}
