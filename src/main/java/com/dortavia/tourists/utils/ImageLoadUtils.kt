/*
 * Wraps Glide to load local files and image URLs into ImageViews with center, circle or rounded
 * crops and an optional placeholder. loadCircleImageBitmap instead fetches a circle-cropped bitmap
 * without a view. It publishes that bitmap, or a null bitmap on failure, through one LiveData
 * shared by every such request, which callers observe via getBitmapLiveData. Results from all
 * requests arrive on that single stream, so observers match them to their own request by url.
 */
package com.dortavia.tourists.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.ImageView
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File

object ImageLoadUtils {

    /**
     * A null bitmap marks a failed load for that url.
     */
    data class ImageBitmap(val url: String?, val bitmap: Bitmap?)


    /**
     * 观察下载完成的照片
     */
    fun getBitmapLiveData(): LiveData<ImageBitmap> {
        return imageDownloadLiveData
    }

    /**
     * LiveData keeps its last value, so a newly attached observer receives the most recent result
     * at once, even one from an earlier request.
     */
    private val imageDownloadLiveData = MutableLiveData<ImageBitmap>()
    private val mainHandler = Handler(Looper.getMainLooper())


    fun loadFile(
        context: Context,
        filePath: String,
        imageView: ImageView,
        @DrawableRes placeholder: Int = -1
    ) {
        var build = Glide.with(context).load(File(filePath)).centerCrop()
        // A placeholder value of zero or less, including the default -1, means no placeholder is
        // set.
        if (placeholder > 0) {
            build = build.apply(RequestOptions().placeholder(placeholder))

        }
        build.into(imageView)
    }


    /**
     * 加载 Http 图片 ，采用CenterCrop 缩放
     * @param placeholder 站位图
     */

    fun loadCenterCropHttpUrl(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholder: Int = -1,
        @Dimension(unit = Dimension.DP)
        roundedCorners: Float = 0f
    ) {
        // With no url, the view gets only the placeholder, if one is given; otherwise the view is
        // left untouched.
        if (url.isNullOrEmpty()) {
            if (placeholder > 0) Glide.with(context).load(placeholder).into(imageView)
            return
        }
        var build = Glide.with(context).load(url).centerCrop()
        //占位图
        val option = RequestOptions().centerCrop()
        if (placeholder > 0) {
            build = build.apply(option.placeholder(placeholder))
        }

        //圆角
        if (roundedCorners > 0) {
            // The dp radius is converted to pixels; for example, 8 dp at density 3 gives 24 px.
            // CenterCrop comes first, so the corners are rounded on the cropped image.
            build = build.apply(
                RequestOptions().transform(
                    CenterCrop(),
                    RoundedCorners(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            roundedCorners,
                            context.resources.displayMetrics
                        ).toInt()
                    )
                )
            )
        }


        build.into(imageView)
    }

    /**
     * 加载 Http 圆图片 ，采用CenterCrop 缩放
     * @param placeholder 站位图
     */
    fun loadCircleCenterCropHttpUrl(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholder: Int = -1
    ) {
        if (url.isNullOrEmpty()) {
            if (placeholder > 0) Glide.with(context).load(placeholder).into(imageView)
            return
        }
        var build = Glide.with(context).load(url).circleCrop()
        //占位图
        val option = RequestOptions()
        if (placeholder > 0) {
            build = build.apply(option.placeholder(placeholder))
        }
        build.into(imageView)
    }


    fun loadCircleImageBitmap(context: Context, url: String, size: Int = 60) {
        // An empty url is swapped for a non-empty model so a request is still made, while results
        // are published with the original url captured here. submit(size, size) asks for a
        // size-by-size bitmap, 60 by 60 by default.
        Glide.with(context).asBitmap().load(if (url.isEmpty()) "error" else url)
            .circleCrop().addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Each result is set on the main thread in turn, so results finishing close
                    // together all reach the observers (postValue would keep only the latest).
                    mainHandler.post { imageDownloadLiveData.value = ImageBitmap(url, null) }
                    // Returning true marks the event as handled, so Glide does not also pass it to
                    // the target created by submit.
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    mainHandler.post { imageDownloadLiveData.value = ImageBitmap(url, resource) }
                    return true
                }

            }).submit(size, size)
    }


}
