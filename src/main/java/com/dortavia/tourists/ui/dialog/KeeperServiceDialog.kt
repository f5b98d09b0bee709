/*
 * Shows a full-width dialog with a three-column grid of keeper services and publishes the
 * confirmed one through confirmLiveData. The grid adapter tracks the chosen index. The confirm
 * button reads that index, posts the matching service or shows a hint toast when none comes back,
 * and closes the dialog in both cases. show() widens the window to the screen width and clears its
 * background.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.keeper.KeeperServiceAdapter
import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.ui.decorator.GridDecorator
import com.dortavia.tourists.utils.ToastUtils

class KeeperServiceDialog(
    activity: Activity,
    services: List<KeeperServiceDetail>
) : Dialog(activity) {

    private var rootView: View? = null
    private val mutableConfirmLiveData = MutableLiveData<KeeperServiceDetail>()
    /**
     * Read-only view of the confirm stream; only the confirm button writes to it, using value =,
     * so active observers are notified on the main thread.
     */
    val confirmLiveData: LiveData<KeeperServiceDetail>
        get() = mutableConfirmLiveData

    /**
     * Filled with the constructor's services on first use in initView.
     */
    private val adapter: KeeperServiceAdapter by lazy {
        KeeperServiceAdapter(context, true).apply {
            setEntities(services)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set content
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_keeper_service, null)
        setContentView(rootView)
        // initView uses the dialog's findViewById, so it has to run after setContentView.
        initView()
        // Kept for show(), which asks the content to lay out again after the width change.
        this.rootView = rootView
    }

    /**
     * 初始化组件
     */
    private fun initView() {
        findViewById<RecyclerView>(R.id.rvService).apply {
            adapter = this@KeeperServiceDialog.adapter
            // Three columns, with a 12f gap supplied by GridDecorator.
            layoutManager = GridLayoutManager(this@KeeperServiceDialog.context, 3)
            addItemDecoration(GridDecorator(this@KeeperServiceDialog.context, 12f))
        }
        findViewById<ImageView>(R.id.btnClose).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            val selected = adapter.getItem(adapter.selectIndex)
            if (selected != null) {
                // LiveData keeps its last value, so an observer added later still receives the
                // previously confirmed service.
                mutableConfirmLiveData.value = selected
            } else {
                ToastUtils.showShort(R.string.append_service_hint)
            }
            dismiss()
        }
    }

    override fun show() {
        super.show()
        window?.attributes?.apply {
            // Set after super.show, when the window attributes exist. Assigning them back to the
            // window applies the full screen width.
            width = ScreenUtils.getScreenWidth()
            window?.attributes = this
            rootView?.requestLayout()
            gravity = Gravity.BOTTOM
        }
        // Replaces the window's default background with the transparent color resource.
        window?.setBackgroundDrawableResource(R.color.transparent)
    }
}
