/*
 * Holds the current user's info and tokens as a single process-wide instance. Each setter writes
 * the new value through to LocalRepo. On construction, the init block loads the saved values back
 * from LocalRepo.
 */
package com.dortavia.tourists.repository.local

import com.dortavia.tourists.repository.bean.UserInfo

class JYUser private constructor() {

    var userInfo: UserInfo? = null
        set(value) {
            field = value
            if (value != null) LocalRepo.saveUserInfo(value)
            else LocalRepo.removeUserInfo()
        }

    var userToken: String? = null
        set(value) {
            field = value
            LocalRepo.saveUserToken(value)
        }

    var refreshToken: String? = null
        set(value) {
            field = value
            LocalRepo.saveRefreshToken(value)
        }

    /**
     * These assignments go through the setters, so each loaded value is saved to LocalRepo again,
     * and a missing user info triggers removeUserInfo.
     */
    init {
        userInfo = LocalRepo.getUserInfo()
        userToken = LocalRepo.getUserToken()
        refreshToken = LocalRepo.getRefreshToken()
    }

    val userId: String? get() = userInfo?.id

    /**
     * Login state depends only on the access token being non-empty, not on userInfo.
     */
    fun isLogin(): Boolean = !userToken.isNullOrEmpty()

    companion object {

        // This is created eagerly when the companion is first accessed, which runs the init load.
        private var instance: JYUser = JYUser()

        private fun setInstance(user: JYUser) {
            instance = user
        }

        fun getInstance(): JYUser {
            return instance
        }
    }
}
