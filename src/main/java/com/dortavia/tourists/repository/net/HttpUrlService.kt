/*
 * Declares the Retrofit HTTP endpoints as methods that return RxJava Observables, grouped by area:
 * address data, home search, calling nearby keepers, services and pricing, tickets, orders,
 * contacts, payment, profile and login. Every response except the geocoding one is wrapped in
 * BaseResult, whose success flag, data and request key HttpObserver reads. Most endpoints are POST
 * but carry their arguments as URL query parameters. Only the methods marked @FormUrlEncoded or
 * taking a @Body put data in the request body. Nullable arguments are left out of the request when
 * they are null, and Kotlin default arguments fill in fixed values for callers that omit them.
 */
package com.dortavia.tourists.repository.net

import com.dortavia.tourists.repository.bean.AliPayParams
import com.dortavia.tourists.repository.bean.AmapLocationBean
import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.CallResult
import com.dortavia.tourists.repository.bean.CallStatus
import com.dortavia.tourists.repository.bean.City
import com.dortavia.tourists.repository.bean.ContactPerson
import com.dortavia.tourists.repository.bean.JYCollection
import com.dortavia.tourists.repository.bean.KeeperComment
import com.dortavia.tourists.repository.bean.KeeperInfo
import com.dortavia.tourists.repository.bean.KeeperLocation
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.repository.bean.LoginToken
import com.dortavia.tourists.repository.bean.NearbyHouseKeeperResult
import com.dortavia.tourists.repository.bean.Order
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.repository.bean.OrderInfo
import com.dortavia.tourists.repository.bean.OrderPrice
import com.dortavia.tourists.repository.bean.OssBean
import com.dortavia.tourists.repository.bean.PreOrder
import com.dortavia.tourists.repository.bean.Province
import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.bean.TouristInfo
import com.dortavia.tourists.repository.bean.UploadLocationStatus
import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.bean.VersionInfo
import com.dortavia.tourists.repository.bean.WeChatPayParams

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface HttpUrlService {

    // config
    @POST("api/config/getOssConfig")
    fun getOss(): Observable<BaseResult<OssBean>>

    //================== 地址 =====================
    @POST("api/dist/getAllDistData")
    fun getPCDData(): Observable<BaseResult<List<Province>>>

    /**
     * Shares its path with getHotCityData but sends no isHot parameter at all, so the two calls
     * differ only in that one query key.
     */
    @POST("api/dist/getCityList")
    fun getCityData(): Observable<BaseResult<List<City>>>

    /**
     * The isHot default is filled in by Kotlin callers, not by Retrofit, so a caller that omits it
     * sends isHot=1 and a Java caller must pass the value itself.
     */
    @POST("api/dist/getCityList")
    fun getHotCityData(@Query("isHot") isHot: String = "1"): Observable<BaseResult<List<City>>>

    // ================ 首页 ===================
    @POST("api/visitor/common/versionUpdate")
    fun getVersion(@Query("version") version: Int): Observable<BaseResult<VersionInfo>>

    @POST("api/visitor/index/user/servingOrderlist")
    fun getServicingOrder(): Observable<BaseResult<List<OrderInfo>>>

    /**
     * The argument named online is sent under the key serviceType, and the two ints go out as
     * decimal text, e.g. limit=10&offset=20. The reply wraps its items in BaseListResult like the
     * other paged calls.
     */
    @POST("api/visitor/index/service/allServiceSearch")
    fun getAllService(@Query("serviceType") online: String,
                      @Query("limit") limit: Int,
                      @Query("offset") offset: Int): Observable<BaseResult<BaseListResult<KeeperService>>>

    /**
     * All four arguments are non-null strings, so each key is always present. Coordinates are sent
     * exactly as the caller formatted them, with no numeric conversion here.
     */
    @POST("api/visitor/index/service/hotServiceSearch")
    fun getHotService(@Query("cityName") cityName: String,
                      @Query("cityCode") cityCode: String,
                      @Query("serviceLatitude") serviceLatitude: String,
                      @Query("serviceLongitude") serviceLongitude: String): Observable<BaseResult<List<KeeperService>>>

    /**
     * The query keys are sent exactly as spelled in the annotations, including userLantitude and
     * userLongtitude, so only editing those strings changes the wire format; renaming the Kotlin
     * parameters does not.
     */
    @POST("api/visitor/index/service/keyWordSearch")
    fun searchService(@Query("cityCode") cityCode: String,
                  @Query("userLantitude") userLantitude: String,
                  @Query("userLongtitude") userLongtitude: String,
                  @Query("keyWord") keyWord: String): Observable<BaseResult<List<KeeperService>>>

    // ================ 呼叫 ===================

    @POST("api/visitor/index/call/getNearbyKeepers")
    fun getNearbyCallList(@Query("serviceLatitude") serviceLatitude: String,
                          @Query("serviceLongitude") serviceLongitude: String,
                          @Query("distance") distance: String = "5000"): Observable<BaseResult<NearbyHouseKeeperResult>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("api/visitor/index/submit")
    fun call(@Body body: RequestBody): Observable<BaseResult<CallResult>>

    /**
     * The Kotlin parameter id is sent under the key orderServerId, the same key that
     * calculatePrice and createPrePayOrder use.
     */
    @POST("api/visitor/index/call/getMatchingKeepers")
    fun refreshCallStatus(@Query("orderServerId") id: String): Observable<BaseResult<CallStatus>>

    @POST("api/visitor/index/queryCallingOrder")
    fun getCallingOrder(): Observable<BaseResult<CallResult>>

    @POST("api/visitor/index/cancel")
    fun cancelCall(@Query("id") id: String): Observable<BaseResult<Any>>

    // ================　服务　===================
    @POST("api/visitor/index/personList")
    fun queryTouristListInfo(): Observable<BaseResult<TouristInfo>>

    /**
     * All five values are non-null and therefore always sent. imageUrl is a string reference, not
     * an uploaded file, since nothing here is multipart.
     */
    @POST("api/visitor/index/idCardAttestation")
    fun submitAuthenticationResult(@Query("idCard") idCard: String,
                                   @Query("realName") realName: String,
                                   @Query("imageUrl") imageUrl: String,
                                   @Query("validDateStart") validDateStart: String,
                                   @Query("validDateEnd") validDateEnd: String): Observable<BaseResult<Any>>

    /**
     * Form-encoded, so the fields travel in the body. A null id, mid, phone or validDateEnd drops
     * that field; for example, passing id = null sends only mid, name, phone, idCard and
     * validDateEnd, where those are set.
     */
    @FormUrlEncoded
    @POST("api/visitor/index/updatePerson")
    fun addOrUpdateToursInfo(@Field("id") id: String?,
                     @Field("mid") mid: String?,
                     @Field("name") name: String,
                     @Field("phone") phone: String?,
                     @Field("idCard") idCard: String,
                     @Field("validDateEnd") validDateEnd: String?): Observable<BaseResult<Any>>

    /**
     * keeperId and serviceId are always sent; a null optional value leaves its key out.
     */
    @POST("api/visitor/index/calculationPrice")
    fun calculatePrice(@Query("keeperId") keeperId: String,
                       @Query("orderServerId") orderServerId: String?,
                       @Query("serviceId") serviceId: String,
                       @Query("serviceDayAndHours") serviceDayAndHours: String?,
                       @Query("peopleServedNumber") peopleServedNumber: String?,
                       @Query("serviceFrequency") serviceFrequency: String?,
                       @Query("ticketId") ticketId: String?,
                       @Query("orderId") orderId: String?): Observable<BaseResult<OrderPrice>>

    /**
     * The scalar arguments travel in the query string and only body goes in the JSON body.
     * Nullable ones are dropped when null, and the argument named chargeWays is sent under the key
     * peopleServedNumber, the same key calculatePrice uses.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("api/visitor/index/prePay")
    fun createPrePayOrder(@Query("orderServerId") orderServerId: String?,
                       @Query("keeperId") keeperId: String,
                       @Query("serviceId") serviceId: String,
                       @Query("peopleServedNumber") chargeWays: String?,
                       @Query("serviceDayAndHours") serviceDayAndHours: String?,
                       @Query("serviceFrequency") serviceFrequency: String?,
                       @Query("extendPeopleCount") extendPeopleCount: String?,
                       @Query("extendTime") extendTime: String?,
                       @Query("ticketId") ticketId: String?,
                       @Query("mainOrderId") mainOrderId: String?, @Body body: RequestBody): Observable<BaseResult<PreOrder>>

    // ================ 优惠券 ===================
    @POST("api/visitor/common/ticket/getNewMemberTicketStatus")
    fun getNewRedPacket(): Observable<BaseResult<RedPacket>>

    @POST("api/visitor/index/getFailTicket")
    fun getFailedTicket(): Observable<BaseResult<List<RedPacket.Ticket>>>

    @POST("api/visitor/index/listTickets")
    fun getTicketList(): Observable<BaseResult<List<RedPacket.Ticket>>>

    /**
     * The Kotlin parameter id is sent as ticketId, the key the price and pre-pay calls also use
     * for a chosen ticket.
     */
    @POST("api/visitor/index/gainTicket")
    fun receiveTicket(@Query("ticketId") id: String): Observable<BaseResult<Any>>

    @POST("api/butler/service/uploadLocation")
    fun uploadLocation(@Query("latitude") latitude: String,
                       @Query("longitude") longitude: String): Observable<BaseResult<Any>>

    @POST("api/visitor/member/feedBack")
    fun feedback(@Query("content") content: String,
                 @Query("mobile") mobile: String): Observable<BaseResult<Any>>

    /**
     * Paged like getAllService: limit and offset are sent as decimal text and the page comes back
     * as BaseListResult.
     */
    @POST("api/visitor/member/listCollect")
    fun getMyCollection(@Query("limit") limit: Int,
                        @Query("offset") offset: Int): Observable<BaseResult<BaseListResult<JYCollection>>>

    /**
     * The Kotlin parameter type is sent as operateType; which values mean collect or uncollect is
     * left to the caller.
     */
    @POST("api/visitor/member/updateCollect")
    fun collectKeeper(@Query("merchantId") merchantId: String,
                      @Query("operateType") type: String): Observable<BaseResult<Any>>

    @POST("api/visitor/order/listAllButerServices")
    fun getKeeperService(@Query("merchantId") merchantId: String): Observable<BaseResult<List<KeeperServiceDetail>>>

    /**
     * The Kotlin parameter id is sent under merchantId, matching getKeeperService and
     * reportKeeper.
     */
    @POST("api/visitor/order/listComment")
    fun getKeeperComment(@Query("merchantId") id: String,
                         @Query("limit") limit: Int,
                         @Query("offset") offset: Int): Observable<BaseResult<BaseListResult<KeeperComment>>>


    /**
     * Coordinates use the keys lantitude and longtitude here, which differ from the keys in
     * searchService. Both are nullable, so a caller without a location sends only merchantId.
     */
    @POST("api/visitor/order/buterDetail")
    fun getKeeperDetail(@Query("merchantId") id: String,
                        @Query("lantitude") latitude: String?,
                        @Query("longtitude") longitude: String?): Observable<BaseResult<KeeperInfo>>

    @POST("api/visitor/order/queryUploadLocationFlag")
    fun checkUploadLocationStatus(): Observable<BaseResult<UploadLocationStatus>>

    @POST("api/visitor/order/queryButerLocation")
    fun getKeeperLocation(@Query("orderId") orderId: String): Observable<BaseResult<KeeperLocation>>


    /**
     * Retrofit expands the array into one repeated key per element, e.g. images = ["a.jpg",
     * "b.jpg"] gives images=a.jpg&images=b.jpg. A null array or a null reportContent leaves its
     * key out.
     */
    @POST("api/visitor/member/reportMerchant")
    fun reportKeeper(@Query("merchantId") merchantId: String,
                     @Query("reportContent") reportContent: String?,
                     @Query("reportType") reportType: String,
                     @Query("images") images: Array<String>?): Observable<BaseResult<Any>>

    // ================ 订单 ===================
    @POST("api/visitor/order/list")
    fun getOrderList(@Query("status") status: String,
                     @Query("limit") limit: Int,
                     @Query("offset") offset: Int): Observable<BaseResult<BaseListResult<Order>>>

    @POST("api/visitor/order/detail")
    fun getOrderDetail(@Query("orderId") orderId: String): Observable<BaseResult<OrderDetail>>

    /**
     * cancelReasonId is left out of the URL when it is null.
     */
    @POST("api/visitor/order/cancelOrder")
    fun cancelOrder(@Query("orderId") orderId: String,
                    @Query("cancelReasonId") cancelReasonId: String?): Observable<BaseResult<Any>>

    @POST("api/visitor/order/del")
    fun deleteOrder(@Query("orderId") orderId: String): Observable<BaseResult<Any>>

    @POST("api/visitor/order/confirmComplete")
    fun orderComplete(@Query("orderId") orderId: String): Observable<BaseResult<Any>>

    /**
     * The comment text goes out as content and the Kotlin parameter tagId as quicklabel. All five
     * are required, so a comment with no tag still needs a string for tagId.
     */
    @POST("api/visitor/order/comment")
    fun submitComment(@Query("orderId") orderId: String,
                      @Query("buterScore") buterScore: String,
                      @Query("serviceScore") serviceScore: String,
                      @Query("content") comment: String,
                      @Query("quicklabel") tagId: String): Observable<BaseResult<Any>>

    /**
     * Both complaint fields are nullable, so a complaint may be sent with only orderId.
     */
    @POST("api/visitor/order/complain")
    fun submitComplain(@Query("orderId") orderId: String,
                       @Query("complainLabel") complainLabel: String?,
                       @Query("complainValue") complainValue: String?): Observable<BaseResult<Any>>

    // ================= 联系人 ===================
    @POST("api/visitor/order/queryEmergencyContact")
    fun getContactList(): Observable<BaseResult<List<ContactPerson>>>

    @POST("api/dictcode/listAll")
    fun getAppDictionary(): Observable<BaseResult<List<AppDictionary>>>

    /**
     * Form-encoded like addOrUpdateToursInfo; a null id omits that field, while name and phone are
     * always sent.
     */
    @FormUrlEncoded
    @POST("api/visitor/order/upadteEmergencyContact")
    fun submitContact(@Field("id") id: String?,
                      @Field("name") name: String,
                      @Field("phone") phone: String): Observable<BaseResult<Any>>

    @POST("api/visitor/order/deleteEmergencyContact")
    fun removeContact(@Query("id") id: String): Observable<BaseResult<Any>>

    /**
     * Both payment-parameter calls take the same orderId and differ only in path and result type.
     */
    @POST("api/visitor/index/alipay")
    fun getAliPayParams(@Query("orderId") orderId: String): Observable<BaseResult<AliPayParams>>

    @POST("api/visitor/index/weichatpay")
    fun getWeChatPayParams(@Query("orderId") orderId: String): Observable<BaseResult<WeChatPayParams>>

    /**
     * This is the only GET and the only method whose result is not wrapped in BaseResult, so it
     * cannot be observed through HttpObserver. The path is relative, so it resolves against the
     * Retrofit instance's base URL, and a caller that omits key sends the declared default.
     */
    @GET("v3/geocode/geo")
    fun getAmapGps(@Query("key") key: String = "YOUR_AMAP_KEY",
                   @Query("address")address: String): Observable<AmapLocationBean>

    // ================ 我的 ===================
    @POST("api/visitor/common/memberDetail")
    fun getUserData(): Observable<BaseResult<UserInfo>>

    /**
     * Each map entry becomes one query parameter, so the fields updated depend on the keys the
     * caller puts in. Retrofit rejects null keys or values, which Map<String, String> already
     * rules out.
     */
    @POST("api/visitorButler/updateMember")
    fun updateUserInfo(@QueryMap params: Map<String, String>): Observable<BaseResult<Any>>

    @POST("api/visitor/member/validateOldPhone")
    fun verifyCurrentPhone(@Query("validateCode") validateCode: String): Observable<BaseResult<Any>>

    @POST("api/visitor/member/rebindPhone")
    fun verifyNewPhone(@Query("newPhone") newPhone: String,
                       @Query("validateCode") validateCode: String): Observable<BaseResult<Any>>

    // ================ 通用接口 ===================
    @POST("api/visitor/common/generateCode")
    fun sendCode(@Query("phone") phone: String): Observable<BaseResult<Any>>

    /**
     * mType defaults to 1 for Kotlin callers, the same default that bindPhone uses.
     */
    @POST("api/visitor/common/loginBySmsCode")
    fun login(@Query("phone") phone: String,
              @Query("smsCode") smsCode: String,
              @Query("mType") mType: String = "1"): Observable<BaseResult<LoginToken>>

    /**
     * A null refreshToken drops the key, so the request then carries no refresh token at all.
     */
    @POST("api/visitor/common/refreshToken")
    fun updateTokenByRefreshToken(@Query("refreshToken") refreshToken: String?): Observable<BaseResult<LoginToken>>

    //bindPhone
    @POST("api/visitor/common/bindPhone")
    fun bindPhone(
        @Query("telephone") telephone: String,
        @Query("verifyCode") verifyCode: String,
        @Query("openType") openType: String,
        @Query("openId") openid: String,
        @Query("mType") mType: String = "1"): Observable<BaseResult<LoginToken>>

    //bindWechat
    @POST("api/visitor/common/bindOpenUserByToken")
    fun bindWeChat(
        @Query("avatar") avatar: String,
        @Query("nickName") nickName: String,
        @Query("MId") mId: String,
        @Query("openId") openid: String,
        @Query("openType") openType: String = "wechat"): Observable<BaseResult<Any>>

    /**
     * Takes its login fields as a query map, so the keys sent are whatever the caller builds,
     * unlike the fixed keys in bindPhone.
     */
    @POST("api/visitor/common/addOpenUser")
    fun loginByWeChat(@QueryMap params: Map<String, String>): Observable<BaseResult<LoginToken>>

    /**
     * The Kotlin parameter avatar is sent as openId and is nullable, so a null value sends only
     * openType.
     */
    @POST("api/visitor/common/unbindOpenUserByToken")
    fun unbindWeChat(
        @Query("openId") avatar: String?,
        @Query("openType") openType: String = "wechat"): Observable<BaseResult<Any>>

    @POST("api/visitor/common/updatePushId")
    fun submitPushId(@Query("pushId") pushId: String,
                     @Query("deviceType") deviceType: String = "android"): Observable<BaseResult<Any>>

    @POST("api/visitorButler/addMemberTag")
    fun addMemberTag(@Query("tagName") tagName: String): Observable<BaseResult<Any>>

    @POST("api/visitorButler/delMemberTag")
    fun delMemberTag(@Query("id") id: String): Observable<BaseResult<Any>>
}
