/*
 * Runs a 10-second ticker inside a started service. Each tick uploads the latest user position
 * held by the application-wide ApplicationViewModel, but only while that model's upload flag is
 * on. startForUpload and stopForUpload both send a start-service intent that differs only by
 * action, and onStartCommand routes that action. The disposable field is set when the ticker
 * subscribes, and it is the state that the start guard and the stop action both depend on.
 */
package com.dortavia.tourists.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.ViewModelProvider
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.repository.request.UploadLocationRequest
import com.dortavia.tourists.vm.ApplicationViewModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class UploadLocationService : Service() {


    private var disposable: Disposable? = null

    /**
     * The Application itself acts as the ViewModelStoreOwner, so this service gets the same
     * ApplicationViewModel instance as other code that uses the application's store.
     */
    private fun getApplicationVM(context: Context): ApplicationViewModel {
        val application = context.applicationContext as TouristsApplication
        return ViewModelProvider(application,ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(ApplicationViewModel::class.java)
    }

    private val applicationVM: ApplicationViewModel by lazy {
        getApplicationVM(this)
    }
    private val uploadRequest: UploadLocationRequest by lazy {
        UploadLocationRequest()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START_FOR_UPLOAD -> {
                startThreadForUploadLocation()
            }
            ACTION_STOP_FOR_UPLOAD -> {
                // This stops only the ticker; nothing here stops the service.
                disposable?.dispose()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return  null
    }

    private fun startThreadForUploadLocation() {
        // A live ticker blocks a second start, so repeated start intents don't stack uploads; once
        // the subscription is disposed, a new one can start.
        if (disposable != null && !disposable!!.isDisposed) return
        // The first tick fires at once and then every 10 seconds; t counts ticks from 0.
        Observable.interval( 0, 10, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<Long> {

                override fun onNext(t: Long) {
                    // Ticks 0, 30, 60 and so on refresh the upload status, which is every 300
                    // seconds, before this tick reads the flag.
                    if(t%30==0L) applicationVM.updateUploadStatus()
                    if(applicationVM.isUploadLocation){
                        uploadLocation()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposable =d
                }
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                }
            })
    }

    private fun uploadLocation(){
        // Nothing is sent while no position is known; the coordinates go out as plain strings.
        applicationVM.userLatLng?.let{
            uploadRequest.upload("${it.latitude}","${it.longitude}")
        }
    }


    override fun onDestroy() {
        // Clearing the field as well as disposing it means the start guard sees nothing running
        // after the service is destroyed.
        disposable?.dispose()
        disposable=null
        super.onDestroy()
    }

    companion object{
        private const val ACTION_START_FOR_UPLOAD = "action_start_for_upload"
        private const val ACTION_STOP_FOR_UPLOAD = "action_stop_for_upload"
        fun startForUpload(context: Context){
            context.startService(Intent(context,UploadLocationService::class.java).apply {
                action = ACTION_START_FOR_UPLOAD
            })
        }
        fun stopForUpload(context: Context){
            context.startService(Intent(context,UploadLocationService::class.java).apply {
                action = ACTION_STOP_FOR_UPLOAD
            })
        }
    }
}
