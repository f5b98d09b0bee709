/*
 * Builds a JSON body for a service call and posts it through HttpUrlService.call, expecting a
 * CallResult. Service fields come from the optional KeeperService, the start point from the
 * address and coordinates, and the call type from isAppointCall.
 */
package com.dortavia.tourists.repository.request

import com.google.gson.Gson
import com.dortavia.tourists.repository.bean.CallResult
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

import okhttp3.MediaType
import okhttp3.RequestBody

class CallRequest : JYRequest<CallResult>() {

    fun call(isAppointCall: Boolean, service: KeeperService?, orderingTime: String?, address: String,
             lat: Double, lng: Double) {
        val jsonParams = hashMapOf<String, Any?>()
        // A null service still sends all five service fields, each as an empty string.
        jsonParams["serviceId"] = service?.serviceId ?: ""
        jsonParams["serviceType"] = service?.serviceType ?: ""
        jsonParams["serviceName"] = service?.serviceName ?: ""
        jsonParams["tagId"] = service?.tagId ?: ""

        jsonParams["tagName"] = service?.tagName ?: ""
        // orderType is 0 when isAppointCall is true and 1 otherwise; orderingTime is added only
        // for 0, and may itself be null.
        jsonParams["orderType"] = if (isAppointCall) 0 else 1
        if (isAppointCall) {
            jsonParams["orderingTime"] = orderingTime
        }
        jsonParams["startAddress"] = address
        // The keys startLantitude and startLongtitude go out spelled exactly as written, so
        // renaming them changes the JSON the server receives.
        jsonParams["startLantitude"] = lat
        jsonParams["startLongtitude"] = lng
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(jsonParams))

        val requestKey = createRequestKey()
        val retrofit = createRetrofit(requestKey)
        val call = retrofit.create(HttpUrlService::class.java).call(body)
        doRequest(requestKey, call)
    }
}
