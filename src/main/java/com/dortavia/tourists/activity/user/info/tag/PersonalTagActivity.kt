/*
 * Shows the signed-in user's tags as removable labels in a flow layout and lets the user add or
 * delete them. Labels are first drawn from the locally held user info, then rebuilt whenever the
 * application-wide user info live data emits. Adding sends the dialog's text through an add
 * request; deleting remembers the tapped tag, asks for confirmation, then sends a delete request.
 * Both request observers only trigger a user info refresh, so the labels change once that refresh
 * arrives.
 */
package com.dortavia.tourists.activity.user.info.tag

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.request.AddTagRequest
import com.dortavia.tourists.repository.request.DelTagRequest
import com.dortavia.tourists.ui.dialog.ConfirmDialog
import com.dortavia.tourists.ui.dialog.TagInputDialog
import com.nex3z.flowlayout.FlowLayout
import kotlinx.android.synthetic.main.activity_personal_tag.*

class PersonalTagActivity : BaseActivity() {
    companion object {
        /**
         * At this many labels the add button is hidden.
         */
        private const val MAX_TAG_COUNT = 5
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, PersonalTagActivity::class.java))
        }
    }

    override fun getContentViewRes() = R.layout.activity_personal_tag
    // Tag waiting for delete confirmation; it is cleared when the delete request's observer fires.
    private var deleteTag: UserInfo.TagsBean? = null

    override fun initView() {
        super.initView()
        initTitle(R.string.user_labels)
        initTag(JYUser.getInstance().userInfo)
    }

    private fun initTag(user: UserInfo?) {
        // Each refresh rebuilds the whole list, so old labels must go first or they would appear
        // twice.
        flTags.removeAllViews()
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 10dp in pixels for the current density, e.g. 30px at density 3.0. The same params object
        // is shared by every label added below.
        params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        params.marginStart = params.topMargin
        user?.tags?.forEach { tag -> flTags.addView(createTagLabel(tag), params) }
        // Uses the count just built, so with 5 tags the button becomes INVISIBLE and keeps its
        // space; with a null user or no tags it stays visible.
        btnAddTag.visibility = if (flTags.childCount >= MAX_TAG_COUNT) View.INVISIBLE else View.VISIBLE

    }

    override fun initListener() {
        super.initListener()
        btnAddTag.setOnClickListener { view ->
            tagInputDialog.show(view, Gravity.BOTTOM)
            showSoftInput(view)
        }
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(applicationVM.userInfoLiveData, true) { initTag(it) }
        observerHttpLiveData(addRequest.liveData, true, false) { applicationVM.updateUserInfo() }
        observerHttpLiveData(delRequest.liveData, true, false) {
            deleteTag = null
            applicationVM.updateUserInfo()
        }
    }

    private val addRequest: AddTagRequest by lazy { AddTagRequest() }
    private val tagInputDialog: TagInputDialog by lazy {
        TagInputDialog(this) { value ->
            showProgressDialog()
            addRequest.addTag(value)
        }
    }

    private val delRequest: DelTagRequest by lazy { DelTagRequest() }

    private val confirmDelDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, getString(R.string.user_labels_delete_hint), object : ConfirmDialog.OnConfirmListener() {
            override fun onConfirm() {
                // With no pending tag, confirming sends nothing.
                deleteTag?.let {
                    showProgressDialog()
                    delRequest.delTag(it.id)
                }
            }
        }, true)
    }

    private fun createTagLabel(tag: UserInfo.TagsBean): View {
        // Inflated without a parent; initTag supplies the layout params through addView.
        val view = layoutInflater.inflate(R.layout.list_user_tag_label, null)
        view.findViewById<TextView>(R.id.tvTag).text = tag.tagName
        view.findViewById<ImageView>(R.id.btnDel).setOnClickListener { v ->
            deleteTag = tag
            confirmDelDialog.show(v)
        }
        return view
    }

}
