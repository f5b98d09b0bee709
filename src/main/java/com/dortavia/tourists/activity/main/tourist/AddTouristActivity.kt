/*
 * A form that adds a tourist, or edits one when opened with an Info extra. With an extra, the
 * fields are prefilled and that info's id goes into the save. Without one, the id is null. Name
 * and ID card are required, and the expiry date comes from a date picker. Submitting calls
 * TouristInfoVM. When the save succeeds, the observer shows a toast, sets RESULT_OK and finishes,
 * so the caller that used open() receives the result under its request code.
 */
package com.dortavia.tourists.activity.main.tourist

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.bean.TouristInfo
import com.dortavia.tourists.ui.dialog.DatePickerDialog

class AddTouristActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(activity: Activity, info: TouristInfo.Info?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, AddTouristActivity::class.java).putExtra("info", info),
                requestCode
            )
        }
    }

    private val touristVM: TouristInfoVM by lazy {
        getActivityScopeViewModel(TouristInfoVM::class.java)
    }

    /**
     * This is read once from the launching intent. It is null when no info was passed.
     */
    private val info: TouristInfo.Info? by lazy {
        intent.getParcelableExtra("info")
    }

    override fun getContentViewRes(): Int = R.layout.activity_add_tourist

    private val dateTimePicker: DatePickerDialog by lazy {
        DatePickerDialog(
            this,
            30,
            false,
            true
        ) {
            // The picked date text goes straight into tvExpireDay. That label's text is what the
            // submit handler sends as the expiry date.
            findViewById<TextView>(R.id.tvExpireDay).text = it
        }
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.add_tourist)
        info?.let {
            findViewById<EditText>(R.id.etName).setText(it.name)
            findViewById<EditText>(R.id.etPhone).setText(it.phone)
            findViewById<EditText>(R.id.etIdCard).setText(it.idCard)
            findViewById<TextView>(R.id.tvExpireDay).text = it.validDateEnd
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tvExpireDay).setOnClickListener {
            dateTimePicker.show(it, Gravity.BOTTOM)
        }
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // Empty required fields show that field's hint as the message and stop the submit.
            // Phone and expiry date are not checked.
            if (findViewById<EditText>(R.id.etName).text.isNullOrEmpty()) {
                showToast(findViewById<EditText>(R.id.etName).hint.toString())
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.etIdCard).text.isNullOrEmpty()) {
                showToast(findViewById<EditText>(R.id.etIdCard).hint.toString())
                return@setOnClickListener
            }
            // The keyboard is hidden and a progress dialog is shown before the request starts.
            hideSoftInput(it)
            showProgressDialog()
            // A null id here marks a new tourist. Otherwise the id of the info being edited is
            // sent.
            touristVM.saveTouristInfo(
                info?.id,
                findViewById<EditText>(R.id.etName).text.toString(),
                findViewById<EditText>(R.id.etPhone).text.toString(),
                findViewById<EditText>(R.id.etIdCard).text.toString(),
                findViewById<TextView>(R.id.tvExpireDay).text.toString()
            )
        }
    }

    override fun initObserver() {
        super.initObserver()
        // This block runs only on a successful save. The result carries no data, only RESULT_OK.
        observerHttpLiveData(touristVM.saveInfoLiveData, true) {
            showToast(R.string.tourist_info_success)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
