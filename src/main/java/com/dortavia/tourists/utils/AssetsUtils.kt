/*
 * Copies named files from the APK assets into the AMap style directory on a new thread and reports
 * through LiveData when copying has ended. Files already present on disk are left untouched.
 */
package com.dortavia.tourists.utils

import android.content.res.AssetManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortavia.tourists.repository.net.AppConfig
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

object AssetsUtils {

    fun copyAmpStyleAppFile(assets: AssetManager, vararg fileNames:String): LiveData<Boolean> {
        return copyToPhone(assets, AppConfig.getAMapStylePath().absolutePath, fileNames)
    }

    private fun copyToPhone(assets: AssetManager, targetPath:String, names: Array<out String>):LiveData<Boolean>{
        val data = MutableLiveData<Boolean>()
        // With nothing to copy, the value is set at once through setValue, so this call must be
        // made on the main thread.
        if(names.isEmpty()){
            data.value = true
            return data
        }
        Observable.fromIterable(names.toList())
            .map {
            val destFile = File(targetPath, it)
            // Only existence is checked, so a file already on disk counts as copied whatever its
            // size.
            if(!destFile.exists()){
                // Names may include subfolders, and mkdirs creates them under the target path.
                destFile.parentFile.mkdirs()
                // The asset is read whole before the file is created, so a failed read leaves no
                // empty file that would later count as copied.
                val bytes = assets.open(it).use { input -> input.readBytes() }
                FileOutputStream(destFile).use { output -> output.write(bytes) }
            }
            true
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread()).subscribe(object:Observer<Boolean>{
                override fun onComplete() {
                    data.value = true
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Boolean) {
                }

                // A failure also yields true, so the value signals that copying ended, not that it
                // succeeded.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    data.postValue(true)
                }
            })
        return data
    }
}
