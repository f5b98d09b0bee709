/*
 * Fetches a RedPacket through getNewRedPacket; the method and endpoint names differ, which matters
 * when tracing calls.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class RedPacketRequest : JYRequest<RedPacket>() {
    fun getRedPacketEnable(){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getNewRedPacket())
    }
}
