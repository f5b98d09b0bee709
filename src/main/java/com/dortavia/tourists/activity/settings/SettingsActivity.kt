/*
 * Runs the settings screen: it shows the user's phone, the app version and the WeChat bind state,
 * opens related screens, and handles logout and WeChat bind or unbind. Binding is a chain: WeChat
 * sends back an auth code through applicationVM, then a token is fetched, then the WeChat profile,
 * then bindWeChat is called, and finally the user info is refreshed so initUserInfo redraws the
 * bind row. Logout first unregisters the push id and only calls logout when that request's
 * observer fires. bindVM holds openId, accessToken and openType between the token step and the
 * profile step.
 */
package com.dortavia.tourists.activity.settings

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.common.WebActivity
import com.dortavia.tourists.activity.feedback.FeedbackActivity
import com.dortavia.tourists.activity.login.LoginVM
import com.dortavia.tourists.activity.settings.phone.PhoneDisplayActivity
import com.dortavia.tourists.activity.user.info.UserInfoActivity
import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.bean.VersionInfo
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.ui.dialog.ConfirmDialog
import com.dortavia.tourists.utils.DictionaryUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class SettingsActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }

    private var versionInfo: VersionInfo? = null

    /**
     * Activity-scoped LoginVM, created on first access, that carries the WeChat token and profile
     * requests and the bind and unbind calls.
     */
    private val bindVM: LoginVM by lazy {
        getActivityScopeViewModel(LoginVM::class.java)
    }

    /**
     * Created lazily, so the WeChat API object is only built when the bind row is first tapped.
     */
    private val wxapi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_settings
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.user_settings)

        // Fills the screen from the cached user before any refresh arrives; a null user leaves the
        // layout defaults in place.
        initUserInfo(JYUser.getInstance().userInfo)

        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        // getVersion returns an empty string on failure, so the label then shows the format with
        // no version.
        tvVersion.text = getString(R.string.current_version, getVersion())
    }

    override fun initObserver() {
        super.initObserver()

        //上传推送id 清除操作
        observerHttpLiveData(applicationVM.submitPushIdLiveData, true) {
            // Reached only after the push id unregister request, started from the logout dialog,
            // has finished.
            applicationVM.logout()
        }

        // The auth code from WeChat arrives here and is exchanged for a token.
        applicationVM.weChatLoginLiveData.observeInActivity(this) {
            showProgressDialog()
            bindVM.getWXToken(it)
        }

        //获取微信token
        observerHttpLiveData(bindVM.wxTokenLiveData, true, false) {
            // A null token ends the chain: the dialog is dismissed and an error toast is shown.
            if (it == null) {
                onWXInfoIsNull()
                return@observerHttpLiveData
            }
            // These values are stored on the view model because bindWeChat is later passed only
            // the avatar and nickname.
            bindVM.apply {
                openId = it.openid
                accessToken = it.access_token
                openType = LoginVM.LOGIN_TYPE_WE_CHAT
                getWXUserInfo(it.access_token)
            }
        }

        //获取微信用户信息
        observerHttpLiveData(bindVM.wxUserInfoLiveData, true, false) {
            if (it == null) {
                onWXInfoIsNull()
                return@observerHttpLiveData
            }
            bindVM.apply {
                bindWeChat(it.headimgurl, it.nickname)
            }
        }

        //绑定微信
        observerHttpLiveData(bindVM.bindWeChatLiveData, true, false) {
            // Refreshing user info makes the observer below redraw the bind state.
            applicationVM.updateUserInfo()
        }

        //用户信息 更新操作
        observerHttpLiveData(applicationVM.userInfoLiveData, true) {
            initUserInfo(it)
        }
    }

    /**
     * The account counts as bound when any openUserList entry has a non-empty openId; a list with
     * one entry whose openId is "" shows as unbound.
     */
    private fun initUserInfo(userInfo: UserInfo?) {
        userInfo?.apply {
            findViewById<TextView>(R.id.tvPhone).text = phone

            val openUser = openUserList?.find {
                !it.openId.isNullOrEmpty()
            }

            if (openUser == null) {
                findViewById<ImageView>(R.id.ivThirdLogo).setImageResource(R.mipmap.ic_bind_wechat_unbind)
                findViewById<TextView>(R.id.tvBindStatus).setText(R.string.status_unbind)
                findViewById<TextView>(R.id.tvBind).setText(R.string.bind)
            } else {
                findViewById<ImageView>(R.id.ivThirdLogo).setImageResource(R.mipmap.ic_bind_wechat)
                findViewById<TextView>(R.id.tvBindStatus).setText(R.string.status_bind)
                findViewById<TextView>(R.id.tvBind).setText(R.string.unbind)
            }
        }

    }

    /**
     * Shared by the token step and the profile step, since a null result can occur at either one.
     */
    private fun onWXInfoIsNull() {
        dismissProgressDialog()
        showToast(R.string.error_login_user_is_null)
    }

    override fun initListener() {
        super.initListener()
        //个人中心
        findViewById<TextView>(R.id.btnUserCenter).setOnClickListener {
            UserInfoActivity.open(this)
        }

        //意见反馈
        findViewById<TextView>(R.id.btnFeedback).setOnClickListener {
            FeedbackActivity.open(this)
        }

        //绑定手机
        findViewById<LinearLayout>(R.id.btnBindPhone).setOnClickListener {
            PhoneDisplayActivity.open(this)
        }

        //隐私协议
        findViewById<TextView>(R.id.btnProtocol).setOnClickListener {
            // If no protocol URL is available, the click does nothing; inside apply, the URL is
            // the receiver and is passed as the page address.
            DictionaryUtils.getPrivateProtocol()?.apply {
                WebActivity.open(this@SettingsActivity, getString(R.string.private_protocol), this)
            }
        }

        //用户协议
        findViewById<TextView>(R.id.btnUserProtocol).setOnClickListener {
            DictionaryUtils.getUserProtocol()?.apply {
                WebActivity.open(this@SettingsActivity, getString(R.string.user_protocol), this)
            }
        }

        //退出登录
        findViewById<TextView>(R.id.btnLogout).setOnClickListener {
            // Logout only starts after confirmation, and the actual logout runs in the
            // submitPushIdLiveData observer.
            ConfirmDialog(this, getString(R.string.logout_tip), object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    showProgressDialog()
                    applicationVM.unRegisterPushId()
                }
            }, true).show(it)
        }

        //微信绑定 / 解绑
        findViewById<ConstraintLayout>(R.id.groupThird).setOnClickListener {
            // Reads the cached user at click time rather than what is currently displayed.
            val userInfo = JYUser.getInstance().userInfo
            val openUser = userInfo?.openUserList?.find {
                !it.openId.isNullOrEmpty()
            }
            // A null or empty list also makes openUser null, so an unbound account always goes
            // down the bind path.
            if (userInfo == null || userInfo.openUserList.isNullOrEmpty() || openUser == null) {
                if (!wxapi.isWXAppInstalled) {
                    showToast(R.string.not_install_we_chat)
                    return@setOnClickListener
                }
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_imusic_login"
                // The reply comes back through applicationVM.weChatLoginLiveData, not through a
                // return value.
                wxapi.sendReq(req)
                return@setOnClickListener
            }

            showProgressDialog()
            // Repeats the lookup and passes the first non-empty openId to the unbind call.
            bindVM.unbindWeChat(JYUser.getInstance().userInfo?.openUserList?.find {
                !it.openId.isNullOrEmpty()
            }?.openId)
        }
    }

    /**
     * Reads versionName from the PackageManager and falls back to "" on any null value or
     * exception.
     */
    private fun getVersion(): String {
        return try {
            packageManager?.let { pm ->
                pm.getPackageInfo(packageName, 0)?.let {
                    it.versionName
                } ?: ""
            } ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
