/*
 * Shows a keeper's comments as a paged list, with the keeper's score shown as text and as stars.
 * The keeper arrives in the "info" extra that open puts in, and is stored on the view model so its
 * requests can use the keeper's id. The base list activity drives paging: it calls
 * onRequestListInfo to load a page and hands each result to onGetPageData, which refreshes the
 * title and comment count from the result's total.
 */
package com.dortavia.tourists.activity.comment

import android.content.Context
import android.content.Intent
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.base.BaseListActivity
import com.dortavia.tourists.activity.keeper.CommentAdapter
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.KeeperComment
import com.dortavia.tourists.repository.bean.KeeperInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class CommentListActivity : BaseListActivity<KeeperComment, BaseListResult<KeeperComment>>() {

    /**
     * Created lazily, on first access, from the activity-scoped view model provider.
     */
    override val listVM by lazy { getActivityScopeViewModel(CommentVM::class.java) }

    override fun initView() {
        super.initView()
        // Stays null if the activity is opened without the extra; the score then shows "0" and
        // requests send an empty id.
        listVM.keeperInfo = intent.getParcelableExtra("info")
        // The title shows a count of 0 until the first page's total arrives.
        initTitle(getString(R.string.title_all_comment, 0))

        initRecyclerView(findViewById<SmartRefreshLayout>(R.id.refreshLayout), findViewById<RecyclerView>(R.id.recyclerView))

        findViewById<TextView>(R.id.tvGrade).text = listVM.keeperInfo?.score ?: "0"
        // score is text here, so it must parse as a number for the stars.
        findViewById<RatingBar>(R.id.rbKeeper).rating = (listVM.keeperInfo?.score?.toFloat() ?: 0f)
    }

    override fun onGetPageData(listResult: BaseListResult<KeeperComment>?) {
        super.onGetPageData(listResult)
        // A null result or a null total shows 0. Both views are rewritten on every page, not only
        // the first.
        initTitle(getString(R.string.title_all_comment, listResult?.total ?: 0))
        findViewById<TextView>(R.id.tvCount).text =
            getString(R.string.comment_count, listResult?.total ?: 0)
    }

    override fun onRequestListInfo() {
        listVM.requestComment()
    }


    override fun onGetAdapter(): BaseAdapter<KeeperComment, *> {
        return CommentAdapter(this)
    }


    override fun getContentViewRes(): Int {
        return R.layout.activity_commnet_list
    }

    companion object {

        @JvmStatic
        fun open(context: Context, info: KeeperInfo) {
            context.startActivity(
                Intent(context, CommentListActivity::class.java)
                    .putExtra("info", info)
            )
        }

    }
}
