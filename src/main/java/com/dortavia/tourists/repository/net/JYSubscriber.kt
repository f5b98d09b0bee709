/*
 * Stamps each successful BaseResult with the request key it was created with before passing it to
 * the parent callback, and reports an expired token as an error with BaseResult.TOKEN_EXP_CODE.
 */
package com.dortavia.tourists.repository.net

import com.dortavia.tourists.repository.bean.BaseResult
import com.syretro.httplib.request.BaseRequest
import com.syretro.httplib.subscriber.BaseSubscriber

import retrofit2.Response

class JYSubscriber<T>(requestKey: String, callback: BaseRequest.Callback<T>): BaseSubscriber<T>(requestKey, callback) {
    override fun onSuccessCallback(result: T) {
        if (result != null && result is BaseResult<*>) {
            result.requestKey = mRequestKey
        }
        super.onSuccessCallback(result)
    }

    override fun onTokenExp(response: Response<*>) {
        onErrorCallback(BaseResult.TOKEN_EXP_CODE, "Token过期")
    }

}
