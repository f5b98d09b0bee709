/*
 * Turns GestureDetector scroll and fling callbacks into one callback for a single configured
 * vertical direction. Both callbacks go through handlerGesture. It keeps the down point from e1 in
 * downX and downY, and measures the travel only when e2 is an up or cancel event. isVerGesture
 * then decides whether that travel counts as vertical: a fling passes on direction alone, while a
 * scroll must also travel more than scrollDistanceLimit.
 */
package com.dortavia.tourists.ui.widget

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Description : 封装手势监听类，监听上下左右手势回调
 */
class GestureTouchListener(private val gestureType: GestureType/*手势类型*/, private val gestureCallback: () -> Unit) :
    GestureDetector.SimpleOnGestureListener() {
    private val scrollDistanceRate: Float = 0.75f//滑动距离在水平滑动距离的占比
    private val scrollDistanceLimit: Float = 60f
    /**
     * Kept between gestures: if e1 is null or not a down event, the previous gesture's down point
     * is reused.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f

    enum class GestureType {
        UP, DOWN, LEFT, RIGHT
    }


    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return handlerGesture(e1, e2, false)
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return handlerGesture(e1, e2, true)
    }

    private fun handlerGesture(e1: MotionEvent?, e2: MotionEvent, isFling: Boolean): Boolean {
        if (e1?.action == MotionEvent.ACTION_DOWN) {
            downX = e1.x
            downY = e1.y
        }
        // Screen y grows downward, so UP needs a negative distanceY and DOWN a positive one. True
        // is returned only when the callback fired, which consumes the event.
        if (e2.action == MotionEvent.ACTION_UP || e2.action == MotionEvent.ACTION_CANCEL) {
            val distanceX = e2.x - downX//滑动距离x(这里用终点的坐标减去起点的坐标，值有正负)
            val distanceY = e2.y - downY//滑动距离y(这里用终点的坐标减去起点的坐标，值有正负)
            val absX: Float = abs(distanceX)//取滑动距离x的绝对值
            val absY: Float = abs(distanceY)//取滑动距离y的绝对值

            when(gestureType){
                GestureType.UP -> {
                    if(distanceY<0&&isVerGesture(absY,absX,isFling)){
                        gestureCallback()
                        return true
                    }
                }
                GestureType.DOWN -> {
                    if(distanceY>0&&isVerGesture(absY,absX,isFling)){
                        gestureCallback()
                        return true
                    }
                }
                else -> {

                }
            }
        }
        return false
    }

    //是否是竖直轴的滑动手势
    private fun isVerGesture(absY:Float,absX:Float,isFling: Boolean):Boolean{
        return when {
            // The travel is vertical when absY scaled by 0.75 still exceeds absX. For example,
            // absY 100 and absX 70 give 75 > 70 and pass, while absX 80 fails. As a scroll, absY
            // 100 also clears the 60 limit.
            absY * scrollDistanceRate > absX -> {
                if (isFling) {
                    // fling 事件直接成立，scroll 事件需滑动距离超过阈值
                    return true
                } else {
                    absY > scrollDistanceLimit
                }
            }
            else -> false
        }
    }


}
