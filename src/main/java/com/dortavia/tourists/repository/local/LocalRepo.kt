/*
 * Keeps app state on the device in one MMKV store: login tokens, the user profile, cached
 * dictionary and province data with their update times, ID card fields, recent cities and one-off
 * flags. Every public method maps to one fixed key, except the red packet time, whose key is
 * joined with a user id. Writes go through save, which chooses the MMKV type and turns other
 * objects into Gson JSON. Reads go through typed getters and parse JSON where needed. If mmkv is
 * null, writes and removes do nothing and each getter falls back to its own default.
 */
package com.dortavia.tourists.repository.local

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.repository.bean.City
import com.dortavia.tourists.repository.bean.Province
import com.dortavia.tourists.repository.bean.UserInfo
import com.tencent.mmkv.MMKV

object LocalRepo {

    private const val KEY_USER_INFO = "key_user_info"
    private const val KEY_USER_TOKEN = "key_user_token"
    private const val KEY_REFRESH_TOKEN = "key_refresh_token"
    private const val KEY_PUSH_ID = "key_push_id" //推送id
    private const val KEY_DICTIONARY = "key_dictionary"
    private const val KEY_PCD = "key_pcd"
    private const val KEY_DICTIONARY_UPDATE_DATE = "key_dictionary_update_date1"
    private const val KEY_PCD_UPDATE_DATE = "key_pcd_update_date"
    private const val KEY_CLOSE_RED_PACKET = "key_close_red_packet"
    private const val KEY_PIC_LOCAL_PATH = "key_pic_local_path"
    private const val KEY_PIC_BACK_PATH = "key_pic_back_path"
    private const val KEY_ID_CARD_EXPIRE_START = "key_id_card_expire_start"
    private const val KEY_ID_CARD_EXPIRE_END = "key_id_card_expire_end"
    private const val KEY_AUTHENTICATION_NAME = "key_authentication_name"
    private const val KEY_AUTHENTICATION_CODE = "key_authentication_code"
    private const val KEY_CITY_HISTORY = "key_city_history"
    private const val KEY_CLEAR_LOG_TIMESTAMP = "key_clear_log_timestamp"
    private const val KEY_FIRST_START = "key_first_start"
    private const val KEY_KNOWN_VERSION = "key_known_version"

    private val gson = Gson()

    /**
     * Built on first use, so MMKV must be initialised before any method here runs; a null result
     * turns every call into a no-op read or write.
     */
    private val mmkv: MMKV? by lazy { MMKV.defaultMMKV() }

    /**
     * Short is stored widened to Int, so getInt can read it back, and Char is stored as a
     * one-character string. Any other type, such as UserInfo, is stored as Gson JSON text, so its
     * reader must parse it. A String is stored as-is, so callers that already hold JSON are not
     * encoded twice.
     */
    private fun save(key: String, value: Any?) {
        when (value) {
            is String, is Char -> mmkv?.encode(key, value.toString())
            is Long -> mmkv?.encode(key, value)
            is Int -> mmkv?.encode(key, value)
            is Boolean -> mmkv?.encode(key, value)
            is Float -> mmkv?.encode(key, value)
            is Double -> mmkv?.encode(key, value)
            is Short -> mmkv?.encode(key, value.toInt())
            else -> mmkv?.encode(key, gson.toJson(value))
        }
    }

    private fun getString(key: String): String? {
        return mmkv?.decodeString(key)
    }

    /**
     * The Boolean?, Int? and Long? getters return null only when mmkv is null, so public callers
     * add their own elvis fallback.
     */
    private fun getBool(key: String, defaultValue: Boolean = false): Boolean? {
        return mmkv?.decodeBool(key, defaultValue)
    }

    private fun getInt(key: String, defaultValue: Int = 0): Int? {
        return mmkv?.decodeInt(key, defaultValue)
    }

    private fun getLong(key: String, defaultValue: Long = 0L): Long? {
        return mmkv?.decodeLong(key, defaultValue)
    }

    private fun removeLocalData(key: String) {
        mmkv?.remove(key)
    }

    fun saveIsFirstStart(isFirstStart: Boolean) {
        save(KEY_FIRST_START, isFirstStart)
    }

    /**
     * Returns true until saveIsFirstStart(false) is called, because the missing key reads as the
     * given default of true.
     */
    fun isFirstStart(): Boolean {
        return getBool(KEY_FIRST_START, true) ?: true
    }

    /**
     * 保存已处理的版本
     */
    fun saveKnownVersion(code: Int) {
        save(KEY_KNOWN_VERSION, code)
    }

    /**
     * With nothing saved the known version reads as 1, not 0.
     */
    fun getKnownVersionCode(): Int {
        return getInt(KEY_KNOWN_VERSION, 1) ?: 1
    }

    /**
     * 保存用户关闭红包的时间戳，如果3天以内 就不展示红包弹窗了
     */
    fun saveUserCloseRedPacketTimeStamp(userId:String?) {
        // The key is the prefix plus the user id, so each user gets a separate timestamp; a null
        // id gives the key ending in "null".
        save(KEY_CLOSE_RED_PACKET+userId, System.currentTimeMillis())
    }

    /**
     * 判断是否展示红包弹窗
     */
    fun isShowRedPacket(userId:String?): Boolean {
        // The limit is 72 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in Int. Closed at
        // time T, the popup stays hidden at T + 2 days (172,800,000 is not greater) and shows
        // again after 3 days. A user who never closed it reads 0, so the difference is the current
        // time and the popup shows.
        val nowTime = System.currentTimeMillis()
        val close = getLong(KEY_CLOSE_RED_PACKET+userId)
        return (nowTime - (close
            ?: 0)) > (72 * 60 * 60 * 1000)//默认为0（第一次登陆app），或者大于3天，弹出

    }

    /**
     * 保存最近浏览的城市
     * @param cities 城市列表：list -》json
     */
    fun saveCityHistory(cities: List<City>?) {
        // An empty or null list removes the key, so getCityHistory then returns null rather than
        // an empty list.
        if (cities.isNullOrEmpty()) {
            removeLocalData(KEY_CITY_HISTORY)
        } else {
            val json = gson.toJson(cities)
            save(KEY_CITY_HISTORY, json)
        }
    }

    /**
     * 获取最近浏览的城市：json解析为list
     */
    fun getCityHistory(): List<City>? {
        val json = getString(KEY_CITY_HISTORY)
        if (json.isNullOrEmpty()) return null
        // The anonymous TypeToken keeps the generic List<City> type for Gson, which a plain class
        // literal would lose.
        return gson.fromJson(json, object : TypeToken<List<City>>() {}.type)
    }

    /**
     * 保存最后一次清理日志的时间
     */
    fun saveClearLogTimeStamp(timeStamp: Long) {
        save(KEY_CLEAR_LOG_TIMESTAMP, timeStamp)
    }

    /**
     * 获取最后一次清理日志的时间
     */
    fun getClearLogTimeStamp(): Long {
        return getLong(KEY_CLEAR_LOG_TIMESTAMP, 0) ?: 0
    }

    /**
     * Returns null both when no dictionary was ever saved and when mmkv is null.
     */
    fun getDictionary(): List<AppDictionary>? {
        val json = getString(KEY_DICTIONARY)
        return if (json.isNullOrEmpty()) null else {
            gson.fromJson(json, object : TypeToken<List<AppDictionary>>() {}.type)
        }
    }

    fun saveDictionary(appDictionary: List<AppDictionary>) {
        save(KEY_DICTIONARY, gson.toJson(appDictionary))
    }

    fun getPCDData(): List<Province>? {
        val json = getString(KEY_PCD)
        return if (json.isNullOrEmpty()) null else {
            gson.fromJson(json, object : TypeToken<List<Province>>() {}.type)
        }
    }

    fun savePCD(pcdList: List<Province>) {
        save(KEY_PCD, gson.toJson(pcdList))
    }


    /**
     * Reads 0 when no update date has been saved.
     */
    fun getDictionaryUpdateDate(): Long {
        return getLong(KEY_DICTIONARY_UPDATE_DATE) ?: 0
    }

    fun saveDictionaryUpdateDate(date: Long) {
        save(KEY_DICTIONARY_UPDATE_DATE, date)
    }

    fun getPCDUpdateDate(): Long {
        // 0 means the province data has never been saved.
        return getLong(KEY_PCD_UPDATE_DATE) ?: 0
    }

    fun savePCDUpdateDate(date: Long) {
        save(KEY_PCD_UPDATE_DATE, date)
    }

    fun savePushId(pushId: String?) {
        if (pushId.isNullOrEmpty()) {
            removeLocalData(KEY_PUSH_ID)
        } else {
            save(KEY_PUSH_ID, pushId)
        }
    }


    fun getPushId(): String? {
        return getString(KEY_PUSH_ID)
    }

    /**
     * For this path and the ID card, name and code fields below, an empty value removes the key,
     * and the matching getter then returns "".
     */
    fun saveIdCardLocalPath(localPath: String?) {
        if (localPath.isNullOrEmpty()) removeLocalData(KEY_PIC_LOCAL_PATH) else save(
            KEY_PIC_LOCAL_PATH,
            localPath
        )
    }

    fun getIdCardLocalPath(): String {
        return getString(KEY_PIC_LOCAL_PATH) ?: ""
    }

    fun saveIdCardBackLocalPath(localPath: String?) {
        if (localPath.isNullOrEmpty()) removeLocalData(KEY_PIC_BACK_PATH) else
            save(KEY_PIC_BACK_PATH, localPath)
    }

    fun getIdCardBackLocalPath(): String {
        return getString(KEY_PIC_BACK_PATH) ?: ""
    }

    fun saveIdCardExpireStart(expire: String?) {
        if (expire.isNullOrEmpty()) removeLocalData(KEY_ID_CARD_EXPIRE_START) else
            save(KEY_ID_CARD_EXPIRE_START, expire)
    }

    fun getIdCardExpireStart(): String {
        return getString(KEY_ID_CARD_EXPIRE_START) ?: ""
    }

    fun saveIdCardExpireEnd(expire: String?) {
        if (expire.isNullOrEmpty()) removeLocalData(KEY_ID_CARD_EXPIRE_END) else
            save(KEY_ID_CARD_EXPIRE_END, expire)
    }

    fun getIdCardExpireEnd(): String {
        return getString(KEY_ID_CARD_EXPIRE_END) ?: ""
    }

    fun saveAuthenticationName(name: String?) {
        if (name.isNullOrEmpty()) removeLocalData(KEY_AUTHENTICATION_NAME)
        else save(KEY_AUTHENTICATION_NAME, name)
    }

    fun saveAuthenticationCode(code: String?) {
        if (code.isNullOrEmpty()) removeLocalData(KEY_AUTHENTICATION_CODE)
        else save(KEY_AUTHENTICATION_CODE, code)
    }

    fun getAuthenticationName(): String {
        return getString(KEY_AUTHENTICATION_NAME) ?: ""
    }

    fun getAuthenticationCode(): String {
        return getString(KEY_AUTHENTICATION_CODE) ?: ""
    }

    fun saveUserInfo(info: UserInfo) {
        save(KEY_USER_INFO, info)
    }

    fun removeUserInfo() {
        removeLocalData(KEY_USER_INFO)
    }

    /**
     * Parses the JSON text that save wrote for UserInfo; removeUserInfo makes this return null.
     */
    fun getUserInfo(): UserInfo? {
        val json = getString(KEY_USER_INFO)
        return if (json.isNullOrEmpty()) null else {
            gson.fromJson(json, UserInfo::class.java)
        }
    }

    /**
     * Unlike the ID card getters, the token getters return null, not "", when nothing is stored.
     */
    fun getUserToken(): String? {
        return getString(KEY_USER_TOKEN)
    }

    /**
     * A null or empty token removes the stored value, and the same holds for the refresh token
     * below.
     */
    fun saveUserToken(token: String?) {
        if (token.isNullOrEmpty()) {
            removeLocalData(KEY_USER_TOKEN)
        } else {
            save(KEY_USER_TOKEN, token)
        }
    }

    fun getRefreshToken(): String? {
        return getString(KEY_REFRESH_TOKEN)
    }

    fun saveRefreshToken(token: String?) {
        if (token.isNullOrEmpty()) {
            removeLocalData(KEY_REFRESH_TOKEN)
        } else {
            save(KEY_REFRESH_TOKEN, token)
        }
    }

}
