/*
 * Uploads local image files to Alibaba OSS and reports the resulting URLs through LiveData. init
 * must run first: it subscribes to the OSS-info request and fires it, and each successful response
 * rebuilds the client around a signer made from the returned key id and secret. uploadImages
 * stores the paths and a fresh LiveData, then doUpload either starts one async put per file or,
 * with no OSS info yet, requests it again so the observer can resume the stored paths. All state
 * lives in this singleton, so only one upload's LiveData is tracked at a time and a new call
 * replaces it.
 */
package com.dortavia.tourists.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.OssBean
import com.dortavia.tourists.repository.request.OssRequest
import java.util.ArrayList
import java.util.Random

object OssManager {

    /**
     * Created on first use; its liveData feeds the observer registered in init.
     */
    private val ossInfoRequest: OssRequest by lazy { OssRequest() }
    /**
     * Set by uploadImages and cleared once a success or failure has been posted.
     */
    private var uploadLiveData: MutableLiveData<BaseResult<List<String>>>? = null
    private var client: OSSClient? = null
    private var ossInfo: OssBean? = null
    /**
     * Paths of the upload still waiting for a result, kept so the observer in init can resume it
     * when OSS info arrives late.
     */
    private var localPaths: List<String>? = null

    fun init() {
        // observeForever has no lifecycle owner, so the observer stays registered for the life of
        // the process, and each call to init adds another one.
        ossInfoRequest.liveData.observeForever {
            if (it?.isSuccessResult == true && it.data != null) {
                val data = it.data
                ossInfo = it.data
                // Each request is signed on the device with OSSUtils.sign, using the access key id
                // and secret from the server response.
                val provider = object : OSSCustomSignerCredentialProvider() {
                    override fun signContent(content: String): String? =
                            OSSUtils.sign(data!!.accessKeyId, data.secret, content)
                }
                val conf = ClientConfiguration().apply {
                    connectionTimeout = 15 * 1000 // 连接超时15秒
                    socketTimeout = 15 * 1000 // socket超时15秒
                    maxConcurrentRequest = 5 // 最大并发请求数5个
                    maxErrorRetry = 2 // 失败后最大重试次数2次
                }
                // Built with the application instance, so the client does not hold on to any
                // activity.
                client = OSSClient(TouristsApplication.instance, data!!.endpoint, provider, conf)
                // 上传在获取Oss信息前发起时，现在继续上传
                localPaths?.let {
                    // localPaths is non-null only while an uploadImages call has not yet had a
                    // result posted.
                    doUpload(it)
                }
            } else {
                onGetOssInfoError()
            }
        }
        ossInfoRequest.requestOssInfo()
    }


    /**
     * Clears the client and info so the next doUpload fetches OSS info again, drops the pending
     * paths, and posts the error to the waiting LiveData.
     */
    private fun onGetOssInfoError() {
        client = null
        ossInfo = null
        localPaths = null
        onUploadFailed("获取Oss信息失败")
    }

    /**
     * The result is posted later from the upload callbacks, so the caller must observe the
     * returned LiveData rather than expect a value at once.
     */
    fun uploadImages(localPaths: List<String>): LiveData<BaseResult<List<String>>> {
        val liveData = MutableLiveData<BaseResult<List<String>>>()
        uploadLiveData = liveData
        this.localPaths = localPaths
        doUpload(localPaths)
        return liveData
    }

    /**
     * Uploads into the current uploadLiveData, so a retry after the OSS info arrives answers the
     * LiveData the caller already holds. URLs are returned in the order of localPaths.
     */
    private fun doUpload(localPaths: List<String>) {
        // Slots are filled by index, so completion order does not matter. doneCount counts only
        // successes and is guarded by the lock because callbacks can arrive on different threads.
        // With an empty list no request starts and no result is posted.
        val remoteUrls = arrayOfNulls<String>(localPaths.size)
        var doneCount = 0

        ossInfo?.let {
            for ((index, localPath) in localPaths.withIndex()) {
                // The object key is the server folder plus 32 random characters plus ".png",
                // whatever the source file type is.
                val request = PutObjectRequest(it.backetName, it.folder + getUUIDByRules32Image(), localPath)
                client?.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
                        val remoteUrl = "https://${ossInfo?.backetName}.${ossInfo?.endpoint}${request.objectKey}"
                        synchronized(remoteUrls) {
                            remoteUrls[index] = remoteUrl
                            doneCount++
                            if (doneCount == localPaths.size) {
                                onUploadSuccess(remoteUrls.filterNotNull())
                            }
                        }
                    }

                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {

                        // Each failing file posts its own error, combining the client and service
                        // exception messages.
                        onUploadFailed("上传图片失败!${clientException?.message}${serviceException?.message}")
                    }
                })
            }
        } ?: run {
            // With no OSS info yet, the observer in init picks up the stored localPaths once the
            // info arrives.
            ossInfoRequest.requestOssInfo()
        }
    }


    private fun onUploadFailed(msg: String) {
        // postValue is used because this runs on SDK callback threads, not on the main thread.
        uploadLiveData?.postValue(BaseResult<List<String>>(BaseResult.CUSTOM_ERROR_CODE).apply {
            this.msg = msg
        })
        uploadLiveData = null
        localPaths = null
    }


    private fun onUploadSuccess(urls: List<String>) {
        uploadLiveData?.postValue(BaseResult<List<String>>(BaseResult.SUCCESS_CODE).apply {
            this.data = urls
        })
        uploadLiveData = null
        localPaths = null
    }


    /**
     * Builds 32 characters chosen with java.util.Random from the 62-letter alphabet, then appends
     * ".png". The fixed fallback name is returned only if creating the buffer failed.
     */
    private fun getUUIDByRules32Image(): String {
        var sb: StringBuffer? = null
        try {
            sb = StringBuffer()
            val random = Random()
            val base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"  //62位
            for (i in 0 until 32) {
                val number = random.nextInt(base.length)
                sb.append(base.substring(number, number + 1))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return if (sb == null) {
            "getUUIDByRules32Image.png"
        } else {
            sb.toString() + ".png"
        }
    }
}
