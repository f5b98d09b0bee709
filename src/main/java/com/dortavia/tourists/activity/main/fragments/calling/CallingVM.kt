/*
 * Polls the status of a call order on a timer and sends cancel requests for it, exposing both
 * results as LiveData from the underlying requests. The timer's Disposable is shared state:
 * starting the timer disposes any running one, and cancelRefresh, onCleared or the end of the
 * sequence stops it. callOrderId must be set before startCallStatusRefreshTimer is called, or no
 * polling starts.
 */
package com.dortavia.tourists.activity.main.fragments.calling

import androidx.lifecycle.LiveData

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.CallStatus
import com.dortavia.tourists.repository.request.CallStatusRequest
import com.dortavia.tourists.repository.request.CancelCallRequest
import com.dortavia.tourists.vm.BaseViewModel

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class CallingVM : BaseViewModel() {

    private val callStatusRequest: CallStatusRequest by lazy {
        CallStatusRequest()
    }

    private val cancelCallRequest: CancelCallRequest by lazy {
        CancelCallRequest()
    }

    private var timerDisposable: Disposable? = null

    var callOrderId: String? = null

    fun startCallStatusRefreshTimer() {
        timerDisposable?.dispose()
        callOrderId.apply {
            if (isNullOrEmpty()) {
                return
            }
        }
        // The first poll comes after 3 s and then one every 6 s. take(100) ends the sequence after
        // 100 polls, the last at 3 + 99 × 6 = 597 s. Ticks are handled on the main thread.
        Observable.interval(3, 6, TimeUnit.SECONDS)
            .take(100)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    timerDisposable = d
                }
                override fun onNext(t: Long) {
                    // If the id becomes null while polling, the timer stops on the next tick.
                    callOrderId?.let {
                        callStatusRequest.refreshStatus(it)
                    } ?: kotlin.run {
                        cancelRefresh()
                    }
                }
                override fun onError(e: Throwable) {
                    timerDisposable = null
                }
                override fun onComplete() {
                    timerDisposable = null
                }
            })
    }

    /**
     * Returns true only when a cancel request was sent; with a null id nothing is sent and false
     * is returned.
     */
    fun cancelCall(): Boolean {
        return callOrderId?.let {
            cancelCallRequest.cancel(it)
            return true
        } ?: false
    }

    fun cancelRefresh() {
        timerDisposable?.dispose()
    }

    val callStatusLiveData: LiveData<BaseResult<CallStatus>>
        get() = callStatusRequest.liveData

    val cancelCallLiveData: LiveData<BaseResult<Any>>
        get() = cancelCallRequest.liveData

    // Polling stops when the view model goes away.
    override fun onCleared() = cancelRefresh()

}
