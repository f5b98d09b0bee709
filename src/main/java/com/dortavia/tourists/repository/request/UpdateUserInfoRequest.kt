/*
 * Updates user profile fields. Each method builds a string map that includes mType "1" and sends
 * it through updateUserInfo, with URL-parameter mode on.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

import java.util.HashMap

class UpdateUserInfoRequest : JYRequest<Any>() {

    /**
     * Returns true for the base class's isUrlParams hook, which all three update methods share.
     */
    override fun isUrlParams(): Boolean = true

    fun updatePhotoWall(photoUrls: String) {
        val map = HashMap<String, String>()
        // Each of the three methods adds mType "1" alongside its own fields.
        map["mType"] = "1"
        map["photoWall"] = photoUrls
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.updateUserInfo(map))
    }

    /**
     * Sends exactly one profile field plus mType. For example, updateField(NICKNAME, "Ann") sends
     * {mType=1, nickName=Ann}.
     */
    fun updateField(type: UpdateType, newValue: String) {
        val map = HashMap<String, String>()
        map["mType"] = "1"
        // Each UpdateType maps to one server key: AVATAR to headUrl, SEX to gender, SLOGAN to
        // autograph, and so on. A new enum constant needs a branch here.
        when(type) {
            UpdateType.AVATAR -> {
                map["headUrl"] = newValue
            }
            UpdateType.NICKNAME -> {
                map["nickName"] = newValue
            }
            UpdateType.BIRTHDAY -> {
                map["birth"] = newValue
            }
            UpdateType.SEX -> {
                map["gender"] = newValue

            }
            UpdateType.SLOGAN -> {
                map["autograph"] = newValue

            }
        }
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.updateUserInfo(map))
    }

    /**
     * All three address parts go in one call. Put order does not matter in a HashMap.
     */
    fun updateAddress(province: String, city: String, district: String) {
        val map = HashMap<String, String>()
        map["province"] = province
        map["city"] = city
        map["district"] = district
        map["mType"] = "1"
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.updateUserInfo(map))
    }

    enum class UpdateType {
        AVATAR, NICKNAME, BIRTHDAY, SEX, SLOGAN
    }
}
