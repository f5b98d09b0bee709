/*
 * Displays an order picture in a dialog sized to 85% of screen width and 60% of screen height.
 * setPicUrl hides the image view, loads the URL into a Bitmap with Glide on the io scheduler, then
 * switches to the main thread to size the view so the picture fits the dialog width, and shows it.
 * The load's Disposable is kept so onStop can drop an unfinished load. setCancelable(false) stops
 * the back key and outside taps from closing it, so the close button is the way out.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.dortavia.tourists.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class OrderPicViewerDialog(private val activity: Activity) : Dialog(activity) {

    private var rootView: View? = null

    private var loadDisposable: Disposable? = null

    /**
     * Computed once at construction and reused for both the window width and the image scale.
     */
    private val dialogWidth: Int = (ScreenUtils.getScreenWidth() * 0.85f).toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        val rootView = layoutInflater.inflate(R.layout.dialog_order_pic_viewer, null)
        this.rootView = rootView
        setContentView(rootView)
        initView(rootView)
    }

    /**
     * 处理 rootView 组件
     */
    private fun initView(rootView: View) {
        rootView.findViewById<ImageView>(R.id.btnClose).setOnClickListener { dismiss() }
    }

    /**
     * 提交图片数据
     */
    fun setPicUrl(url: String) {
        // Hidden until the new bitmap arrives; before onCreate, rootView is null and this line
        // does nothing.
        rootView?.findViewById<SubsamplingScaleImageView>(R.id.ivOrderPic)?.visibility = View.INVISIBLE
        Observable
            .just(url)
            .map {
                // submit().get() blocks until Glide finishes, which is why the map runs on
                // Schedulers.io(). A failed load throws here and reaches onError.
                Glide.with(activity)
                    .asBitmap()
                    .load(it)
                    .submit()
                    .get()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Bitmap> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    // Stored so that onStop can cancel the load.
                    loadDisposable = d
                }

                override fun onNext(bitmap: Bitmap) {
                    rootView?.findViewById<SubsamplingScaleImageView>(R.id.ivOrderPic)?.visibility = View.VISIBLE
                    // Ratio that fits the bitmap width to the dialog width, e.g. a 2040 px wide
                    // bitmap in a 918 px dialog gives 0.45.
                    val scale = dialogWidth.toFloat() / bitmap.width.toFloat()
                    // Used as minScale so the user cannot zoom out below the fit-to-width size.
                    rootView?.findViewById<SubsamplingScaleImageView>(R.id.ivOrderPic)?.minScale = scale
                    rootView?.findViewById<SubsamplingScaleImageView>(R.id.ivOrderPic)?.let {
                        it.layoutParams?.apply {
                            // The height follows the bitmap's aspect ratio, e.g. 1500 px tall ×
                            // 0.45 gives 675 px. Assigning layoutParams back requests a new
                            // layout.
                            height = (bitmap.height * scale).toInt()
                            it.layoutParams = this
                        }
                    }
                    rootView?.findViewById<SubsamplingScaleImageView>(R.id.ivOrderPic)
                        ?.setImage(ImageSource.bitmap(bitmap))
                }

                override fun onError(e: Throwable) {
                    // The error is only logged, and the image view stays INVISIBLE.
                    e.printStackTrace()
                }
            })
    }

    /**
     * Closing the dialog drops a picture still loading; the next picture tap loads again.
     */
    override fun onStop() {
        loadDisposable?.dispose()
        super.onStop()
    }

    override fun show() {
        super.show()
        window?.attributes?.apply {
            width = dialogWidth
            // 60% of screen height, e.g. 2000 px gives 1200 px.
            height = (ScreenUtils.getScreenHeight() * 0.6).toInt()
            window?.attributes = this
            rootView?.requestLayout()
        }
        window?.setBackgroundDrawableResource(R.color.transparent)
    }
}
