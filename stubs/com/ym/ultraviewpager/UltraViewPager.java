// Stand-in for UltraViewPager (com.ym.ultraviewpager.UltraViewPager): a small working banner pager over the
// androidx ViewPager (the served com.tmall.ultraviewpager builds on the old support-library ViewPager, which
// this app does not have). It shows the adapter's pages, can loop endlessly, can turn pages on a timer (paused
// while touched), and draws an indicator set up through initIndicator()/getIndicator()...build().
package com.ym.ultraviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends RelativeLayout {
    /**
     * Only HORIZONTAL exists here. The UltraViewPager library's Orientation also has VERTICAL.
     */
    public enum Orientation {
        HORIZONTAL
    }

    /** Copies of the real pages an endless loop offers on each side. */
    private static final int LOOP_FACTOR = 400;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PagerAdapter adapter;
    private LoopAdapter wrapAdapter;
    private boolean infiniteLoop;
    private int autoScrollInterval;
    private boolean timerRunning;
    private UltraViewPagerIndicator indicator;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            timerRunning = false;
            if (autoScrollInterval <= 0) return;
            scrollNextPage();
            startTimer();
        }
    };

    public UltraViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltraViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.invalidate();
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        if (wrapAdapter != null) wrapAdapter.release();
        wrapAdapter = adapter == null ? null : new LoopAdapter(adapter);
        viewPager.setAdapter(wrapAdapter);
        moveToLoopMiddle();
        refreshIndicator();
        if (autoScrollInterval > 0) startTimer();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    int getRealCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private boolean looping() {
        return infiniteLoop && getRealCount() > 1;
    }

    private void moveToLoopMiddle() {
        int n = getRealCount();
        if (looping()) {
            viewPager.setCurrentItem(n * (LOOP_FACTOR / 2), false);
        }
    }

    public void setInfiniteLoop(boolean enable) {
        if (infiniteLoop == enable) return;
        int current = getCurrentItem();
        infiniteLoop = enable;
        if (wrapAdapter != null) {
            viewPager.setAdapter(wrapAdapter);
            setCurrentItem(current, false);
        }
    }

    /** The real page shown. */
    public int getCurrentItem() {
        int n = getRealCount();
        if (n == 0) return 0;
        return viewPager.getCurrentItem() % n;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        int n = getRealCount();
        if (n == 0) return;
        int base = looping() ? n * (LOOP_FACTOR / 2) : 0;
        viewPager.setCurrentItem(base + Math.max(0, Math.min(n - 1, item)), smoothScroll);
    }

    public boolean scrollNextPage() {
        int n = getRealCount();
        if (n <= 1) return false;
        int next = viewPager.getCurrentItem() + 1;
        if (looping()) {
            if (next >= wrapAdapter.getCount()) {
                moveToLoopMiddle();
                next = viewPager.getCurrentItem() + 1;
            }
            viewPager.setCurrentItem(next, true);
        } else {
            viewPager.setCurrentItem(next >= n ? 0 : next, true);
        }
        return true;
    }

    public void setAutoScroll(int intervalInMillis) {
        autoScrollInterval = intervalInMillis;
        stopTimer();
        if (intervalInMillis > 0) startTimer();
    }

    public void disableAutoScroll() {
        autoScrollInterval = 0;
        stopTimer();
    }

    private void startTimer() {
        if (timerRunning || autoScrollInterval <= 0 || !isAttachedToWindow()) return;
        timerRunning = true;
        handler.postDelayed(autoScrollTask, autoScrollInterval);
    }

    private void stopTimer() {
        timerRunning = false;
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollInterval > 0) startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScrollInterval > 0) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                stopTimer();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startTimer();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public IUltraIndicatorBuilder initIndicator() {
        disableIndicator();
        indicator = new UltraViewPagerIndicator(getContext(), this);
        return indicator;
    }

    public IUltraIndicatorBuilder getIndicator() {
        return indicator;
    }

    public void disableIndicator() {
        if (indicator != null) {
            removeView(indicator);
            indicator = null;
        }
    }

    void showIndicator(UltraViewPagerIndicator built) {
        if (built != indicator) return;
        removeView(built);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int gravity = built.getIndicatorGravity();
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) lp.addRule(CENTER_HORIZONTAL);
        else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) lp.addRule(ALIGN_PARENT_RIGHT);
        else lp.addRule(ALIGN_PARENT_LEFT);
        if (vertical == Gravity.CENTER_VERTICAL) lp.addRule(CENTER_VERTICAL);
        else if (vertical == Gravity.TOP) lp.addRule(ALIGN_PARENT_TOP);
        else lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.setMargins(built.margins[0], built.margins[1], built.margins[2], built.margins[3]);
        addView(built, lp);
    }

    private void refreshIndicator() {
        if (indicator != null) {
            indicator.requestLayout();
            indicator.invalidate();
        }
    }

    /** Offers the real pages many times over while looping, so the pager can always turn further. */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                refreshIndicator();
            }
        };

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(observer);
        }

        void release() {
            real.unregisterDataSetObserver(observer);
        }

        private int realPosition(int position) {
            int n = real.getCount();
            return n == 0 ? 0 : position % n;
        }

        @Override
        public int getCount() {
            int n = real.getCount();
            return looping() ? n * LOOP_FACTOR : n;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return real.isViewFromObject(view, object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return real.instantiateItem(container, realPosition(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            real.destroyItem(container, realPosition(position), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            real.setPrimaryItem(container, realPosition(position), object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return real.getPageTitle(realPosition(position));
        }

        @Override
        public float getPageWidth(int position) {
            return real.getPageWidth(realPosition(position));
        }
    }
}
