/*
 * Holds the phone-check requests and the resend countdown. It sends a code to the user's stored
 * phone and verifies an entered code, exposing each request's result as read-only LiveData.
 * startCountdown posts 60 down to 0, one value per second, into countDownLiveData.
 * countdownDispose tracks the running countdown so that only one runs at a time, and it is
 * disposed when the view model is cleared.
 */
package com.dortavia.tourists.activity.settings.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.request.MessageCodeRequest
import com.dortavia.tourists.repository.request.VerifyCurrentPhoneRequest
import com.dortavia.tourists.vm.BaseViewModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class PhoneCheckVM : BaseViewModel() {

    private val countdownLiveData: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    val countDownLiveData: LiveData<Long>
        get() = countdownLiveData
    private val codeRequest: MessageCodeRequest by lazy { MessageCodeRequest() }
    val sendCodeLiveData: LiveData<BaseResult<Any>>
        get() = codeRequest.getLiveData()
    private val verifyPhoneRequest: VerifyCurrentPhoneRequest by lazy { VerifyCurrentPhoneRequest() }
    val verifyCodeLiveData: LiveData<BaseResult<Any>>
        get() = verifyPhoneRequest.getLiveData()
    private var countdownDispose: Disposable? = null
    // Countdown length in seconds
    private val count: Long = 60

    fun sendPhoneMessage(): Boolean{
        // When no user info is loaded, sendCode receives null.
        return codeRequest.sendCode(JYUser.getInstance().userInfo?.phone)
    }

    fun verifyCode(code: String){
        verifyPhoneRequest.verify(code)
    }

    fun startCountdown() {
        // Disposing first stops an earlier countdown, so a resend never leaves two timers posting
        // at once.
        countdownDispose?.dispose()
        // interval emits 0, 1, 2 and so on, with the first tick at once. take(count + 1) keeps 61
        // ticks, 0 through 60, which onNext maps to 60 down to 0 over 60 seconds.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count + 1)
            .subscribe(object: Observer<Long> {
                override fun onComplete() {
                    countdownDispose = null
                }

                override fun onSubscribe(d: Disposable) {
                    countdownDispose = d
                }

                override fun onNext(t: Long) {
                    // postValue is used because interval ticks on RxJava's computation scheduler,
                    // not the main thread.
                    countdownLiveData.postValue(count - t)
                }

                override fun onError(e: Throwable) {
                    countdownDispose = null
                    // Posting 0 on error lets the activity re-enable the resend label.
                    countdownLiveData.postValue(0)
                }
            })
    }

    // The countdown stops when the view model goes away.
    override fun onCleared() {
        countdownDispose?.dispose()
    }
}
