/*
 * Refreshes the login token and holds back the result until a splash delay has passed.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.LoginToken
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

class UpdateTokenRequest: JYRequest<LoginToken>() {
    fun updateToken(refreshToken: String?, splashTime: Long) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        // zipWith pairs the token response with one interval tick and keeps only the token. The
        // result therefore comes out at whichever is later, the response or the tick.
        doRequest(key,
                service.updateTokenByRefreshToken(refreshToken)
                        .zipWith(
                                Observable.interval(splashTime, 1, TimeUnit.SECONDS).take(1),
                                BiFunction { t1, _ ->  t1 }))
    }
}
