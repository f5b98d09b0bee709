/*
 * Turns an UltraViewPager into an image carousel. It draws white indicator bitmaps, places the
 * indicator at the bottom centre, turns on infinite looping and optional auto-scroll, then
 * installs an adapter. Each item's toString() is passed to the image loader as the URL, and a tap
 * hands the original item back to itemClick through a view tag. A null or empty list disables the
 * indicator, looping and auto-scroll and leaves no adapter set.
 */
package com.dortavia.tourists.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.dortavia.tourists.R
import com.ym.ultraviewpager.UltraViewPager

/**
 * 轮播图适配器
 */
object CarouseViewPagerHelper {
    /**
     * 初期化轮播图适配器 设置指示器
     */
    fun <T> bindIndicatorAndViewPager(
        viewPager: UltraViewPager,
        carousels: List<T>?,
        indicatorBottomMargin: Float = 10f,//指示器底部外边距
        indicatorItemMargin: Float = 5f,//指示器内部间距
        isAutoScroll: Boolean = false,
        itemClick: ((T) -> Unit)? = null
    ) {
        // Converts dp to pixels with the view's display metrics and truncates the result; at
        // density 3, 6 dp gives 18 px.
        fun Float.dpToPx() =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this,
                viewPager.context.resources.displayMetrics
            ).toInt()

        // The bitmap is two dots wide, but the rounded rect is inset by half a dot on each side.
        // The unselected mark is therefore a w-by-w shape centred where the selected pill is
        // drawn; for w = 18 the bitmap is 36x18 and the rect spans x 9 to 27.
        fun createNormalIndicator(paint: Paint): Bitmap {
            val width = 6f.dpToPx()
            val bitmap = Bitmap.createBitmap(width * 2, width, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            canvas.drawRoundRect(RectF(width / 2f, 0f, bitmap.width - width / 2f, bitmap.height.toFloat()), 30f, 30f, paint)
            return bitmap
        }

        fun createSelectedIndicatorBitmap(paint: Paint): Bitmap {
            val width = 6f.dpToPx()
            val bitmap = Bitmap.createBitmap(width * 2, width, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The corner radius is half the height, giving a pill with round ends, for example
            // 36x18 with radius 9.
            canvas.drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), width / 2f, width / 2f, paint)
            return bitmap
        }

        //指示器底部间距
        val indicatorMarginBottom = indicatorBottomMargin.dpToPx()
        val indicatorPadding = indicatorItemMargin.dpToPx()

        // The indicator must exist before it is configured below, and build() applies that
        // configuration afterwards.
        viewPager.initIndicator()
        // One white paint serves both icons, so they differ only in shape.
        val paint = Paint()
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        viewPager.indicator
            .setOrientation(UltraViewPager.Orientation.HORIZONTAL)//水平
            .setNormalIcon(createNormalIndicator(paint))//非选中的
            .setFocusIcon(createSelectedIndicatorBitmap(paint))//选中的
            .setIndicatorPadding(indicatorPadding)
            .setMargin(0, 0, 0, indicatorMarginBottom)

        viewPager.indicator.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        viewPager.indicator.build()
        //Important: enable infinite loop
        viewPager.setInfiniteLoop(true)
        if (isAutoScroll) {
            //start auto scroll
            viewPager.setAutoScroll(3000)
        }
        // The adapter is set last, after looping and auto-scroll, and initAdapter switches those
        // back off when there is nothing to show.
        initAdapter(viewPager, carousels, itemClick)
    }

    private fun <T> initAdapter(viewPager: UltraViewPager, carousels: List<T>?, itemClick: ((T) -> Unit)?) {
        if (carousels == null || carousels.isEmpty()) {
            viewPager.disableIndicator()
            viewPager.setInfiniteLoop(false)
            viewPager.disableAutoScroll()
        } else {
            viewPager.adapter = PicAdapter(carousels, itemClick)
        }
    }

    /**
     * @param itemClick 使用泛型与调用处保持类型一致
     * 轮播图片适配器
     */
    private class PicAdapter<T>(private val pics: List<T>?, private val itemClick: ((T) -> Unit)?) : PagerAdapter(), View.OnClickListener {
        /**
         * A single LayoutParams instance is reused for every page's ImageView.
         */
        private val params by lazy {
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        /**
         * instantiateItem returns the frame itself, so a page matches its object by equality with
         * that frame.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun getCount() = pics?.size ?: 0

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val frame = FrameLayout(container.context)
            val imageView = ImageView(container.context)
            frame.addView(imageView, params)
            val data = pics?.get(position)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            // The listener and tag are set only when a callback exists, so pages have no click
            // listener when itemClick is null.
            if (itemClick != null) {
                imageView.setOnClickListener(this)
                imageView.setTag(R.id.tag_img, data)
            }
            ImageLoadUtils.loadCenterCropHttpUrl(container.context, data.toString(), imageView, R.mipmap.ic_image_loading)
            container.addView(frame)
            return frame
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as? View)
        }

        override fun onClick(v: View) {
            val data = v.getTag(R.id.tag_img)
            if (data != null) {
                // This is an unchecked cast: the tag holds the item of type T stored in
                // instantiateItem.
                itemClick?.invoke(data as T)
            }
        }
    }
}
