/*
 * Checks booking input against what the chosen keeper or service requires, then sends a pre-pay
 * order request whose result is parsed as PreOrder. create starts an order for a matched keeper,
 * and appendService adds a service and carries a main order id. Both run the same ordered checks:
 * the first one that fails posts its hint through postErrorInfo and returns false before any key
 * or network call. On success, each method creates one request key, passes that same key to
 * createRetrofit and doRequest, and returns true once the call is handed off.
 */
package com.dortavia.tourists.repository.request

import com.google.gson.Gson
import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.repository.bean.MatchKeeper
import com.dortavia.tourists.repository.bean.PreOrder
import com.dortavia.tourists.repository.bean.TouristInfo
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest
import okhttp3.MediaType
import okhttp3.RequestBody

class CreateOrderRequest : JYRequest<PreOrder>() {

    /**
     * 新建订单
     * @param keeper 管家信息
     * @param day 服务天数
     * @param person 人数
     * @param times 服务次数
     * @param touristIds 私家团游客身份证
     * @param serviceCount 服务人数
     * @param dateZone 私家租车服务时间
     */
    fun create(id: String?, keeper: MatchKeeper?, day: String, person: String, times: String, touristIds: List<TouristInfo.Info>?, serviceCount: String, dateZone: String?, ticketId: String?): Boolean {
        // Only id and keeper are required here; ticketId may be null and is forwarded unchanged.
        if (id.isNullOrEmpty() || keeper == null){
            postErrorInfo(R.string.error_params)
            return false
        }
        // Each field check fires only when the keeper flags that field as needed, so an empty day
        // is accepted for a keeper whose needInputTime is false.
        if (day.isEmpty() && keeper.needInputTime()){
            postErrorInfo(R.string.keeper_days_hint)
            return false
        }
        if (person.isEmpty() && keeper.needInputPersonForPrice()){
            postErrorInfo(R.string.keeper_tourist_num_hint)
            return false
        }
        if (times.isEmpty() && keeper.needInputTimes()){
            postErrorInfo(R.string.keeper_times_hint)
            return false
        }
        // touristIds counts as missing when it is null or an empty list. Past this check, a keeper
        // with the ID card flag always has at least one tourist.
        if (touristIds.isNullOrEmpty() && keeper.isServiceIdcardFlag()){
            postErrorInfo(R.string.keeper_tourist_info_hint)
            return false
        }
        if (serviceCount.isEmpty() && keeper.needInputServicePerson()){
            postErrorInfo(R.string.keeper_service_person_hint)
            return false
        }
        if (dateZone.isNullOrEmpty() && keeper.isServiceTimeFlag()){
            postErrorInfo(R.string.keeper_service_time_hint)
            return false
        }
        val key = createRequestKey()

        val service = createRetrofit(key).create(HttpUrlService::class.java)
        // Fields the keeper does not need are sent as null even if the caller filled them; for
        // example, day "3" with needInputTime false goes out as null. The tenth argument is null
        // because a new order has no main order id. The tourist list becomes a JSON body, and is
        // an empty JSON array when the ID card flag is off.
        doRequest(key, service.createPrePayOrder(
                id,
                keeper.keeperId,
                keeper.serviceId,
                if (keeper.needInputPersonForPrice()) person else null,
                if (keeper.needInputTime()) day else null,
                if (keeper.needInputTimes()) times else null,
                if (keeper.needInputServicePerson()) serviceCount else null,
                if (keeper.isServiceTimeFlag()) dateZone else null,
                ticketId,
                null,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(if (keeper.isServiceIdcardFlag()) touristIds else emptyList<TouristInfo.Info>()))
        ))
        return true
    }

    /**
     * 追加服务
     */
    fun appendService(orderServerId: String?, keeperId:String?, service: KeeperServiceDetail?, day: String, person: String, times: String, touristIds: List<TouristInfo.Info>?, serviceCount: String, dateZone: String?, ticketId: String?, mainOrderId: String?):Boolean {
        // Unlike create, orderServerId is not checked and may reach the request as null; only
        // keeperId and service are required.
        if (service == null || keeperId.isNullOrEmpty()){
            postErrorInfo(R.string.error_params)
            return false
        }
        if (day.isEmpty() && service.needInputTime()){
            postErrorInfo(R.string.keeper_days_hint)
            return false
        }
        if (person.isEmpty() && service.needInputPersonForPrice()){
            postErrorInfo(R.string.keeper_tourist_num_hint)
            return false
        }
        if (times.isEmpty() && service.needInputTimes()){
            postErrorInfo(R.string.keeper_times_hint)
            return false
        }
        if (touristIds.isNullOrEmpty() && service.isServiceIdcardFlag()){
            postErrorInfo(R.string.keeper_tourist_info_hint)
            return false
        }
        if (serviceCount.isEmpty() && service.needInputServicePerson()){
            postErrorInfo(R.string.keeper_service_person_hint)
            return false
        }
        if (dateZone.isNullOrEmpty() && service.isServiceTimeFlag()){
            postErrorInfo(R.string.keeper_service_time_hint)
            return false
        }
        val key = createRequestKey()

        val httpService = createRetrofit(key).create(HttpUrlService::class.java)
        // Same argument layout as create, but the service's own id and flags replace the keeper's,
        // and mainOrderId fills the slot that create leaves null.
        doRequest(key, httpService.createPrePayOrder(
                orderServerId,
                keeperId,
                service.id,
                if (service.needInputPersonForPrice()) person else null,
                if (service.needInputTime()) day else null,
                if (service.needInputTimes()) times else null,
                if (service.needInputServicePerson()) serviceCount else null,
                if (service.isServiceTimeFlag()) dateZone else null,
                ticketId,
                mainOrderId,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(if (service.isServiceIdcardFlag()) touristIds else emptyList<TouristInfo.Info>()))
        ))
        // true only means the checks passed and doRequest was called, not that the server accepted
        // the order.
        return true
    }


}
