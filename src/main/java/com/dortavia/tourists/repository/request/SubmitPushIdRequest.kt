/*
 * Registers or clears the device push id on the server. It reads the stored id from LocalRepo and
 * checks login state through JYUser before sending.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class SubmitPushIdRequest: JYRequest<Any>() {
    fun submitWithLocalRepo(isRegister: Boolean) {
        val id = LocalRepo.getPushId()
        if (isRegister) {
            // Registering needs both a logged-in user and a stored id. If either is missing,
            // nothing is sent and no request key is created.
            if (JYUser.getInstance().isLogin() && id != null) {
                updatePushId(id)
            }
        } else {
            // clear the push id on the server when unregistering
            updatePushId("")
        }
    }

    /**
     * Shared by both branches. Each call creates its own key and client.
     */
    private fun updatePushId(pushId: String) {

        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.submitPushId(pushId))
    }
}
