/*
 * Sets up the app's services in a fixed order: MMKV storage first, then, unless LocalRepo reports
 * a first start, crash reporting, OSS, TH, logging and a weekly cache cleanup. Creating the object
 * also registers the default SmartRefreshLayout header and footer for the whole process.
 * clearCache deletes on an IO thread and records the cleanup time through LocalRepo only when the
 * stream completes.
 */
package com.dortavia.tourists.utils

import android.app.Application
import android.content.Context
import com.baidu.techain.ac.TH
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.net.AppConfig
import com.syretro.httplib.utils.LogUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

object AppInitManager {

    private var hasInit = false

    /**
     * Runs once, the first time the object is accessed, so the refresh defaults are in place
     * before the body of init executes.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }

    fun init(application: Application) {
        if (hasInit) return
        val context: Context = application

        //mmkv
        MMKV.initialize(context)

        // Everything below is skipped on a first start, and only MMKV has been initialised at that
        // point.
        if(LocalRepo.isFirstStart()) return //首次启动

        //bugly
        val strategy = CrashReport.UserStrategy(context)
        strategy.setAppChannel("JYTouristProduct")
        strategy.setAppVersion("1.0.0")
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false, strategy)

        //OSS
        OssManager.init()

        //百度 TH
        TH.init(context, "YOUR_TH_APP_KEY",
            "YOUR_TH_SECRET_KEY", 100028, 100019)
        TH.setAgreePolicy(context, true)

        //log日志放在固定目录里面
        val appLogDir = LogUtils.getInstance().init(context)
        //清理日志文件和转存的图片
        clearCache(appLogDir, AppConfig.getPicCacheDir(context))
    }

    /**
     * 清理缓存 一周清理一次
     */
    private fun clearCache(vararg files: File?) {
        var clearLogTimeStamp = LocalRepo.getClearLogTimeStamp()
        //距离上一次清理缓存相隔7天
        if (clearLogTimeStamp > 0 && System.currentTimeMillis() - clearLogTimeStamp < CLEAR_LOG_TIME) return
        // Paths that are null or don't exist are dropped; if none exist the stream completes at
        // once and the time is still saved.
        val collection = ArrayList<File>()
        files.forEach {
            if (it != null && it.exists())
                collection.add(it)
        }
        Observable.fromIterable(collection)
            .map {
                deleteFile(it)
                false
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<Boolean> {
                override fun onComplete() {
                    // This reads the captured variable, not its value at subscribe time.
                    // Completion is delivered through the main thread, normally after the
                    // assignment below has stored the current time. An error skips this save, so
                    // the cleanup is tried again on the next launch.
                    LocalRepo.saveClearLogTimeStamp(clearLogTimeStamp)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Boolean) {
                }

                override fun onError(e: Throwable) {
                }
            })
        clearLogTimeStamp = System.currentTimeMillis()
    }

    private fun deleteFile(file: File): Boolean {
        // Children are deleted first because File.delete fails on a non-empty directory, and the
        // given directory itself is removed last.
        if (file.isDirectory) file.listFiles()?.forEach { deleteFile(it) }
        return file.delete()
    }

    /**
     * Seven days in milliseconds: 604,800,000.
     */
    private const val CLEAR_LOG_TIME = 7 * 24 * 60 * 60 * 1000L
}
