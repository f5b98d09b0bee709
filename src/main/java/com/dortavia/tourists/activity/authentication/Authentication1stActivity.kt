/*
 * Collects photos of both sides of the ID card, the name, the ID number and the validity dates,
 * checks them, saves them to LocalRepo, then opens AuthenticationFinishActivity and closes itself.
 * Both photo views share one photo picker. isPickFront is set on each tap and decides which field
 * and view the returned path goes to. The two date texts are filled by pickers that are only
 * created when first tapped.
 */
package com.dortavia.tourists.activity.authentication

import android.view.Gravity
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.ui.dialog.DatePickerDialog
import com.dortavia.tourists.utils.ImageLoadUtils
import kotlinx.android.synthetic.main.activity_authentication_1st.*

/**
 * 实名认证第一步：身份证人像面、国徽面照片，姓名，身份证号和有效期。
 * 填写完整后存入 LocalRepo，由 AuthenticationFinishActivity 上传并提交。
 */
class Authentication1stActivity : BaseActivity() {

    // Which side the next picked photo belongs to: true for the front, false for the back.
    private var isPickFront = true
    // Stays null until a photo is picked, and onNext will not continue while either path is null
    // or empty.
    private var frontPath: String? = null
    private var backPath: String? = null

    private val expireStartPicker: DatePickerDialog by lazy {
        DatePickerDialog(this, 30) { tvExpireStart.text = it }
    }

    private val expireEndPicker: DatePickerDialog by lazy {
        DatePickerDialog(this, 30, false, true) { tvExpireEnd.text = it }
    }

    override fun getContentViewRes(): Int = R.layout.activity_authentication_1st

    override fun initView() {
        super.initView()
        initTitle(R.string.title_authentication)
    }

    override fun initListener() {
        super.initListener()
        ivIdCardFront.setOnClickListener {
            isPickFront = true
            showPhotoPicker(1)
        }
        ivIdCardBack.setOnClickListener {
            isPickFront = false
            showPhotoPicker(1)
        }
        tvExpireStart.setOnClickListener {
            hideSoftInput(it)
            expireStartPicker.show(it, Gravity.BOTTOM)
        }
        tvExpireEnd.setOnClickListener {
            hideSoftInput(it)
            expireEndPicker.show(it, Gravity.BOTTOM)
        }
        btnNext.setOnClickListener { onNext() }
    }

    override fun onPhotoSelect(paths: List<String>?) {
        // Only the first path is used. A null or empty list leaves both photos unchanged.
        val path = paths?.firstOrNull() ?: return
        if (isPickFront) {
            frontPath = path
            ImageLoadUtils.loadFile(this, path, ivIdCardFront)
        } else {
            backPath = path
            ImageLoadUtils.loadFile(this, path, ivIdCardBack)
        }
    }

    private fun onNext() {
        val name = etName.text.toString().trim()
        val code = etIdCard.text.toString().trim()
        val start = tvExpireStart.text.toString()
        val end = tvExpireEnd.text.toString()
        // The checks run in this order and only the first missing field is shown. For example,
        // with no back photo and an empty name, only the back-photo hint appears.
        val hint = when {
            frontPath.isNullOrEmpty() -> R.string.authentication_front_hint
            backPath.isNullOrEmpty() -> R.string.authentication_back_hint
            name.isEmpty() -> R.string.authentication_name_hint
            code.isEmpty() -> R.string.authentication_code_hint
            start.isEmpty() -> R.string.authentication_expire_start_hint
            end.isEmpty() -> R.string.authentication_expire_end_hint
            else -> null
        }
        if (hint != null) {
            showToast(hint)
            return
        }
        // Both paths are non-empty here, because any failed check above has already returned.
        LocalRepo.saveIdCardLocalPath(frontPath)
        LocalRepo.saveIdCardBackLocalPath(backPath)
        LocalRepo.saveAuthenticationName(name)
        LocalRepo.saveAuthenticationCode(code)
        LocalRepo.saveIdCardExpireStart(start)
        LocalRepo.saveIdCardExpireEnd(end)
        AuthenticationFinishActivity.open(this)
        // Finishing keeps this form out of the back stack, so going back from the finish step does
        // not reopen it.
        finish()
    }
}
