// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout.SwipeRevealLayout): a row holding two
// children, the secondary view (first child, e.g. a delete button) and the main view (second child). A
// horizontal swipe slides the main view aside to reveal the secondary view at the right edge; close moves it
// back by code.
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    /** Listener used by ViewBinderHelper. */
    interface DragStateChangeListener {
        void onDragStateChanged(SwipeRevealLayout view, boolean opened);

        void onDragStarted(SwipeRevealLayout view);
    }

    private boolean opened = false;
    private DragStateChangeListener dragStateChangeListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float startOffset;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    /** Current horizontal shift of the main view (0 = closed). */
    private float offset = 0f;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View mainView() {
        return getChildCount() >= 2 ? getChildAt(1) : null;
    }

    private View secondaryView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    /** The shift that fully reveals the secondary view (negative: the main view moves left). */
    private float openOffset() {
        View secondary = secondaryView();
        if (secondary == null) return 0f;
        return -secondary.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = mainView();
        View secondary = secondaryView();
        if (main == null || secondary == null) return;
        int pl = getPaddingLeft();
        int pt = getPaddingTop();
        int pr = right - left - getPaddingRight();
        int sw = secondary.getMeasuredWidth();
        int sh = secondary.getMeasuredHeight();
        secondary.layout(pr - sw, pt, pr, pt + sh);
        main.layout(pl, pt, pl + main.getMeasuredWidth(), pt + main.getMeasuredHeight());
        offset = opened ? openOffset() : 0f;
        main.setTranslationX(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mainView() == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downX = lastX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                trackVelocity(ev);
                return false;
            case MotionEvent.ACTION_MOVE: {
                trackVelocity(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev.getX());
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        if (dragStateChangeListener != null) dragStateChangeListener.onDragStarted(this);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mainView() == null) return super.onTouchEvent(ev);
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downX = lastX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        startDrag(ev.getX());
                    } else {
                        return true;
                    }
                }
                setOffset(offset + ev.getX() - lastX);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float velocity = 0f;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (!dragging) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && opened) close(true);
                    return true;
                }
                dragging = false;
                float full = openOffset();
                boolean open;
                float minFling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 4f;
                if (Math.abs(velocity) > minFling) {
                    open = Math.signum(velocity) == Math.signum(full);
                } else {
                    open = full != 0f && Math.abs(offset) > Math.abs(full) / 2f;
                }
                if (open) open(true);
                else close(true);
                return true;
            }
            default:
                return true;
        }
    }

    private void setOffset(float value) {
        float full = openOffset();
        float min = Math.min(0f, full);
        float max = Math.max(0f, full);
        offset = Math.max(min, Math.min(max, value));
        View main = mainView();
        if (main != null) main.setTranslationX(offset);
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
    }

    private void animateTo(final float target, boolean animation, final boolean toOpen) {
        stopAnimation();
        opened = toOpen;
        if (!animation || !isLaidOut()) {
            setOffset(target);
            notifyState();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
        notifyState();
    }

    private void notifyState() {
        if (dragStateChangeListener != null) dragStateChangeListener.onDragStateChanged(this, opened);
    }

    /** Reveals the secondary view. */
    public void open(boolean animation) {
        animateTo(openOffset(), animation, true);
    }

    /** Covers the secondary view again. */
    public void close(boolean animation) {
        animateTo(0f, animation, false);
    }

    public boolean isOpened() {
        return opened;
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        dragStateChangeListener = listener;
    }
}
