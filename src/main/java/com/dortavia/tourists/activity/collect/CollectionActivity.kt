/*
 * Lists the user's saved JYCollection entries with pull-to-refresh, leaving paging to
 * BaseListActivity and data to CollectionVM. onRequestListInfo asks the view model to query.
 * Tapping an entry opens HouseKeeperDetailActivity with its id, while the second callback shows a
 * progress dialog and cancels that collection. The collect LiveData's callback starts a refresh so
 * the list reloads.
 */
package com.dortavia.tourists.activity.collect

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseListActivity
import com.dortavia.tourists.activity.keeper.HouseKeeperDetailActivity
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.JYCollection
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class CollectionActivity : BaseListActivity<JYCollection, BaseListResult<JYCollection>>(){

    override val listVM: CollectionVM by lazy { getActivityScopeViewModel(CollectionVM::class.java) }

    override fun getContentViewRes(): Int = R.layout.activity_collection

    override fun initView() {
        super.initView()
        initTitle(R.string.title_collection)
        // Both views come from the layout returned by getContentViewRes, so this must run after
        // that layout is set.
        initRecyclerView(
            findViewById<SmartRefreshLayout>(R.id.refreshLayout),
            findViewById<RecyclerView>(R.id.recyclerView)
        )
    }

    override fun initObserver() {
        super.initObserver()
        // The lambda calls autoRefresh, which reloads the list through onRequestListInfo.
        observerHttpLiveData(listVM.getCollectLiveData(),true){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    override fun onRequestListInfo() {
        listVM.query()
    }


    override fun onGetAdapter(): BaseAdapter<JYCollection, *> {
        return CollectionAdapter(this,{
            HouseKeeperDetailActivity.open(this,it.id)
        },{
            // The dialog is shown before the cancel request so the user sees progress while it
            // runs.
            showProgressDialog()
            listVM.cancelCollect(it.id)
        })
    }

    companion object{
        /**
         * JvmStatic lets Java callers use CollectionActivity.open(context) without going through
         * Companion.
         */
        @JvmStatic
        fun open(context: Context){
            context.startActivity(Intent(context,CollectionActivity::class.java))
        }
    }

}
