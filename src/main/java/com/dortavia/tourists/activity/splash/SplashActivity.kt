/*
 * Decides what happens at launch and then leaves for the main screen. On a first start it shows
 * the protocol dialog. Accepting records that the app has started before, runs app initialisation
 * and opens the intro video. Returning from that video starts the same timer that later launches
 * start directly. startTimer either refreshes the stored login token or waits 2 seconds. Both
 * routes end in toMain, which opens the main screen, may push phone binding or log the user out,
 * and then closes the splash.
 */
package com.dortavia.tourists.activity.splash

import android.content.Intent

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.common.FirstVideoActivity
import com.dortavia.tourists.activity.login.BindPhoneActivity
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.UpdateTokenRequest
import com.dortavia.tourists.ui.dialog.ProtocolDialog
import com.dortavia.tourists.utils.AppInitManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    /**
     * The dialog reports the user's choice as a boolean. True continues the first-run setup. False
     * closes the splash without initialising anything, so the dialog appears again on the next
     * launch.
     */
    private val protocolDialog by lazy {
        ProtocolDialog(this) {
            if (it) {
                //不是第一次启动
                LocalRepo.saveIsFirstStart(false)
                AppInitManager.init(application)
                // Request code 16 is the value onActivityResult checks. Coming back from the video
                // is what starts the timer on a first run.
                FirstVideoActivity.open(this, 16)
            } else {
                finish()
            }
        }
    }

    override fun getContentViewRes() = R.layout.activity_splash

    override fun initView() {
        super.initView()

        // The saved first-start flag sends only the very first launch through the dialog. Every
        // later launch goes straight to the timer.
        if (LocalRepo.isFirstStart()) {
            protocolDialog.show()
        } else {
            startTimer()
        }
    }

    /*复活用户登录态*/
    private val tokenUpdateRequest by lazy { UpdateTokenRequest() }

    private var timerDisposable: Disposable? = null
    private fun startTimer() {
        // A logged-in user with a refresh token waits for the refresh result instead of the
        // 2-second delay. The early return keeps the timer from also firing, which would call
        // toMain a second time.
        if (JYUser.getInstance().isLogin()) {
            val refreshToken = JYUser.getInstance().refreshToken
            if (refreshToken != null) {
                observerHttpLiveData(tokenUpdateRequest.liveData, false, true, onSuccess = {
                    JYUser.getInstance().userToken = it?.token
                    JYUser.getInstance().refreshToken = it?.refreshToken
                    toMain()
                }, onError = {
                    // A failed refresh still leaves the splash; the error toast shows as usual.
                    toMain()
                    false
                })
                tokenUpdateRequest.updateToken(refreshToken, 2L)
                return
            }
        }
        // take(1) turns the interval into a single emission 2000 ms later, which makes it a
        // one-shot delay. Results come back on the main thread because toMain starts activities.
        timerDisposable = Observable.interval(2000, TimeUnit.MILLISECONDS)
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                toMain()
            }
    }

    private fun toMain() {
        MainActivity.open(this)

        //判断是否需要绑定手机号
        if (JYUser.getInstance().isLogin() && JYUser.getInstance().userInfo?.phone.isNullOrEmpty()) {
            // Uses the first linked account that has a non-empty openId. If no account has one,
            // the user is logged out, so a signed-in user with no phone is never left on the main
            // screen.
            val user = JYUser.getInstance().userInfo?.openUserList?.firstOrNull { !it.openId.isNullOrEmpty() }

            if (user != null) {
                BindPhoneActivity.open(this, user.openType, user.openId)
            } else {
                applicationVM.logout()
            }
        }
        // Finishing after starting the next screens means Back cannot return to the splash.
        finish()
    }

    override fun isTransparentStatusBar() = false

    // Leaving the splash before the timer fires cancels it, so it opens no main screen.
    override fun onDestroy() {
        timerDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * An expired session (3001) during the token refresh opens the main screen signed out instead
     * of closing the app.
     */
    override fun onPageFinishCommandFromLiveData(code: String?) {
        if (code == BaseResult.TOKEN_EXP_CODE) toMain() else super.onPageFinishCommandFromLiveData(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 16) {
            startTimer()
        }
    }
}
