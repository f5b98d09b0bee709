/*
 * Shows the user's tourists in a refreshable list without paging and returns the ones they tick to
 * the calling fragment. The view model loads the list, and the adapter keeps track of the ticked
 * rows. The confirm button packs the chosen items with encodeResult, and the caller reads them
 * back with decodeResult. Adding or editing a tourist uses request code 16, and a successful
 * return reloads the list.
 */
package com.dortavia.tourists.activity.main.tourist

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseListActivity
import com.dortavia.tourists.repository.bean.TouristInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/*
    游客列表
 */
class MyTouristListActivity : BaseListActivity<TouristInfo.Info, TouristInfo>() {

    override val listVM by lazy { getActivityScopeViewModel(TouristListVM::class.java) }

    override fun onRequestListInfo() {
        // Loads the whole tourist list in one request, since load-more is turned off in initView.
        listVM.listRequest.requestTouristList()
    }

    override val adapter by lazy {
        TouristAdapter(this) {
            // Edit callback from a row: opens the editor with the tapped tourist under request
            // code 16, the same code onActivityResult checks before reloading.
            AddTouristActivity.open(this, it, 16)
        }
    }

    override fun initView() {
        super.initView()

        initTitle(R.string.title_tourist_list)

        initRecyclerView(findViewById<SmartRefreshLayout>(R.id.refreshLayout),
            findViewById<RecyclerView>(R.id.recyclerView),
            loadMoreEnable = false
        )
    }

    override fun initListener() {
        super.initListener()

        findViewById<FrameLayout>(R.id.btnAddTourist).setOnClickListener {
            AddTouristActivity.open(this, null, 16)
        }

        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // mapNotNull drops any stored position for which getItem returns null, so the result
            // holds only existing items, in the order they were ticked.
            setResult(Activity.RESULT_OK, encodeResult(adapter.selectIndex.mapNotNull { adapter.getItem(it) }))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            // Reloads the list after a tourist was saved; a cancelled or different result leaves
            // the list as it is.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    companion object {

        @JvmStatic
        fun open(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), MyTouristListActivity::class.java),
                requestCode
            )
        }

        /**
         * The "info" key must match the one decodeResult reads.
         */
        fun encodeResult(info: List<TouristInfo.Info>): Intent {
            return Intent().apply {
                putParcelableArrayListExtra("info", ArrayList(info))
            }
        }

        fun decodeResult(data: Intent?): List<TouristInfo.Info>? {
            // Null when no result Intent came back.
            return data?.getParcelableArrayListExtra("info")
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_my_tourist_list
    }
}
