/*
 * Holds the state for binding a new phone: two request objects, whose LiveData carry the send-code
 * and bind results, and an Rx countdown that publishes the seconds left. The screen calls
 * startCountdown only after a code is sent. canSendMessageCode stays false from that call until
 * the countdown completes or fails. onCleared disposes any countdown still running.
 */
package com.dortavia.tourists.activity.settings.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.request.MessageCodeRequest
import com.dortavia.tourists.repository.request.VerifyNewPhoneRequest
import com.dortavia.tourists.vm.BaseViewModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class BindNewPhoneVM : BaseViewModel() {

    private var countdownDispose: Disposable? = null

    var canSendMessageCode: Boolean = true

    private val count: Long = 60   //倒计时60s
    private val codeRequest by lazy { MessageCodeRequest() }
    private val bindNewPhoneRequest by lazy { VerifyNewPhoneRequest() }
    private val countdownLiveData by lazy { MutableLiveData<Long>() }

    fun startCountdown() {
        canSendMessageCode = false
        // Cancels a running countdown so two timers never post to the same LiveData. Disposing
        // does not call onComplete, so the flag stays false for the new run.
        countdownDispose?.dispose()
        // interval emits 0 at once and then once a second. take(count + 1) keeps the 61 values
        // 0..60, so the screen sees 60, 59, … down to 0.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(count + 1).subscribe(object : Observer<Long> {
            override fun onComplete() {
                countdownDispose = null
                canSendMessageCode = true
            }

            override fun onSubscribe(d: Disposable) {
                countdownDispose = d
            }

            override fun onNext(t: Long) {
                // postValue is used because interval emits on RxJava's computation scheduler, not
                // the main thread. For example, t=15 posts 45.
                countdownLiveData.postValue(count - t)
            }

            override fun onError(e: Throwable) {
                canSendMessageCode = true
                countdownDispose = null
                // Posting 0 lets the screen reset its send button just as it would after a normal
                // finish.
                countdownLiveData.postValue(0)
            }

        })
    }

    /**
     * 发送 新手机号验证码
     */
    fun sendLoginMessageCode(phone: String): Boolean {
        return codeRequest.sendCode(phone)
    }

    /**
     * 绑定新手机号
     */
    fun bindNewPhone(phone: String, code: String) {
        bindNewPhoneRequest.verify(phone, code)
    }

    /**
     * 获取验证码倒计时liveData
     */
    fun getCountDownLiveData(): LiveData<Long> {
        return countdownLiveData
    }

    /**
     * 获取发送验证码到新手机号的liveData
     */
    fun getSendCodeLiveData(): LiveData<BaseResult<Any>> {
        return codeRequest.liveData
    }

    /**
     * 获取绑定新手机号操作结果回传liveData
     */
    fun getNewPhoneLiveData(): LiveData<BaseResult<Any>> {
        return bindNewPhoneRequest.liveData
    }

    // The countdown stops when the view model goes away.
    override fun onCleared() {
        countdownDispose?.dispose()
    }
}
