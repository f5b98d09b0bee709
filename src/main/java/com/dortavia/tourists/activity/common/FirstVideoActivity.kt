/*
 * Plays one of five bundled raw videos, picked at random, until playback ends or the exit button
 * is pressed, then closes. Callers start it through open for a result, but it finishes without
 * calling setResult, so the caller always receives RESULT_CANCELED.
 */
package com.dortavia.tourists.activity.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_first_video.*
import kotlin.random.Random

class FirstVideoActivity : BaseActivity() {

    companion object {
        fun open(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, FirstVideoActivity::class.java),
                requestCode
            )
        }
    }

    private val videoArray = arrayOf(
        R.raw.video1,
        R.raw.video2,
        R.raw.video3,
        R.raw.video4,
        R.raw.video5
    )

    override fun getContentViewRes(): Int {
        return R.layout.activity_first_video
    }

    override fun getFitSystemWindows(): Boolean {
        return false
    }

    override fun initView() {
        super.initView()
        // nextInt(0, 5) returns 0 to 4, so the bound must equal videoArray's size; the
        // android.resource URI addresses a raw resource of this package by its numeric id.
        videoView.setVideoURI(Uri.parse("android.resource://$packageName/${videoArray[Random.nextInt(0, 5)]}"))
        videoView.start()
    }

    override fun initListener() {
        super.initListener()

        btnExit.setOnClickListener {
            finish()
        }

        videoView.setOnCompletionListener {
            finish()
        }
    }

}
