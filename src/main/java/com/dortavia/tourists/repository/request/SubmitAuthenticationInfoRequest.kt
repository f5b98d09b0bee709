/*
 * Submits identity verification data. The code, name and ID-card validity range come from
 * LocalRepo; only the image URL is passed in.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class SubmitAuthenticationInfoRequest : JYRequest<Any>() {
    /**
     * Inside with(LocalRepo), the unqualified getters below resolve to LocalRepo. The function
     * returns whatever doRequest returns.
     */
    fun submitWithLocalRepo(imgUrl: String) = with(LocalRepo) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.submitAuthenticationResult(getAuthenticationCode(), getAuthenticationName(), imgUrl, getIdCardExpireStart(), getIdCardExpireEnd()))
    }

    /**
     * Returns true for the base class's isUrlParams hook.
     */
    override fun isUrlParams(): Boolean = true

}
