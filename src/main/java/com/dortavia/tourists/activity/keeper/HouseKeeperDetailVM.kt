/*
 * View model for a housekeeper detail screen that holds the keeper id and wraps five requests:
 * detail, services, comments, favourite toggle and report. Every request method reads keeperId, so
 * it must be set before any call. Results come back through the matching LiveData getters, which
 * return each request's own liveData. keeperDetail is stored here and read when the favourite
 * state is toggled.
 */
package com.dortavia.tourists.activity.keeper

import androidx.lifecycle.LiveData
import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.KeeperComment
import com.dortavia.tourists.repository.bean.KeeperInfo
import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.repository.request.CollectKeeperRequest
import com.dortavia.tourists.repository.request.KeeperCommentRequest
import com.dortavia.tourists.repository.request.KeeperDetailRequest
import com.dortavia.tourists.repository.request.KeeperServiceRequest
import com.dortavia.tourists.repository.request.ReportRequest
import com.dortavia.tourists.vm.BaseViewModel

class HouseKeeperDetailVM : BaseViewModel(){
    private val detailRequest = KeeperDetailRequest()
    private val keeperServiceRequest = KeeperServiceRequest()
    private val keeperCommentRequest = KeeperCommentRequest()
    private val collectRequest = CollectKeeperRequest()
    private val reportRequest = ReportRequest()
    var keeperId = ""
    var keeperDetail:KeeperInfo? = null
    fun requestDetail(lat: String?,lng:String?){
        detailRequest.getDetail(keeperId,lat,lng)
    }
    fun requestKeeperService(){
        keeperServiceRequest.getService(keeperId)
    }

    fun requestKeeperComment(){
        // The comment request always sends the fixed arguments 2 and 0 along with the keeper id.
        keeperCommentRequest.getComment(keeperId,2,0)
    }

    /**
     * Sends a request only when keeperDetail is set, asking for the opposite of its isCollect, so
     * true becomes false. It returns whether a request was sent, and keeperDetail itself is not
     * changed here.
     */
    fun keeperCollectStatusChange():Boolean{
        var suc = false
        keeperDetail?.let{
            suc = true
            collectRequest.collect(keeperId,!it.isCollect)
        }
        return suc
    }

    var reportDecs :String?=null
    var reportPics :List<String>?=null
    /**
     * The description comes from the reportDecs field rather than from a parameter, so that field
     * must be set before calling. The images come from imgUrls.
     */
    fun reportKeeper(dictionary:AppDictionary,imgUrls:List<String>?){
        reportRequest.report(keeperId,dictionary,reportDecs,imgUrls)
    }

    /**
     * Each access returns the request's liveData, so repeated reads give observers the same
     * object.
     */
    val detailLiveData: LiveData<BaseResult<KeeperInfo>> get() = detailRequest.liveData

    val commentLiveData: LiveData<BaseResult<BaseListResult<KeeperComment>>> get() = keeperCommentRequest.liveData
    val serviceLiveData: LiveData<BaseResult<List<KeeperServiceDetail>>> get() = keeperServiceRequest.liveData
    val collectLiveData: LiveData<BaseResult<Any>> get() = collectRequest.liveData
    val reportLiveData: LiveData<BaseResult<Any>> get() = reportRequest.liveData
}
