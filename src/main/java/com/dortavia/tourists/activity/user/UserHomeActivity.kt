/*
 * Shows the signed-in user's profile page and routes to related screens. initView first fills the
 * header from the cached JYUser info. Each onResume then asks applicationVM to refresh the user
 * info, and the observer registered in initObserver redraws the same views through initUserInfo
 * whenever userInfoLiveData emits. initListener wires each clickable item to an activity launch,
 * the customer-service dialog or finish. Because initUserInfo can run many times, it sets both the
 * shown and the hidden state of every optional view.
 */
package com.dortavia.tourists.activity.user

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.authentication.Authentication1stActivity
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.collect.CollectionActivity
import com.dortavia.tourists.activity.contact.list.EmergencyContactListActivity
import com.dortavia.tourists.activity.order.list.OrderListActivity
import com.dortavia.tourists.activity.settings.SettingsActivity
import com.dortavia.tourists.activity.user.info.UserInfoActivity
import com.dortavia.tourists.activity.voucher.VoucherActivity
import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.ui.dialog.ContactCustomDialog
import com.dortavia.tourists.ui.widget.TagGroup
import com.dortavia.tourists.utils.DictionaryUtils
import com.dortavia.tourists.utils.ImageLoadUtils

class UserHomeActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, UserHomeActivity::class.java))
        }
    }

    override fun getContentViewRes(): Int = R.layout.activity_user_home

    override fun getFitSystemWindows(): Boolean = false

    /**
     * Built on the first tap of the contact-service entry and reused on later taps. Its callback
     * dials the customer phone from DictionaryUtils only when that value is non-null and
     * non-empty; otherwise confirming does nothing.
     */
    private val customDialog: ContactCustomDialog by lazy {
        ContactCustomDialog(this) {
            val customerPhone = DictionaryUtils.getCustomerPhone()
            if (!customerPhone.isNullOrEmpty())
                callPhone(customerPhone)
        }
    }

    override fun initView() {
        super.initView()
        // Draws from the locally cached user so the page is not blank before the refresh arrives.
        // If the cache holds no user, the views keep their layout defaults until the observer
        // delivers data.
        JYUser.getInstance().userInfo?.let { initUserInfo(it) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this page, so changes made on the screens opened from here can
        // show up. The result comes back through userInfoLiveData rather than as a return value.
        applicationVM.updateUserInfo()
    }

    override fun initListener() {
        super.initListener()
        // 用户个人信息
        findViewById<ConstraintLayout>(R.id.groupUser).setOnClickListener { UserInfoActivity.open(this) }
        // 认证界面
        findViewById<LinearLayout>(R.id.btnAuthorized).setOnClickListener {
            startActivity(Intent(this, Authentication1stActivity::class.java))
        }
        // 紧急联系人
        findViewById<TextView>(R.id.btnEmergencyContactPerson).setOnClickListener {
            EmergencyContactListActivity.open(this)
        }
        // 我的收藏
        findViewById<TextView>(R.id.btnCollection).setOnClickListener {
            CollectionActivity.open(this)
        }
        // 我的优惠卷
        findViewById<TextView>(R.id.btnVoucher).setOnClickListener {
            VoucherActivity.open(this)
        }
        // 联系客服
        findViewById<TextView>(R.id.btnContractService).setOnClickListener {
            customDialog.show(it, Gravity.CENTER)
        }
        // 设置界面
        findViewById<LinearLayout>(R.id.btnSettings).setOnClickListener {
            SettingsActivity.open(this)
        }
        // 成为保镖
        findViewById<TextView>(R.id.btnBeHouseKeeper).setOnClickListener {
            DownloadKeeperAppActivity.open(this)
        }
        // 服务 -- 全部
        findViewById<TextView>(R.id.btnServiceAll).setOnClickListener {
            // The integer selects the order list filter: 0 all, 1 waiting to start, 2 in service,
            // 3 awaiting review and 4 refused, matching the comment above each button. The buttons
            // are not declared in numeric order.
            OrderListActivity.open(this, 0)
        }
        // 服务 -- 服务中
        findViewById<TextView>(R.id.btnServiceDoing).setOnClickListener {
            OrderListActivity.open(this, 2)
        }
        // 服务 -- 待开始
        findViewById<TextView>(R.id.btnServiceNotStart).setOnClickListener {
            OrderListActivity.open(this, 1)
        }
        // 服务 -- 待评价
        findViewById<TextView>(R.id.btnSerComment).setOnClickListener {
            OrderListActivity.open(this, 3)
        }
        // 服务 -- 已拒绝
        findViewById<TextView>(R.id.btnServiceRefuse).setOnClickListener {
            OrderListActivity.open(this, 4)
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
    }

    /**
     * 用户信息初始化
     */
    private fun initUserInfo(userInfo: UserInfo) {
        // 用户昵称
        findViewById<TextView>(R.id.tvUserName).setText(userInfo.nickName)
        // 用户头像
        ImageLoadUtils.loadCircleCenterCropHttpUrl(this, userInfo.headUrl,
                findViewById(R.id.ivUserAvatar), R.mipmap.ic_avatar_default)
        // 用户id
        findViewById<TextView>(R.id.tvUserId).text = "ID:${userInfo.id}"

        // Male is checked before female, so it wins if both flags are set. For example, isMale
        // false, isFemale true and age "25" give the female string, a space, and user_age
        // formatted with "25".
        val sex = userInfo.isMale.let {
            when {
                it -> getString(R.string.male)
                userInfo.isFemale -> getString(R.string.female)
                else -> ""
            }
        }
        // A null or empty age gives "". A user with neither sex nor age therefore gets a single
        // space in tvSexAge.
        val age = userInfo.age.let {
            when {
                it.isNullOrEmpty() -> ""
                else -> getString(R.string.user_age, it)
            }
        }
        // 用户性别、年龄
        findViewById<TextView>(R.id.tvSexAge).text = "$sex $age"
        // 用户所在地区
        userInfo.province.let {
            // Only province decides visibility. INVISIBLE keeps the row's space in the layout,
            // unlike the slogan group below, which uses GONE and collapses.
            if (it.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvAddress).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tvAddress).visibility = View.VISIBLE
                // Parts are joined with no separator, and a null city or district becomes "". For
                // example, province "A", city null and district "C" shows "AC".
                findViewById<TextView>(R.id.tvAddress).text =
                        "${userInfo.province ?: ""}${userInfo.city ?: ""}${userInfo.district ?: ""}"
            }
        }
        // 标签
        findViewById<TagGroup>(R.id.flLabels).setTags(userInfo.tags)
        // 签名
        userInfo.autograph.let {
            // Hides the whole slogan group, not just the text, when there is no signature.
            if (it.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.groupSlogan).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.groupSlogan).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSlogan).text = userInfo.autograph
            }
        }
        // 认证
        findViewById<TextView>(R.id.tvAuthorizedStatus)
                .setText(if (userInfo.idCard.isNullOrEmpty())
                    R.string.user_not_authorized else R.string.user_has_authorized)
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(applicationVM.userInfoLiveData, false) {
            // Null emissions are skipped, leaving the previously drawn values on screen.
            it?.let { initUserInfo(it) }
        }
    }
}
