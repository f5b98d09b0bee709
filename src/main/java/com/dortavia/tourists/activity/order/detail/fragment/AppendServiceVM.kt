package com.dortavia.tourists.activity.order.detail.fragment

import com.dortavia.tourists.activity.main.fragments.select.KeeperSelectVM
import com.dortavia.tourists.repository.bean.KeeperServiceDetail

class AppendServiceVM:KeeperSelectVM(){
    var isRequestOrderServerId = false
    var orderServerId:String? = null

    fun getPriceByAppendService(orderId: String,
                                keeperId: String?,
                                service: KeeperServiceDetail?,
                                days: String,
                                counts: String,
                                times: String):Boolean{
        // service and keeperId are required; days, counts and times are required only when the
        // service uses them. On failure onInputError runs, no request goes out and false is
        // returned.
        if (service==null ||
            keeperId.isNullOrEmpty() ||
            (service.needInputTime() && days.isEmpty()) ||
            (service.needInputPersonForPrice() && counts.isEmpty()) ||
            (service.needInputTimes() && times.isEmpty())){
            onInputError()
            return false
        }

        // Fields the service does not use are sent as null, whatever text they hold. The returned
        // key replaces lastRequestPriceKey, so only the newest request's key is kept.
        lastRequestPriceKey = callPriceRequest.request(
            keeperId,
            this.orderServerId,
            service.id,
            if (service.needInputTime()) days else null,
            if (service.needInputPersonForPrice()) counts else null,
            if (service.needInputTimes()) times else null,
            voucherId,
            orderId
        )
        return true
    }

    fun appendServiceOrder(keeperId: String?,
                           service: KeeperServiceDetail?,
                           days: String,
                           counts: String,
                           times: String,
                           dateZone: String,
                           serviceCount: String,
                           mainOrderId:String):Boolean {
        if (orderServerId.isNullOrEmpty()){
            // no server id yet: request the price first, which yields one
            isRequestOrderServerId = true
            // Here true means only that a price request was sent. isRequestOrderServerId records
            // that it was started from this path; rejected input sends nothing and clears it.
            isRequestOrderServerId = getPriceByAppendService(mainOrderId, keeperId, service, days, counts, times)
            return isRequestOrderServerId
        }else{
           return orderRequest.appendService(
                this.orderServerId,
                keeperId,
                service,
                days,
                counts,
                times,
               touristInfoIds,
               serviceCount,
               if (service?.isServiceTimeFlag==true) dateZone else null,
               voucherId,
               mainOrderId
            )
        }
    }
}
