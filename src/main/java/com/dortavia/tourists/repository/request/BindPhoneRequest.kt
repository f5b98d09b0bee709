/*
 * Checks a phone number and code locally, then sends them with openType and openId to bindPhone,
 * expecting a LoginToken in reply.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.LoginToken
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest
import com.dortavia.tourists.utils.StringUtil

class BindPhoneRequest : JYRequest<LoginToken>() {

    /**
     * 绑定手机号码
     */
    fun bind(phone: String, code: String, openType: String, openId: String): Boolean {
        // Checks run in order, so an invalid phone is reported before an empty code; only one
        // error is posted, and false means no request was sent.
        if (!StringUtil.isMobileNO(phone)) {
            postErrorInfo(R.string.login_phone_error)
            return false
        } else if (code.isEmpty()) {
            postErrorInfo(R.string.login_code_empty)
            return false
        }
        val requestKey = createRequestKey()
        doRequest(requestKey, createRetrofit(requestKey).create(HttpUrlService::class.java).bindPhone(phone, code, openType, openId))
        // true only says the request was started, not that the binding succeeded.
        return true
    }
}
