/*
 * Shows one tab of services as a three-column grid, online or offline depending on its isOnline
 * argument. initView copies that flag into ServiceVM before setting up the list, and each load
 * asks the view model to fetch services for that mode. Clicking an item, when the call status
 * check passes, pops with PopType.Main and hands the item to the activity-wide MainVM.
 */
package com.dortavia.tourists.activity.main.fragments.service

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseListFragment
import com.dortavia.tourists.activity.main.MainVM
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.ui.decorator.GridDecorator
import com.dortavia.tourists.vm.BaseFragmentActivityVM
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ServiceFragment : BaseListFragment<KeeperService, BaseListResult<KeeperService>>() {
    override fun initView() {
        super.initView()

        // A missing argument counts as offline. The flag is set before initRecyclerView, so any
        // request made from then on uses the right mode.
        listVM.isOnlineService = arguments?.getBoolean("isOnline") ?: false

        initRecyclerView(
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),
            requireView().findViewById<RecyclerView>(R.id.recyclerView),
            layoutManager = GridLayoutManager(requireContext(), 3),
            decorator = GridDecorator(requireContext(), 10f)
        )
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_service
    }

    /**
     * Obtained per fragment, so the online and offline tabs each keep their own ServiceVM and
     * flag.
     */
    override val listVM: ServiceVM by lazy {
        getFragmentScopeViewModel(ServiceVM::class.java)
    }

    /**
     * Activity scope lets this fragment share MainVM with its host activity.
     */
    private val activityVM: MainVM by lazy {
        getActivityScopeViewModel(MainVM::class.java)
    }

    override fun onGetAdapter(): BaseAdapter<KeeperService, *> {
        return ServiceAdapter(requireContext(), object : BaseAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, dataPos: Int) {
                adapter.getItem(dataPos)?.also {
                    // If the check fails, the click does nothing.
                    if (BaseMainFragment.checkCallStatusEnable(requireContext())) {
                        activityVM.popFragment(BaseFragmentActivityVM.PopType.Main)
                        // serviceType is 0 for an online item and 1 for an offline one. It is set
                        // just before the item is passed to setServiceSelect.
                        it.serviceType = if (!listVM.isOnlineService) 1 else 0
                        activityVM.setServiceSelect(it)
                    }
                }
            }
        })
    }

    override fun onRequestListInfo() {
        listVM.getService()
    }
}
