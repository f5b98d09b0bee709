/*
 * Base class for WeChat calls. It sends requests to the WeChat host and wraps each raw reply of
 * type T, or an error code and message, in the app's BaseResult, so callers always receive the
 * same shape.
 */
package com.dortavia.tourists.repository.wx

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.net.AppConfig
import com.syretro.httplib.request.BaseRequest
import com.syretro.httplib.subscriber.BaseSubscriber

open class WeChatRequest<T> : BaseRequest<T,BaseResult<T>>() {

    override fun getSubscriber(requestKey: String): BaseSubscriber<T> {
        return BaseSubscriber(requestKey, mCallback)
    }

    /**
     * A reply that reaches this method is treated as a success: the raw value becomes data and
     * code is set to SUCCESS_CODE, while msg is left unset.
     */
    override fun convertResultToLiveData(result: T): BaseResult<T> {
        val baseResult = BaseResult<T>()
        baseResult.data = result
        baseResult.code = BaseResult.SUCCESS_CODE
        return baseResult
    }

    override fun createErrorResultToLiveData(errorCode: String, msg: String): BaseResult<T> {
        val result = BaseResult<T>()
        result.code = errorCode
        result.msg = msg
        return result
    }

    override fun getBaseUrl(): String {
        return AppConfig.getWeChatHost()
    }
}
