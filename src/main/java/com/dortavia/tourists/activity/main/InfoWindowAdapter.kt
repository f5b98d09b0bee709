/*
 * Builds the custom popup view that the AMap map shows for a marker, filling it from the
 * HouseKeeperService stored as that marker's object: avatar, name, served count, score and tag.
 */
package com.dortavia.tourists.activity.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.HouseKeeperService
import com.dortavia.tourists.utils.ImageLoadUtils
import kotlinx.android.synthetic.main.dialog_marker_info.view.*

class InfoWindowAdapter(private val context: Context) : AMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker?): View? {
        marker?.let {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_marker_info, null)
            // The cast throws if the marker carries any other object, so every marker shown
            // through this adapter must hold a HouseKeeperService.
            val houseKeeper = it.`object` as HouseKeeperService
            ImageLoadUtils.loadCircleCenterCropHttpUrl(context, houseKeeper.headUrl, view.ivAvatar, R.mipmap.ic_avatar_default)
            view.tvHouseKeeperName.text = houseKeeper.keeperName
            view.tvHouseKeeperTimes.text = context.getString(R.string.keeper_service_total, houseKeeper.servedCount)
            view.tvGrade.text = houseKeeper.score.toString()
            // The same score feeds both the numeric label and the rating bar's stars.
            view.rbKeeper.rating = houseKeeper.score
            view.tvServiceLabel.text = houseKeeper.tagName
            return view
        }

        // A null marker gets no custom window.
        return null
    }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }
}
