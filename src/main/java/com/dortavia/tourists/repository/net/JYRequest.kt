/*
 * Base for the app's requests on the library's BaseRequest. It points every request at AppConfig's
 * service host, attaches the stored user token as the Authorization header, and hands responses to
 * a JYSubscriber. Failures become BaseResult objects that carry a code and a message, either
 * through createErrorResultToLiveData or posted straight to mLiveData by postErrorInfo.
 */
package com.dortavia.tourists.repository.net

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.local.JYUser
import com.syretro.httplib.request.BaseRequest
import com.syretro.httplib.subscriber.BaseSubscriber

import java.util.HashMap

abstract class JYRequest<T>: BaseRequest<BaseResult<T>,BaseResult<T>>() {

    private val needUserCode: Boolean = true

    override fun getBaseUrl(): String {
        return AppConfig.getServiceHost()
    }

    protected open fun getNeedUserCode(): Boolean {
        return needUserCode
    }

    override fun getSubscriber(requestKey: String): BaseSubscriber<BaseResult<T>> {
        return JYSubscriber(requestKey, mCallback)
    }

    //get header params, include user token
    override fun getRequestHeaderParams(): MutableMap<String, String>? {
        // Starts from the parent's headers, or a new map when that returns null, so the token is
        // added without dropping headers set elsewhere. An empty or missing token sends no
        // Authorization header.
        val headerParams = super.getRequestHeaderParams() ?: HashMap()
        val userToken = JYUser.getInstance().userToken
        if (!userToken.isNullOrEmpty()) {
            headerParams["Authorization"] = userToken
        }
        return headerParams
    }


    override fun getRequestBodyParams(): MutableMap<String, String>? {
        var params = super.getRequestBodyParams()
        if (!getNeedUserCode()) {
            return params
        }
        if (null == params) {
            params = HashMap()
        }
        return params
    }

    /**
     * request failed results.
     */
    override fun createErrorResultToLiveData(errorCode: String, msg: String): BaseResult<T> {
        val errorResult: BaseResult<T> = BaseResult()
        errorResult.code = errorCode
        errorResult.msg = msg
        return errorResult
    }


    protected fun postErrorInfo(resString: Int, vararg args: Any) {
        mLiveData.postValue(BaseResult(BaseResult.CUSTOM_ERROR_CODE, resString, *args))
    }

}
