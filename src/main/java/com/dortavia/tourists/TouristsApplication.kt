/*
 * Keeps a single ApplicationViewModel for the whole process by acting as its own
 * ViewModelStoreOwner. onCreate stores the static instance, runs AppInitManager, then attaches the
 * toast observer before calling the view model's init, so toasts posted during init are already
 * observed.
 */
package com.dortavia.tourists

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.dortavia.tourists.utils.AppInitManager
import com.dortavia.tourists.utils.ToastUtils
import com.dortavia.tourists.vm.ApplicationViewModel

class TouristsApplication : Application(), ViewModelStoreOwner {
    /**
     * Lazily created; the view model is stored here and lives as long as the application.
     */
    private val mAppViewModelStore by lazy { ViewModelStore() }
    private val mApplicationVM by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this))
            .get(ApplicationViewModel::class.java)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppInitManager.init(this)
        // observeForever is used because the application has no lifecycle owner, and the observer
        // is never removed.
        mApplicationVM.toastLiveData.observeForever { ToastUtils.showShort(it) }
        mApplicationVM.init()
    }

    override fun getViewModelStore(): ViewModelStore {
        return mAppViewModelStore
    }

    companion object {
        /**
         * Assigned only in onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: TouristsApplication
            private set
    }
}
