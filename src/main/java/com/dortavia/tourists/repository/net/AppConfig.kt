package com.dortavia.tourists.repository.net

import android.content.Context
import com.dortavia.tourists.R
import com.dortavia.tourists.TouristsApplication
import java.io.File

/**
 * Where the app talks to and keeps its files. The hosts are string settings in
 * res/values/config.xml (each ends with "/").
 */
object AppConfig {

    /**
     * Base URL of the app's server; must end with "/".
     */
    fun getServiceHost(): String = TouristsApplication.instance.getString(R.string.service_host)

    /**
     * Base URL of the map geocoding web service.
     */
    fun getAMapHost(): String = TouristsApplication.instance.getString(R.string.amap_host)

    /**
     * Base URL of the WeChat OAuth web API.
     */
    fun getWeChatHost(): String = TouristsApplication.instance.getString(R.string.wechat_host)

    /**
     * Cached pictures (wiped weekly by AppInitManager).
     */
    fun getPicCacheDir(context: Context): File = File(context.filesDir, "pic_cache")

    /**
     * Folder the map style files are copied to from assets.
     */
    fun getAMapStylePath(): File = File(TouristsApplication.instance.filesDir, "amap_style")
}
