// Stand-in for Android-PickerView (com.contrarywind:wheelview) WheelView: a small working wheel. It draws the
// adapter's items around the current item, a vertical drag or fling moves the current item, and the
// selection listener hears the item the wheel settles on after a user move (setCurrentItem does not fire it).
package com.contrarywind.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    /**
     * The stub always shows 7 rows and offers no way to change that, unlike the library's
     * WheelView, which defaults to 11 and lets setItemsVisibleCount change the count.
     */
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem = 0;
    /** The item the listener last heard of (or the caller last set), so a settle reports only a change. */
    private int reportedItem = 0;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private boolean alphaGradient = false;
    private boolean cyclic = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float itemHeight;
    /** Pixels the wheel content is moved up from the current item (positive shows later items). */
    private float offset = 0f;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18f);
    }

    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        itemHeight = (fm.descent - fm.ascent) * 1.8f;
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        stopAnimation();
        this.adapter = adapter;
        offset = 0f;
        int count = getItemsCount();
        if (currentItem >= count) currentItem = Math.max(count - 1, 0);
        reportedItem = currentItem;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    public void setCurrentItem(int currentItem) {
        stopAnimation();
        this.currentItem = currentItem;
        this.reportedItem = currentItem;
        offset = 0f;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setTextColorCenter(int color) {
        this.textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        this.textColorOut = color;
        invalidate();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        float maxText = 0f;
        for (int i = 0; i < getItemsCount(); i++) {
            maxText = Math.max(maxText, paint.measureText(label(i)));
        }
        int wantedWidth = (int) (maxText + itemHeight) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    private String label(int index) {
        Object item = adapter != null ? adapter.getItem(index) : null;
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (count == 0) return;
        int shift = Math.round(offset / itemHeight);
        float rest = offset - shift * itemHeight;
        int half = VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + shift + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - rest;
            float distance = Math.abs(y - centerY) / itemHeight;
            paint.setColor(distance < 0.5f ? textColorCenter : textColorOut);
            if (alphaGradient) {
                float fraction = Math.max(0f, 1f - distance / (half + 0.5f));
                paint.setAlpha((int) (Color.alpha(paint.getColor()) * fraction));
            }
            canvas.drawText(label(index), centerX, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                clampOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                settle(offset + velocity * 0.25f);
                return true;
            default:
                return true;
        }
    }

    private float minOffset() {
        return -currentItem * itemHeight;
    }

    private float maxOffset() {
        return (getItemsCount() - 1 - currentItem) * itemHeight;
    }

    private void clampOffset() {
        if (!cyclic) {
            offset = Math.max(minOffset(), Math.min(maxOffset(), offset));
        }
    }

    /** Animates to the item nearest the given offset, then makes it current and tells the listener. */
    private void settle(float target) {
        float end = Math.round(target / itemHeight) * itemHeight;
        if (!cyclic) end = Math.max(minOffset(), Math.min(maxOffset(), end));
        animator = ValueAnimator.ofFloat(offset, end);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration((long) Math.min(600, 150 + Math.abs(end - offset) / itemHeight * 40));
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                finishMove(cancelled);
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
    }

    private void finishMove(boolean cancelled) {
        int count = getItemsCount();
        if (count == 0) return;
        int shift = Math.round(offset / itemHeight);
        int index = currentItem + shift;
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        currentItem = index;
        offset -= shift * itemHeight;
        if (cancelled) return;
        offset = 0f;
        invalidate();
        // A settle that ends on the item last reported or set says nothing to the listener here,
        // unlike the library, which calls onItemSelected with the current index after each scroll
        // comes to rest.
        if (index != reportedItem && onItemSelectedListener != null) {
            reportedItem = index;
            onItemSelectedListener.onItemSelected(index);
        }
        reportedItem = index;
    }
}
