/*
 * Holds app-wide state and one-off events, such as location, WeChat results, toasts, page closing
 * and order changes, as LiveData that screens observe. init attaches permanent observers to the
 * request objects' LiveData, so it must run before updateUserInfo or updateUploadStatus, whose
 * results are stored only by those observers. The observers copy results into JYUser, LocalRepo
 * and isUploadLocation. Token expiry and logout both clear the stored credentials and signal
 * screens through pageFinishLiveData.
 */
package com.dortavia.tourists.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.model.LatLng
import com.autonavi.amap.mapcore.Inner_3dMap_location
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.CheckUploadLocationStatusRequest
import com.dortavia.tourists.repository.request.DictionaryRequest
import com.dortavia.tourists.repository.request.PCDRequest
import com.dortavia.tourists.repository.request.SubmitPushIdRequest
import com.dortavia.tourists.repository.request.UserInfoRequest
import com.dortavia.tourists.service.UploadLocationService
import com.syretro.httplib.livedata.UnPeekLiveData
import com.syretro.httplib.utils.LogUtils

class ApplicationViewModel : BaseViewModel() {

    companion object {
        /**
         * Posted to pageFinishLiveData by logout, while token expiry posts the server code
         * instead, so observers can tell the two apart.
         */
        @JvmField
        val CODE_LOGOUT = "logout"
    }

    /**
     * Set from the latest location by setLocationInfo; stays null until the first location
     * arrives.
     */
    var userLatLng: LatLng? = null

    private val dictionaryRequest by lazy {
        DictionaryRequest()
    }

    private val pcdRequest by lazy { PCDRequest() }

    private val statusRequest by lazy {
        CheckUploadLocationStatusRequest()
    }

    /**
     * Written only by the status observer in init and reset to false by logout.
     */
    var isUploadLocation = false
        private set

    private val mutableLocationLiveData = MutableLiveData<Inner_3dMap_location>()
    val locationLiveData: LiveData<Inner_3dMap_location>
        get() = mutableLocationLiveData

    val weChatLoginLiveData = UnPeekLiveData<String>()

    val weChatPayLiveData by lazy {
        UnPeekLiveData<Int>()
    }

    private val mutableToastLiveData = MutableLiveData<String>()
    val toastLiveData: LiveData<String>
        get() = mutableToastLiveData

    val pageFinishLiveData = UnPeekLiveData<String>()

    val orderDeleteLiveData = UnPeekLiveData<String>()

    val orderStatusChangeLiveData = UnPeekLiveData<String>()

    fun onOrderDelete(orderId: String) {
        orderDeleteLiveData.value = orderId
    }

    fun onOrderStatusChange(orderId: String) {
        orderStatusChangeLiveData.value = orderId
    }


    private val userInfoRequest by lazy {
        UserInfoRequest()
    }

    private val pushIdRequest by lazy {
        SubmitPushIdRequest()
    }

    override fun init() {
        super.init()
        // observeForever has no lifecycle owner, so this and the other observers below stay
        // attached for the view model's lifetime; responses with null data leave the stored user
        // unchanged.
        userInfoRequest.liveData.observeForever() {
            val info = it.data
            if (info != null) {
                JYUser.getInstance().userInfo = info
            }
        }

        val dictionaryUpdateDate = LocalRepo.getDictionaryUpdateDate()
        // Each refreshes at most once a day (24*60*60*1000 = 86,400,000 ms), each with its own
        // date, so a failed one is tried again at the next start.
        if (System.currentTimeMillis() - dictionaryUpdateDate > 24 * 60 * 60 * 1000) {
            dictionaryRequest.liveData.observeForever {
                if (it != null) {
                    val dictionaries = it.data
                    if (dictionaries != null) {
                        LocalRepo.saveDictionary(dictionaries)
                        LocalRepo.saveDictionaryUpdateDate(System.currentTimeMillis())
                    }
                }
            }
            dictionaryRequest.getDictionary()
        }
        if (System.currentTimeMillis() - LocalRepo.getPCDUpdateDate() > 24 * 60 * 60 * 1000) {
            pcdRequest.liveData.observeForever {
                if (it != null) {
                    val pcd = it.data
                    if (pcd != null) {
                        LocalRepo.savePCD(pcd)
                        LocalRepo.savePCDUpdateDate(System.currentTimeMillis())
                    }
                }
            }
            pcdRequest.query()
        }

        // Only successful responses with data change the flag; failures keep the previous value.
        statusRequest.liveData.observeForever {
            if (it.isSuccessResult) {
                val data = it.data
                if (data != null) {
                    val flag = data.isFlag
                    LogUtils.getInstance().logUploadLocationFlag("upload flag ->$flag")
                    isUploadLocation = flag
                }
            }
        }
    }

    /**
     * Returns true only for TOKEN_EXP_CODE, after dropping token, refresh token and user info,
     * posting the code to pageFinishLiveData and the message as a toast; any other code returns
     * false and changes nothing, so the caller handles it.
     */
    fun handlerCommonError(error: BaseResult<*>): Boolean {
        when (error.code) {
            BaseResult.TOKEN_EXP_CODE -> {
                JYUser.getInstance().userToken = null
                JYUser.getInstance().refreshToken = null
                JYUser.getInstance().userInfo = null
                pageFinishLiveData.value = error.code
                mutableToastLiveData.value = error.msg
                return true
            }
            else -> return false
        }
    }

    /**
     * A positive errorRes is a string resource, formatted with errorArgs when there are any;
     * otherwise the server message is shown as is. setValue requires the main thread.
     */
    fun handlerHttpError(error: BaseResult<*>) {
        if (error.errorRes > 0) {
            val errorArgs = error.errorArgs
            if (errorArgs == null || errorArgs.isEmpty()) {
                mutableToastLiveData.setValue(
                    TouristsApplication.instance.getString(error.errorRes)
                )
            } else {
                mutableToastLiveData.setValue(
                    TouristsApplication.instance.getString(
                        error.errorRes,
                        *errorArgs
                    )
                )
            }
        } else {
            mutableToastLiveData.value = error.msg
        }

    }

    /**
     * userLatLng updates at once, while postValue hands the location to observers later on the
     * main thread, so this can be called from any thread.
     */
    fun setLocationInfo(location: Inner_3dMap_location) {
        userLatLng = LatLng(location.latitude, location.longitude)
        mutableLocationLiveData.postValue(location)
    }

    /**
     * Skipped when logged out; the response is stored into JYUser by the observer set up in init.
     */
    fun updateUserInfo() {
        if (JYUser.getInstance().isLogin()) {
            userInfoRequest.getUserInfo()
        }
    }

    /**
     * Wraps locally known info in a success result and posts it to the same LiveData that
     * userInfoLiveData exposes, so observers handle it like a server reply.
     */
    fun setUserInfo(info: UserInfo) {
        userInfoRequest.unPeekLiveData.postValue(
            BaseResult<UserInfo>().apply {
                code = BaseResult.SUCCESS_CODE
                data = info
            }
        )

    }

    val userInfoLiveData: UnPeekLiveData<BaseResult<UserInfo>>
        get() = userInfoRequest.unPeekLiveData

    fun registerPushId() {
        pushIdRequest.submitWithLocalRepo(true)
    }


    fun unRegisterPushId() {
        pushIdRequest.submitWithLocalRepo(false)
    }

    val submitPushIdLiveData: UnPeekLiveData<BaseResult<Any>>
        get() = pushIdRequest.unPeekLiveData

    /**
     * Skipped when logged out; the result updates isUploadLocation through the observer in init.
     */
    fun updateUploadStatus() {
        if (JYUser.getInstance().isLogin()) {
            statusRequest.checkUploadStatus()
        }
    }

    /**
     * Unlike token expiry it posts CODE_LOGOUT and shows no toast, and it also resets the upload
     * flag and stops the location upload service.
     */
    fun logout() {
        JYUser.getInstance().userInfo = null
        JYUser.getInstance().userToken = null
        JYUser.getInstance().refreshToken = null
        pageFinishLiveData.setValue(CODE_LOGOUT)
        isUploadLocation = false

        UploadLocationService.stopForUpload(TouristsApplication.instance)
    }

}
