/*
 * Drives a paged RecyclerView list from a list view model. initRecyclerView wires the refresh
 * layout so that pull-to-refresh resets the page to 0, load-more advances it, and both call
 * onRequestListInfo. Results of listVM.listRequest are handed to listVM.onGetListData. The
 * recyclerViewLiveData observer ends the refresh or load-more spinner and applies each NotifyInfo
 * to the adapter. initRecyclerView must run before requestInfo or any notification arrives,
 * because refreshLayout is lateinit.
 */
package com.dortavia.tourists.activity.base

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.ui.decorator.LinearDecorator
import com.dortavia.tourists.vm.BaseListViewModel
import com.dortavia.tourists.vm.NotifyInfo
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * Base for paged lists. Subclasses override listVM and onGetAdapter (or the adapter field), or the
 * first access to adapter throws.
 */
abstract class BaseListFragment<T, R : Any> : BaseFragment() {
    protected abstract val listVM: BaseListViewModel<T, R>
    /**
     * Built on first access, which happens in initRecyclerView when the RecyclerView's adapter is
     * set.
     */
    protected val adapter: BaseAdapter<T, *> by lazy { onGetAdapter() }
    /**
     * Assigned only in initRecyclerView, so the observer and requestInfo throw if that has not run
     * yet.
     */
    private lateinit var refreshLayout: RefreshLayout

    open fun onGetAdapter(): BaseAdapter<T, *> {
        throw IllegalArgumentException("you do not override method onGetAdapter or field adapter")
    }

    override fun initObserver() {
        super.initObserver()
        // On error, onGetListData receives null before the subclass hook runs. The boolean that
        // onListRequestError returns is ignored here.
        observerHttpLiveData(listVM.listRequest.liveData, false, false, onSuccess = {
            listVM.onGetListData(it)
        }, onError = {
            listVM.onGetListData(null)
            onListRequestError(it)
        })
        listVM.recyclerViewLiveData.observe(this, Observer { notifyInfo ->
            if (notifyInfo.page == 0) {
                refreshLayout.finishRefresh()
            } else {
                refreshLayout.finishLoadMore()
            }
            // A page shorter than pageSize is treated as the last one. For example, pageSize 20
            // with 7 entities turns load-more off until the next refresh turns it back on.
            if (notifyInfo.entities.size < listVM.pageSize) {
                refreshLayout.setEnableLoadMore(false)
            }

            when (notifyInfo.type) {
                NotifyInfo.Type.TYPE_ITEM_ADD -> {
                    // The notified range uses itemCount, not entities.size, so the two must agree
                    // for the views to match the list.
                    adapter.entities.addAll(notifyInfo.start, notifyInfo.entities)
                    adapter.notifyItemRangeInserted(notifyInfo.start, notifyInfo.itemCount)
                }
                NotifyInfo.Type.TYPE_ITEM_MODIFY -> {
                    for (index in 0 until notifyInfo.itemCount) {
                        // Overwrites items in place starting at start, and throws if start +
                        // itemCount runs past either list.
                        adapter.entities[notifyInfo.start + index] = notifyInfo.entities[index]
                    }
                    adapter.notifyItemRangeChanged(notifyInfo.start, notifyInfo.itemCount)
                }
                NotifyInfo.Type.TYPE_ITEM_REMOVE -> {
                    // Removes items by equality, not by position, so the whole list is redrawn.
                    adapter.entities.removeAll(notifyInfo.entities)
                    adapter.notifyDataSetChanged()
                }
                NotifyInfo.Type.TYPE_NOTIFY_DATA_SET_CHANGE -> {
                    // Replaces the whole list instead of applying a ranged change.
                    adapter.setEntities(notifyInfo.entities)
                }
                else -> Unit
            }
            // Runs for every type, including ones the when above ignores.
            afterNotifyAdapter(notifyInfo.entities)
        })
    }

    protected fun initRecyclerView(
        refreshLayout: RefreshLayout,
        recyclerView: RecyclerView,
        refreshEnable: Boolean = true,
        loadMoreEnable: Boolean = true,
        layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(requireContext()),
        decorator: RecyclerView.ItemDecoration? = LinearDecorator(requireContext())
    ) {
        this.refreshLayout = refreshLayout
        refreshLayout.setEnableRefresh(refreshEnable)
        refreshLayout.setEnableLoadMore(loadMoreEnable)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        decorator?.let {
            recyclerView.addItemDecoration(it)
        }

        // A refresh restarts at page 0 and restores the load-more setting that a short page may
        // have switched off.
        refreshLayout.setOnRefreshListener {
            listVM.page = 0
            refreshLayout.setEnableLoadMore(loadMoreEnable)
            onRequestListInfo()
        }

        refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request is made, and nothing here rolls it back when
            // the request fails.
            listVM.page++
            onRequestListInfo()
        }
    }

    override fun requestInfo() {
        super.requestInfo()
        // Starts a refresh through the layout, which leads into the refresh listener set in
        // initRecyclerView.
        refreshLayout.autoRefresh()
    }

    protected abstract fun onRequestListInfo()

    protected open fun afterNotifyAdapter(entities: List<T>) {

    }

    /**
     * Hook for failed list requests; the default does nothing and returns false.
     */
    protected open fun onListRequestError(result: BaseResult<*>): Boolean {
        return false
    }

}
