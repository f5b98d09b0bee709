/*
 * Drives a paged list screen. The refresh layout triggers requests through onRequestListInfo, the
 * list view model turns each result into NotifyInfo changes, and the observer applies them to the
 * adapter and ends the refresh or load-more state. The page number lives in listVM.page: a refresh
 * resets it to 0, and load more increments it. initRecyclerView must run before requestPageInfo or
 * any list update, because both use the lateinit refreshLayout.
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 *
 * 以list数据为主页面展示的activity
 * @param T list中adapter展示的实体类
 * @param R 后台返回的数据结构类
 */
abstract class BaseListActivity<T, R> : BaseActivity() {
    private lateinit var refreshLayout: RefreshLayout
    protected abstract val listVM: BaseListViewModel<T, R>

    /**
     * A subclass must override either this property or onGetAdapter; otherwise the first access
     * throws.
     */
    protected open val adapter: BaseAdapter<T, *> by lazy {
        onGetAdapter()
    }

    open fun onGetAdapter(): BaseAdapter<T, *> {
        throw IllegalArgumentException("you do not override method onGetAdapter or field adapter")
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(
            listVM.listRequest.liveData, false, false, { r: R? ->
                onGetPageData(r)
                // onGetPageData sees the raw result before the view model turns it into list
                // changes.
                listVM.onGetListData(r)
            }, { r: BaseResult<*> ->
                listVM.onGetListData(null)
                onListRequestError(r)
            })
        listVM.recyclerViewLiveData.observe(this, object : Observer<NotifyInfo<T>> {
            override fun onChanged(info: NotifyInfo<T>) {
                // Page 0 means the update answers a refresh, so the refresh animation is ended
                // instead of load more.
                if (info.page == 0) {
                    refreshLayout.finishRefresh()
                } else {
                    refreshLayout.finishLoadMore()
                }
                // A page shorter than pageSize means no more data. With pageSize 20 and 7 items,
                // load more is switched off until the next refresh turns it back on.
                if (info.itemCount < listVM.pageSize) {
                    refreshLayout.setEnableLoadMore(false)
                }
                when (info.type) {
                    NotifyInfo.Type.TYPE_ITEM_ADD -> {
                        // Items are inserted at info.start, and only that range is notified.
                        adapter.entities.addAll(info.start, info.entities)
                        adapter.notifyItemRangeInserted(info.start, info.itemCount)
                    }
                    NotifyInfo.Type.TYPE_ITEM_REMOVE -> {
                        // Removal matches by equality, so positions are unknown and the whole list
                        // is redrawn.
                        adapter.entities.removeAll(info.entities)
                        adapter.notifyDataSetChanged()
                    }
                    NotifyInfo.Type.TYPE_ITEM_MODIFY -> {
                        // Overwrites itemCount entries starting at start; info.entities must hold
                        // at least itemCount items.
                        for (i in 0 until info.itemCount) {
                            adapter.entities[info.start + i] = info.entities[i]
                        }
                        adapter.notifyItemRangeChanged(info.start, info.itemCount)
                    }
                    NotifyInfo.Type.TYPE_NOTIFY_DATA_SET_CHANGE -> {
                        adapter.setEntities(info.entities)
                    }
                }
                afterNotifyAdapter(info.entities)
            }
        })
    }

    protected fun initRecyclerView(
        refreshLayout: RefreshLayout,
        recyclerView: RecyclerView,
        refreshEnable: Boolean = true,
        loadMoreEnable: Boolean = true,
        layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this),
        decorator: RecyclerView.ItemDecoration? = LinearDecorator(this),
    ) {
        this.refreshLayout = refreshLayout
        refreshLayout.setEnableRefresh(refreshEnable)
        refreshLayout.setEnableLoadMore(loadMoreEnable)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        if (decorator != null) {
            recyclerView.addItemDecoration(decorator)
        }
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                listVM.page = 0
                // Restores load more after a short page disabled it.
                refreshLayout.setEnableLoadMore(loadMoreEnable)
                onRequestListInfo()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page is advanced before the request, so onRequestListInfo should read
                // listVM.page.
                listVM.page += 1
                onRequestListInfo()
            }
        })
    }

    override fun requestPageInfo() {
        super.requestPageInfo()
        // autoRefresh fires the refresh listener set in initRecyclerView, which resets to page 0
        // and requests.
        refreshLayout.autoRefresh()
    }

    /**
     * 发起列表请求
     */
    protected abstract fun onRequestListInfo()

    /**
     * 处理列表请求回来的其他数据
     * @param listResult 服务器返回的数据
     */
    protected open fun onGetPageData(listResult: R?) {}

    /**
     * 列表请求出错的时候回调
     * @return 是否处理掉
     */
    protected open fun onListRequestError(result: BaseResult<*>): Boolean {
        return false
    }

    /**
     * adapter数据刷新后回调
     */
    protected open fun afterNotifyAdapter(entities: List<T>) {}
}
