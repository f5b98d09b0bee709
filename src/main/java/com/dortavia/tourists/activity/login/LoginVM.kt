/*
 * Backs the login screen: it sends SMS codes, logs in by phone or WeChat, binds a phone or WeChat
 * account, and runs a 60-second resend countdown. Each action goes through a lazily created
 * request object, and that object's liveData is exposed read-only so callers can observe the
 * result. getWXUserInfo, loginByWeChat, bindWeChat and bindPhone all read the openId field rather
 * than taking it as a parameter, so callers must set openId before calling them. saveToken writes
 * login tokens into the JYUser singleton.
 */
package com.dortavia.tourists.activity.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.LoginToken
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.request.BindPhoneRequest
import com.dortavia.tourists.repository.request.BindWeChatRequest
import com.dortavia.tourists.repository.request.LoginRequest
import com.dortavia.tourists.repository.request.MessageCodeRequest
import com.dortavia.tourists.repository.request.WeChatLoginRequest
import com.dortavia.tourists.repository.wx.InfoRequest
import com.dortavia.tourists.repository.wx.TokenRequest
import com.dortavia.tourists.repository.wx.WXUserInfo
import com.dortavia.tourists.repository.wx.WeChatToken
import com.dortavia.tourists.vm.BaseViewModel

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class LoginVM : BaseViewModel() {

    companion object {
        const val LOGIN_TYPE_WE_CHAT = "wechat"
    }

    /**
     * Holds the running countdown's subscription and is null once it ends, so a restart can cancel
     * the old one.
     */
    private var countdownDispose: Disposable? = null

    /**
     * Countdown length in seconds; take(count + 1) yields 61 ticks, from 60 down to 0.
     */
    private val count = 60L

    private val codeRequest: MessageCodeRequest by lazy {
        MessageCodeRequest()
    }

    private val loginRequest: LoginRequest by lazy {
        LoginRequest()
    }

    private val weChatLoginRequest: WeChatLoginRequest by lazy {
        WeChatLoginRequest()
    }

    private val bindPhoneRequest: BindPhoneRequest by lazy {
        BindPhoneRequest()
    }

    private val wxInfoRequest: InfoRequest by lazy {
        InfoRequest()
    }

    private val wxTokenRequest: TokenRequest by lazy {
        TokenRequest()
    }

    private val bindWeChatRequest: BindWeChatRequest by lazy {
        BindWeChatRequest()
    }

    private val countdownLiveData: MutableLiveData<Long> by lazy {
        MutableLiveData<Long>()
    }

    /**
     * bindPhone sends openType together with openId, while loginByWeChat always uses
     * LOGIN_TYPE_WE_CHAT instead.
     */
    var openType = ""
    var accessToken = ""
    var openId = ""
    /**
     * Set false while a countdown runs and restored on completion or error; nothing in this class
     * reads it.
     */
    var canSendMessageCode = true
    fun startCountdown() {
        // Disposing first stops an earlier timer, so two timers never post to the same LiveData.
        countdownDispose?.dispose()
        canSendMessageCode = false
        // Emits the remaining seconds from count down to 0, once per second
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count + 1)
            .subscribe(object : Observer<Long> {

                override fun onError(e: Throwable) {
                    canSendMessageCode = true
                    countdownDispose = null
                    // Posts 0 so observers leave the countdown state; onComplete needs no post
                    // because the last onNext already sent 0.
                    countdownLiveData.postValue(0)
                }

                override fun onSubscribe(d: Disposable) {
                    countdownDispose = d
                }

                override fun onNext(t: Long) {
                    // t runs 0 to 60, and the first tick comes at once, so observers see 60, 59,
                    // …, 0. postValue is used because interval emits on RxJava's computation
                    // scheduler rather than the main thread.
                    countdownLiveData.postValue(count  - t)
                }

                override fun onComplete() {
                    canSendMessageCode = true
                    countdownDispose = null
                }

            })
    }

    fun sendLoginMessageCode(phone: String) = codeRequest.sendCode(phone)

    fun login(phone: String, code: String) = loginRequest.login(phone, code)

    /**
     * Overwrites both stored tokens, so later requests use the tokens from this login.
     */
    fun saveToken(token: LoginToken) {
        JYUser.getInstance().refreshToken = token.refreshToken
        JYUser.getInstance().userToken = token.token
    }

    fun getWXToken(code: String) {
        wxTokenRequest.requestToken(code)
    }

    fun getWXUserInfo(wxToken: String) {
        wxInfoRequest.requestUserInfo(wxToken, openId)
    }

    fun loginByWeChat(avatar: String, nickName: String) {
        // Request body keys are fixed here; openId comes from the field, not from an argument.
        val map = mutableMapOf<String, String>()
        map["avatar"] = avatar
        map["nickName"] = nickName
        map["openId"] = openId
        map["openType"] = LOGIN_TYPE_WE_CHAT
        weChatLoginRequest.request(map)
    }

    fun bindWeChat(avatar: String, nickName: String) {
        // A missing user id is sent as an empty string instead of null.
        bindWeChatRequest.bindWeChat(avatar, nickName, JYUser.getInstance().userId ?: "", openId)
    }

    fun unbindWeChat(openId: String?) {
        bindWeChatRequest.unbindWeChat(openId)
    }

    fun bindPhone(phone: String, code: String) = bindPhoneRequest.bind(phone, code, openType, openId)

    val countDownLiveData: LiveData<Long>
        get() = countdownLiveData

    val sendCodeLiveData: LiveData<BaseResult<Any>>
        get() = codeRequest.liveData

    val loginLiveData: LiveData<BaseResult<LoginToken>>
        get() = loginRequest.liveData

    val weChatLoginLiveData: LiveData<BaseResult<LoginToken>>
        get() = weChatLoginRequest.liveData

    val bindPhoneLiveData: LiveData<BaseResult<LoginToken>>
        get() = bindPhoneRequest.liveData

    val wxTokenLiveData: LiveData<BaseResult<WeChatToken>>
        get() = wxTokenRequest.liveData

    val wxUserInfoLiveData: LiveData<BaseResult<WXUserInfo>>
        get() = wxInfoRequest.liveData

    val bindWeChatLiveData: LiveData<BaseResult<Any>>
        get() = bindWeChatRequest.liveData

    // The countdown stops when the view model goes away.
    override fun onCleared() {
        countdownDispose?.dispose()
    }
}
