/*
 * Holds an order picked for an action and a one-second tick counter exposed as read-only LiveData.
 * startTimer keeps the interval's Disposable, so repeated starts are skipped and onDestroy can
 * cancel it; clearing it there lets a later start run again.
 */
package com.dortavia.tourists.activity.order.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dortavia.tourists.repository.bean.Order
import com.dortavia.tourists.vm.BaseViewModel

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class OrderListActivityVM : BaseViewModel() {


    private val countdownMutableLiveData: MutableLiveData<Long> = MutableLiveData()
    private var disposable: Disposable? = null

    val countdownLiveData: LiveData<Long>
        get() = countdownMutableLiveData


    var operationOrder: Order? = null


    fun startTimer() {
        // A running timer is kept; only a missing or disposed one is restarted
        if (disposable?.isDisposed?.not() == true) return
        // Emits 0, 1, 2 and so on, the first at once and then one each second, so the value is
        // seconds since start; main-thread delivery lets onNext set the LiveData value directly.
        Observable
            .interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: Long) {
                    countdownMutableLiveData.value = t
                }

                // An error ends the stream quietly, and no further ticks are posted.
                override fun onError(e: Throwable) = Unit

                override fun onComplete() = Unit
            })
    }

    fun onDestroy() {
        disposable?.dispose()
        disposable = null
    }


}
