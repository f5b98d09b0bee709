/*
 * Drives a login screen that signs users in either with a phone number and SMS code or through
 * WeChat authorization, and both paths are allowed only while the protocol checkbox is selected.
 * Click handlers pass input to LoginVM, and observers on LoginVM and applicationVM LiveData carry
 * each result to the next step. On the WeChat path, an auth code from applicationVM leads to
 * getWXToken, then getWXUserInfo, then loginByWeChat, and openId, accessToken and openType are
 * stored on the view model along the way. Both paths end in onGetUserToken, which saves the token
 * and requests user info. The user-info observer then opens either phone binding or the main
 * screen.
 */
package com.dortavia.tourists.activity.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.common.WebActivity
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.repository.bean.LoginToken
import com.dortavia.tourists.utils.DictionaryUtils
import com.dortavia.tourists.utils.StringUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*

/**
 *
 *   @desc 登录页面
 */
class LoginActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    /**
     * 登录接口的ViewModel
     */
    private val loginVM: LoginVM by lazy {
        getActivityScopeViewModel(LoginVM::class.java)
    }

    /**
     * 微信登录接口
     */
    private val wxapi: IWXAPI by lazy {
        // Created lazily, so the WeChat API object is built only when the WeChat button is first
        // clicked.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
    }

    override fun initListener() {
        super.initListener()
        btnClose.setOnClickListener {
            finish()
        }
        btnCode.setOnClickListener {
            val phone = et_phone.text.toString().trim()
            // sendLoginMessageCode reports whether a request was started, so the progress dialog
            // appears only when it returns true.
            if (loginVM.sendLoginMessageCode(phone)) showProgressDialog()
        }
        btnLogin.setOnClickListener {
            // The checkbox keeps its state in isSelected, which its own click listener flips, and
            // both login buttons read that flag.
            if (cbProtocol.isSelected) {
                val phone = et_phone.text.toString().trim()
                val code = et_code.text.toString().trim()
                if (loginVM.login(phone, code)) showProgressDialog()
            } else {
                showToast(R.string.protocol_agree_hint)
            }
        }
        cbProtocol.setOnClickListener {
            cbProtocol.isSelected = !cbProtocol.isSelected
        }
        btnWeChat.setOnClickListener {
            if (cbProtocol.isSelected) {
                // Without the WeChat app no auth request is sent, so the handler shows a toast and
                // returns early.
                if (!wxapi.isWXAppInstalled) {
                    showToast(R.string.not_install_we_chat)
                    return@setOnClickListener
                }
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_imusic_login"
                // The auth code does not come back here; it arrives later through
                // applicationVM.weChatLoginLiveData, which is observed in initObserver.
                wxapi.sendReq(req)
            } else {
                showToast(R.string.protocol_agree_hint)
            }
        }
        btnPrivateProtocol.setOnClickListener {
            // When the dictionary has no URL and returns null, the click does nothing.
            DictionaryUtils.getPrivateProtocol()?.let {
                WebActivity.open(this@LoginActivity, getString(R.string.private_protocol), it)
            }
        }
        btnUserProtocol.setOnClickListener {
            DictionaryUtils.getUserProtocol()?.let {
                WebActivity.open(this@LoginActivity, getString(R.string.user_protocol), it)
            }
        }

        // A phone change can alter both buttons, while a code change (next watcher) only affects
        // the login button.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onEnableMessageBtn()
                onEnableLoginBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onEnableLoginBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun initObserver() {
        super.initObserver()
        //验证码请求成功
        observerHttpLiveData(loginVM.sendCodeLiveData, true) {
            // Once the SMS is sent, the button stays disabled and the countdown values drive its
            // label.
            btnCode.isEnabled = false
            btnCode.setTextColor(ContextCompat.getColor(this, R.color.yellow_text))
            loginVM.startCountdown()
        }
        //倒计时更新
        loginVM.countDownLiveData.observe(this, {
            // At zero or below, sending is allowed again. onEnableMessageBtn then rechecks the
            // phone, so the button enabled just above can be disabled again if
            // StringUtil.isMobileNO rejects the current number.
            if (it <= 0) {
                btnCode.isEnabled = true
                btnCode.setText(R.string.login_code)
                loginVM.canSendMessageCode = true
                onEnableMessageBtn()
            } else {
                btnCode.isEnabled = false
                // A tick of 42 shows the label "42s".
                btnCode.text = "${it}s"
            }
        })
        //手机登录用户信息请求成功
        observerHttpLiveData(loginVM.loginLiveData, true, false) {
            // Phone login and WeChat login both hand their token to onGetUserToken.
            onGetUserToken(it)
        }
        //全局用户信息请求成功，代表登录成功了
        observerHttpLiveData(applicationVM.userInfoLiveData, true) {
            // A null user leaves this screen open and only shows a toast.
            if (null == it) {
                showToast(R.string.error_login_user_is_null)
            } else {
                if (it.phone.isNullOrEmpty()) {
                    //没有手机号，需要去绑定手机号
                    BindPhoneActivity.open(this, loginVM.openType, loginVM.openId)
                } else {
                    //绑定手机成功并且获取用户信息成功了则跳转到主界面
                    MainActivity.open(this)
                }
                // finish runs after either navigation, so this screen leaves the back stack once
                // login completes.
                finish()
            }
        }
        //微信UserCode回调
        applicationVM.weChatLoginLiveData.observeInActivity(this, {
            // A single progress dialog covers the token, user-info and login requests that follow.
            showProgressDialog()
            loginVM.getWXToken(it)
        })
        //微信Token回调
        observerHttpLiveData(loginVM.wxTokenLiveData, true, false) {
            if (null != it) {
                // openId and openType are kept so that BindPhoneActivity can be opened with them
                // later.
                loginVM.openId = it.openid
                loginVM.accessToken = it.access_token
                loginVM.openType = LoginVM.LOGIN_TYPE_WE_CHAT
                loginVM.getWXUserInfo(it.access_token)
            } else {
                // A null result at either WeChat step ends the chain by dismissing the dialog and
                // showing a toast.
                onWXInfoIsNull()
            }
        }
        //微信用户信息回调
        observerHttpLiveData(loginVM.wxUserInfoLiveData, true, false) {
            if (null != it) {
                loginVM.loginByWeChat(it.headimgurl, it.nickname)
            } else {
                onWXInfoIsNull()
            }
        }
        //微信登录接口回调
        observerHttpLiveData(loginVM.weChatLoginLiveData, true, false) {
            onGetUserToken(it)
        }
    }

    /**
     * 微信信息请求失败
     */
    private fun onWXInfoIsNull() {
        dismissProgressDialog()
        showToast(R.string.error_login_user_is_null)
    }

    /**
     * 登录成功后的回调，token为空则跳转到绑定手机页面
     */
    private fun onGetUserToken(loginToken: LoginToken?) {
        // A missing object or a null token opens phone binding without finishing this activity.
        if (null == loginToken || null == loginToken.token) {
            //登录失败，跳转到绑定手机界面
            BindPhoneActivity.open(this, loginVM.openType, loginVM.openId)
            return
        }
        // The token is saved before the push and user-info calls. The user-info result comes back
        // through the userInfoLiveData observer, which performs the final navigation.
        loginVM.saveToken(loginToken)
        //登录成功后的操作
        applicationVM.registerPushId()
        applicationVM.updateUserInfo()
    }

    /**
     * 是否可点击点击验证码
     */
    private fun onEnableMessageBtn() {
        val phone = et_phone.text.toString().trim()
        // canSendMessageCode is set back to true only when the countdown ends, so this check ties
        // button state to the countdown as well as to the phone number.
        if (TextUtils.isEmpty(phone) || !StringUtil.isMobileNO(phone) || !loginVM.canSendMessageCode) {
            btnCode.isEnabled = false
            btnCode.setTextColor(ContextCompat.getColor(this, R.color.white_30))
        } else {
            btnCode.isEnabled = true
            btnCode.setTextColor(ContextCompat.getColor(this, R.color.yellow_text))
        }
    }

    /**
     * 是否可以点击登录
     */
    private fun onEnableLoginBtn() {
        val phone = et_phone.text.toString().trim()
        val code = et_code.text.toString().trim()
        // The login button needs a valid phone and a non-empty code. The protocol checkbox is
        // checked only in the click handler, not here.
        if (phone.isNotEmpty() && StringUtil.isMobileNO(phone) && code.isNotEmpty()) {
            btnLogin.isEnabled = true
            btnLogin.setBackgroundResource(R.drawable.bg_btn_orange_1)
            btnLogin.setTextColor(Color.parseColor("#272828"))
        } else {
            btnLogin.isEnabled = false
            btnLogin.setBackgroundResource(R.drawable.white_80_24_solid)
            btnLogin.setTextColor(Color.parseColor("#80272828"))
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_login
    }

    override fun getFitSystemWindows(): Boolean {
        return false
    }
}
