/*
 * Lets the user attach up to five pictures and a text description, then returns both to the screen
 * that opened it for a result. The add button asks the picker only for the free slots, and the
 * selected paths are appended to ReportPicAdapter. onPhotoNumChange hides the add button once five
 * items are listed, and the adapter calls it again after a removal. Confirm returns the list as
 * "pics" and the text as "decs" with RESULT_OK.
 */
package com.dortavia.tourists.activity.keeper.report

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity

class ReportDecsActivity : BaseActivity() {

    companion object {

        /**
         * Cap on attached pictures; the picker request size and the add-button visibility both
         * come from it.
         */
        private const val MAX_PIC_COUNT = 5

        @JvmStatic
        fun open(activity: Activity, requestCode : Int) {
            // The caller reads the "pics" and "decs" extras in its result handler for this
            // requestCode.
            activity.startActivityForResult(Intent(activity, ReportDecsActivity::class.java), requestCode)
        }

    }

    private val adapter: ReportPicAdapter by lazy {
        ReportPicAdapter(this) {
            onPhotoNumChange()
        }
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.title_report_decs)
        findViewById<RecyclerView>(R.id.rvReport).adapter = adapter
        findViewById<RecyclerView>(R.id.rvReport).layoutManager = LinearLayoutManager(this)
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.btnAddPhoto).setOnClickListener {
            // Asks only for the free slots: with three pictures listed, the picker gets 5 - 3 = 2.
            showPhotoPicker(MAX_PIC_COUNT - adapter.itemCount)
        }
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            val intent=Intent()
            // Copies the adapter's list into the ArrayList type that putStringArrayListExtra
            // requires.
            intent.putStringArrayListExtra("pics",ArrayList(adapter.entities))
            intent.putExtra("decs",findViewById<EditText>(R.id.etDecs).text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onPhotoSelect(photos: List<String>?) {
        super.onPhotoSelect(photos)
        adapter.addEntities(photos)
        onPhotoNumChange()
    }

    fun onPhotoNumChange() {
        // At five or more items the button is removed from layout; a removal that drops the count
        // to four shows it again.
        if (adapter.itemCount >= MAX_PIC_COUNT) {
            findViewById<TextView>(R.id.btnAddPhoto).visibility=View.GONE
        } else {
            findViewById<TextView>(R.id.btnAddPhoto).visibility=View.VISIBLE
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_report_decs
    }


}
