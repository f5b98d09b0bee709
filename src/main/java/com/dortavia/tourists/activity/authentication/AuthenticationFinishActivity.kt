/*
 * Final identity-verification screen. When the page loads it uploads the two locally saved ID-card
 * images, then submits the comma-separated paths that come back. The upload callbacks hand those
 * paths to the shared request object, and initObserver reports the result through its liveData. A
 * failed upload and a failed submission both set a failure title and message, while success also
 * shows the success icon.
 */
package com.dortavia.tourists.activity.authentication

import android.content.Context
import android.content.Intent
import android.view.View
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.SubmitAuthenticationInfoRequest
import com.dortavia.tourists.utils.OssManager
import com.dortavia.tourists.utils.toSplitString
import kotlinx.android.synthetic.main.activity_authentication_finish.*

class AuthenticationFinishActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, AuthenticationFinishActivity::class.java))
        }
    }

    // One instance serves both requestPageInfo, which submits, and initObserver, which listens, so
    // the observer sees this submission's result.
    private val submitAuthenticationRequest: SubmitAuthenticationInfoRequest by lazy {
        SubmitAuthenticationInfoRequest()
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_authentication_finish
    }

    override fun initListener() {
        super.initListener()
        // Closes the screen whatever the outcome was.
        btnConfirm.setOnClickListener {
            finish()
        }
    }

    override fun requestPageInfo() {
        super.requestPageInfo()

        showProgressDialog()
        observerHttpLiveData(
            OssManager.uploadImages(listOf(LocalRepo.getIdCardLocalPath(), LocalRepo.getIdCardBackLocalPath())),
            true,
            false,
            onError = {
                // A failed upload sets the failure title and text too, not just a toast.
                onUploadFailed()
                true
            },
            onSuccess = {
            val succeedPaths = it?.toSplitString(",")
            if (succeedPaths != null) {
                // The paths are in upload order, front image then back image.
                submitAuthenticationRequest.submitWithLocalRepo(succeedPaths)
            } else {
                // A null upload result, or a null split of it, counts as a failed upload.
                onUploadFailed()
            }
        })
    }

    private fun onUploadFailed() {
        showToast("上传图片失败，请重试")
        initTitle("认证失败")
        tvResult.text = "上传图片失败，请重试"
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(submitAuthenticationRequest.liveData, true, true,
            onSuccess = {
                initTitle("认证成功")
                ivSuccess.visibility = View.VISIBLE
                tvResult.text = "您已成功实名认证"
                applicationVM.updateUserInfo()
            }, onError = {
                initTitle("认证失败")
                tvResult.text = it.msg
                false
            })
    }
}
