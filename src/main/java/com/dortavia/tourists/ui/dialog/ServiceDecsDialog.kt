/*
 * Fills the dialog_service_decs layout with the title and description of the KeeperServiceDetail
 * given at construction and closes the popup from the close icon, overriding the layout and
 * view-setup hooks of BasePopWindow.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.KeeperServiceDetail

class ServiceDecsDialog(activity: Activity, private val service: KeeperServiceDetail) :
    BasePopWindow(activity, 0.72f, -1f) {
    override fun getContentViewRes(): Int = R.layout.dialog_service_decs

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tvServiceName).text = service.serviceTitle
        rootView.findViewById<TextView>(R.id.tvServiceDecs).text = service.serviceDesc
        rootView.findViewById<ImageView>(R.id.btnClose).setOnClickListener { dismiss() }
    }
}
