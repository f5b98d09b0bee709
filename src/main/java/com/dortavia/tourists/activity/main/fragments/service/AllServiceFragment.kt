/*
 * Hosts the online and offline service lists as two child ServiceFragment tabs inside
 * serviceFragmentContainer and switches between them. initView selects the online tab. Each tab
 * click runs showServiceFragment, which marks its button selected and, in one child transaction,
 * shows or adds the chosen fragment and hides the other. A fragment is hidden rather than removed
 * once added, so switching back reuses it with its list. The close button pops with PopType.Main
 * through activityVM.
 */
package com.dortavia.tourists.activity.main.fragments.service

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.vm.BaseFragmentActivityVM

/**
 * 服务
 */
class AllServiceFragment : BaseMainFragment() {
    override fun isRelease(): Boolean {
        return false
    }

    override fun showBackIcon(): Boolean {
        return false
    }

    override fun initView() {
        super.initView()

        requireView().findViewById<TextView>(R.id.btnOnlineService).isSelected = true
        showServiceFragment(true)
    }

    override fun initListener() {
        super.initListener()

        requireView().findViewById<LinearLayout>(R.id.btnClose).setOnClickListener {
            activityVM.popFragment(BaseFragmentActivityVM.PopType.Main)
        }

        requireView().findViewById<TextView>(R.id.btnOnlineService).setOnClickListener {
            showServiceFragment(true)
        }

        requireView().findViewById<TextView>(R.id.btnOfflineService).setOnClickListener {
            showServiceFragment(false)
        }
    }

    private fun showServiceFragment(isOnline: Boolean) {
        requireView().findViewById<TextView>(R.id.btnOnlineService).isSelected = isOnline
        requireView().findViewById<TextView>(R.id.btnOfflineService).isSelected = !isOnline

        // First is shown, second is hidden
        val (showFragment, hideFragment) =
            if (isOnline)
                Pair(onlineServiceFragment, offlineServiceFragment)
            else
                Pair(offlineServiceFragment, onlineServiceFragment)

        // Showing one fragment and hiding the other go into a single transaction so the swap is
        // applied together.
        val transaction = childFragmentManager.beginTransaction()
        // The first time a tab is chosen, its fragment is added under the tag the lazy lookups
        // search for. After that it is only shown, which keeps its loaded list.
        if (showFragment.isAdded) {
            transaction.show(showFragment)
        } else {
            transaction.add(R.id.serviceFragmentContainer, showFragment, if (isOnline) "online" else "offline")
        }

        // On the first call the other tab has never been added, so nothing is hidden. At start,
        // for example, only the online fragment is in the container.
        if (hideFragment.isAdded) {
            transaction.hide(hideFragment)
        }

        // This commits even if the host state was already saved. In that case the switch is not
        // kept across a restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Created on first access, or the one the fragment manager restored under its tag, and reused
     * for every switch; ServiceFragment reads "isOnline" to pick which list it loads.
     */
    private val onlineServiceFragment: ServiceFragment by lazy {
        childFragmentManager.findFragmentByTag("online") as ServiceFragment? ?: ServiceFragment().also {
            val bundle = Bundle()
            bundle.putBoolean("isOnline", true)
            it.arguments = bundle
        }
    }

    /**
     * Mirrors onlineServiceFragment with tag "offline" and isOnline false. The tag must match the
     * one passed to add, or a restored fragment would not be found and a second one would be
     * created.
     */
    private val offlineServiceFragment: ServiceFragment by lazy {
        childFragmentManager.findFragmentByTag("offline") as ServiceFragment? ?: ServiceFragment().also {
            val bundle = Bundle()
            bundle.putBoolean("isOnline", false)
            it.arguments = bundle
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_all_service
    }

    override fun getRootView(): View {
        return requireView().findViewById<LinearLayout>(R.id.groupRoot)
    }

}
