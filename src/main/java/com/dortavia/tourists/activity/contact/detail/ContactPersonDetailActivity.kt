/*
 * Lets the user add a new contact person or edit an existing one, depending on whether a
 * ContactPerson arrived in the intent. contactPerson, read in initView, decides the title, the
 * prefilled fields and the id sent on submit. Text watchers on both fields keep the submit button
 * enabled only while name and phone are non-empty. Submitting shows a progress dialog and sends
 * the request. The observer registered in initObserver handles a successful response by returning
 * RESULT_OK and closing.
 */
package com.dortavia.tourists.activity.contact.detail

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.bean.ContactPerson
import com.dortavia.tourists.repository.request.SubmitContactRequest
import kotlinx.android.synthetic.main.activity_contact_person.*
import kotlin.jvm.JvmStatic

class ContactPersonDetailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(activity: Activity, contactPerson: ContactPerson?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ContactPersonDetailActivity::class.java)
                    .putExtra("person", contactPerson),
                requestCode
            )
        }

        /**
         * Fragment variant, so the result reaches the fragment's onActivityResult instead of the
         * host activity's.
         */
        @JvmStatic
        fun open(fragment: Fragment, contactPerson: ContactPerson?, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), ContactPersonDetailActivity::class.java)
                    .putExtra("person", contactPerson),
                requestCode
            )
        }
    }

    /**
     * Created on first use; the observer and the submit click share this one instance, so the
     * observer sees the response to each submit.
     */
    private val submitContactRequest by lazy {
        SubmitContactRequest()
    }

    /**
     * Null means add mode; non-null means edit mode and supplies the contact's id.
     */
    private var contactPerson: ContactPerson? = null

    override fun getContentViewRes(): Int {
        return R.layout.activity_contact_person
    }

    override fun initView() {
        super.initView()
        contactPerson = intent.getParcelableExtra("person")
        contactPerson?.let {
            initTitle(R.string.title_edit_contact_person)
            etName.setText(it.name)
            etPhone.setText(it.phone)
            // Edit mode enables submit right away instead of waiting for onInputChange.
            btnSubmit.isEnabled = true
        } ?: initTitle(R.string.title_add_contact_person)
    }

    override fun initListener() {
        super.initListener()
        etName.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                onInputChange()
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        etPhone.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                onInputChange()
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        btnSubmit.setOnClickListener {
            showProgressDialog()
            // The id is null in add mode and the existing contact's id in edit mode; both fields
            // are sent exactly as typed, without trimming.
            submitContactRequest.submit(
                contactPerson?.id,
                etName.text.toString(),
                etPhone.text.toString()
            )
        }

    }

    override fun initObserver() {
        super.initObserver()

        // On success it shows a toast, sets RESULT_OK for the caller that used open with a request
        // code, then closes.
        observerHttpLiveData(submitContactRequest.liveData, true) {
            showToast(R.string.save_success)
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    private fun onInputChange() {
        // A plain length check: name "Ann" with an empty phone disables the button, while a phone
        // of a single space counts as filled.
        btnSubmit.isEnabled = etName.text.isNotEmpty() && etPhone.text.isNotEmpty()
    }

}
