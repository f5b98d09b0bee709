/*
 * Gives the tourist list screen its request and takes personList out of each TouristInfo response,
 * returning null when the response is null.
 */
package com.dortavia.tourists.activity.main.tourist

import com.dortavia.tourists.repository.bean.TouristInfo
import com.dortavia.tourists.repository.request.TouristListRequest
import com.dortavia.tourists.vm.BaseListViewModel

class TouristListVM : BaseListViewModel<TouristInfo.Info, TouristInfo>() {

    // 游客信息列表
    override val listRequest = TouristListRequest()

    override fun convertResultToEntities(result: TouristInfo?): List<TouristInfo.Info>? {
        return result?.personList
    }
}
