/*
 * Carries fragment navigation requests as LiveData: addFragment posts an integer type to
 * putLiveData and popFragment posts a PopType to popLiveData, for an observing activity to act on;
 * both use setValue, so call them on the main thread.
 */
package com.dortavia.tourists.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

open class BaseFragmentActivityVM : BaseViewModel() {
    enum class PopType {
        Main,
        MAIN_RELEASE
    }


    private val fragmentPutLiveData = MutableLiveData<Int>()

    val putLiveData: LiveData<Int>
        get() = fragmentPutLiveData

    private val fragmentPopLiveData = MutableLiveData<PopType>()

    val popLiveData: LiveData<PopType>
        get() = fragmentPopLiveData

    fun popFragment(type: PopType) {
        fragmentPopLiveData.value = type
    }

    fun addFragment(type: Int) {
        fragmentPutLiveData.value = type
    }


}
