/*
 * Screen listing emergency contacts with pull-to-refresh and no load-more. The detail screen opens
 * with request code 16, either empty from the add button or with the tapped contact. An OK result
 * from it comes back through onActivityResult and refreshes the list. Removing a row shows a
 * progress dialog and sends the remove request; the success toast and refresh come from the
 * observer set in initObserver.
 */
package com.dortavia.tourists.activity.contact.list

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseListActivity
import com.dortavia.tourists.activity.contact.detail.ContactPersonDetailActivity
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.repository.bean.ContactPerson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class EmergencyContactListActivity : BaseListActivity<ContactPerson, List<ContactPerson>>() {

    override fun getContentViewRes(): Int {
        return R.layout.activity_emergency_contact_list
    }

    /**
     * Backs the listVM override, so the base class and this screen work on the same instance.
     */
    private val contactListVM by lazy { ContactPersonListVM() }
    override val listVM: ContactPersonListVM
        get() = contactListVM

    override fun initView() {
        super.initView()
        initTitle(R.string.title_contact_person)
        initRecyclerView(
            findViewById<SmartRefreshLayout>(R.id.refreshLayout),
            findViewById<RecyclerView>(R.id.recyclerView),
            loadMoreEnable = false,
            decorator = null
        )
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(contactListVM.removeContactLiveData, true) {
            showToast(getString(R.string.success))
            // Reloads the list so that the removed contact no longer shows.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.btnAdd).setOnClickListener {
            // 16 is the request code used for the contact detail screen
            ContactPersonDetailActivity.open(
                this@EmergencyContactListActivity,
                null,
                16
            )
        }
    }

    override fun onRequestListInfo() {
        contactListVM.getContactList()
    }

    override fun onGetAdapter(): BaseAdapter<ContactPerson, *> {
        return ContactAdapter(
            this@EmergencyContactListActivity,
            {
                ContactPersonDetailActivity.open(
                    this@EmergencyContactListActivity,
                    it,
                    16
                )
            },
            {
                // Shown before the request is sent. The outcome arrives through
                // removeContactLiveData.
                showProgressDialog()
                contactListVM.removeContact(it.id)
            })
    }

    override fun afterNotifyAdapter(entities: List<ContactPerson>) {
        super.afterNotifyAdapter(entities)
        // The hint shows only when at least one contact exists. An empty result hides it.
        findViewById<TextView>(R.id.tvContactHint).visibility =
            if (entities.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only code 16 is handled here. For example, RESULT_CANCELED under 16 leaves the list
            // as it is, and every other code goes to the superclass.
            16 -> {
                if (resultCode == RESULT_OK) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, EmergencyContactListActivity::class.java))
        }
    }
}
