/*
 * Shows the current user's profile (banner photos, nickname, avatar, birthday, sex, address,
 * slogan and tags) and sends edits to the server. Views are filled from the cached JYUser data at
 * start, and again each time applicationVM.userInfoLiveData emits. Edits made here go through
 * UserInfoVM's update request. When a result arrives, applicationVM.updateUserInfo() reloads the
 * user, which redraws the screen or, if the save asked to finish, closes it. Banner photos,
 * nickname and tags are edited in separate activities.
 */
package com.dortavia.tourists.activity.user.info

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.user.info.tag.PersonalTagActivity
import com.dortavia.tourists.activity.user.nickname.ModifyNicknameActivity
import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest.UpdateType.AVATAR
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest.UpdateType.BIRTHDAY
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest.UpdateType.SEX
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest.UpdateType.SLOGAN
import com.dortavia.tourists.ui.dialog.DatePickerDialog
import com.dortavia.tourists.ui.dialog.PCDDialog
import com.dortavia.tourists.ui.widget.TagGroup
import com.dortavia.tourists.utils.CarouseViewPagerHelper
import com.dortavia.tourists.utils.ImageLoadUtils
import com.dortavia.tourists.utils.OssManager
import com.ym.ultraviewpager.UltraViewPager

class UserInfoActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    override fun getContentViewRes(): Int = R.layout.activity_user_info

    internal val infoVM: UserInfoVM by lazy {
        getActivityScopeViewModel(UserInfoVM::class.java)
    }

    /**
     * Built on first tap; the date picked in yyyy/MM/dd format is sent as the birthday value.
     */
    private val dayPicker: DatePickerDialog by lazy {
        DatePickerDialog(this, 100, dateFormat = "yyyy/MM/dd") {
            infoVM.updateInfo(BIRTHDAY, it)
        }
    }

    /**
     * Sends the address only when province, city and district are all non-empty; otherwise a hint
     * toast is shown and nothing is saved.
     */
    private val pcdDialog: PCDDialog by lazy {
        PCDDialog(activity = this, pcd = LocalRepo.getPCDData()) { province, city, district ->
            if (!province.isNullOrEmpty() && !city.isNullOrEmpty() && !district.isNullOrEmpty()) {
                infoVM.updateAddress(province, city, district)
            } else {
                showToast(R.string.select_pcd_hint)
            }
        }
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.title_user_info) { onBackPressed() }
        initUserInfo(JYUser.getInstance().userInfo)
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.btnBannerEdit).setOnClickListener {
            UserPhotoActivity.open(context = this)
        }
        findViewById<LinearLayout>(R.id.btnNickname).setOnClickListener {
            ModifyNicknameActivity.open(context = this)
        }
        findViewById<LinearLayout>(R.id.btnAvatar).setOnClickListener { showPhotoPicker(1) }
        findViewById<LinearLayout>(R.id.btnBirthday).setOnClickListener { dayPicker.show(it, Gravity.BOTTOM) }
        findViewById<LinearLayout>(R.id.btnLabels).setOnClickListener { PersonalTagActivity.open(context = this) }
        findViewById<LinearLayout>(R.id.btnAddress).setOnClickListener { pcdDialog.show(it, Gravity.BOTTOM) }
        // Tapping the sex that is already selected sends nothing; male is sent as "1" and female
        // as "2".
        findViewById<TextView>(R.id.btnMale).setOnClickListener {
            if (!it.isSelected) {
                infoVM.updateInfo(SEX, "1")
            }
        }
        findViewById<TextView>(R.id.btnFemale).setOnClickListener {
            if (!it.isSelected) {
                infoVM.updateInfo(SEX, "2")
            }
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Hides the progress dialog shown for avatar upload or slogan save. If the last updateInfo
        // call passed the finish flag, the reloaded data closes the screen instead of redrawing
        // it.
        applicationVM.userInfoLiveData.observeInActivity(this) {
            dismissProgressDialog()
            if (infoVM.isFinishAfterSaveInfo) finish() else initUserInfo(it.data)
        }
        // Each successful update reloads the shared user info, and that reload reaches the
        // observer above.
        observerHttpLiveData(infoVM.updateInfoLiveData, true, false) {
            applicationVM.updateUserInfo()
        }
    }

    /**
     * Null data leaves the views unchanged. Missing address parts become empty strings, so
     * province "A", city null and district "C" display as "AC".
     */
    private fun initUserInfo(data: UserInfo?) {
        data?.also {
            val vpUserBanner = findViewById<UltraViewPager>(R.id.vpUserBanner)
            CarouseViewPagerHelper.bindIndicatorAndViewPager(vpUserBanner, it.photoList?.toList())
            findViewById<TextView>(R.id.tvNickname).text = it.nickName
            findViewById<TextView>(R.id.tvBirthday).text = it.birth
            findViewById<TextView>(R.id.tvAddress).text =
                "${it.province ?: ""}${it.city ?: ""}${it.district ?: ""}"
            findViewById<TextView>(R.id.btnMale).isSelected = it.isMale()
            findViewById<TextView>(R.id.btnFemale).isSelected = it.isFemale()
            ImageLoadUtils.loadCircleCenterCropHttpUrl(
                context = this,
                url = it.headUrl,
                imageView = findViewById(R.id.ivUserAvatar),
                placeholder = R.mipmap.ic_avatar_default
            )
            findViewById<EditText>(R.id.etSlogan).setText(it.autograph)
            findViewById<TagGroup>(R.id.flLabels).setTags(labels = it.tags)
        }
    }

    override fun onPhotoSelect(paths: List<String>?) {
        // Only the first selected path is used, and an empty or null list does nothing.
        paths?.getOrNull(0)?.also { path ->
            showProgressDialog()
            observerHttpLiveData(OssManager.uploadImages(listOf(path)), true, false) { ossImages ->
                infoVM.updateInfo(AVATAR, (ossImages?.getOrNull(0) ?: ""))
                applicationVM.updateUserInfo()
            }
        }
    }

    override fun onBackPressed() {
        // A null cached slogan never equals the edit box text, even an empty one, so leaving with
        // no slogan still triggers a save.
        val oldValue = JYUser.getInstance().userInfo?.autograph
        val newValue = findViewById<EditText>(R.id.etSlogan).text.toString()
        if (oldValue == newValue) {
            super.onBackPressed()
        } else {
            // Save the edited slogan first; the user-info observer finishes the screen afterwards
            showProgressDialog()
            infoVM.updateInfo(SLOGAN, findViewById<EditText>(R.id.etSlogan).text.toString(), true)
        }
    }
}
