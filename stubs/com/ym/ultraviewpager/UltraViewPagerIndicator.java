// Stand-in for UltraViewPager (com.ym.ultraviewpager): the page indicator, one mark per real page (the focus
// icon or colour for the current page, the normal one for the rest), in a row.
package com.ym.ultraviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

class UltraViewPagerIndicator extends View implements IUltraIndicatorBuilder {
    private final UltraViewPager pager;
    private Bitmap focusIcon;
    private Bitmap normalIcon;
    /**
     * These colours and the 3 dp radius are fixed here. This builder has no setFocusColor,
     * setNormalColor or setRadius, which the UltraViewPager library's builder offers.
     */
    private int focusColor = 0xFFFFFFFF;
    private int normalColor = 0x80FFFFFF;
    private int radius;
    private int indicatorPadding;
    private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    final int[] margins = new int[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    UltraViewPagerIndicator(Context context, UltraViewPager pager) {
        super(context);
        this.pager = pager;
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        indicatorPadding = radius;
    }

    int getIndicatorGravity() {
        return gravity;
    }

    private int markWidth() {
        int w = radius * 2;
        if (focusIcon != null) w = Math.max(w, focusIcon.getWidth());
        if (normalIcon != null) w = Math.max(w, normalIcon.getWidth());
        return w;
    }

    private int markHeight() {
        int h = radius * 2;
        if (focusIcon != null) h = Math.max(h, focusIcon.getHeight());
        if (normalIcon != null) h = Math.max(h, normalIcon.getHeight());
        return h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pager.getRealCount();
        int w = count * markWidth() + Math.max(0, count - 1) * indicatorPadding;
        int h = markHeight();
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager.getRealCount();
        if (count <= 0) return;
        int current = pager.getCurrentItem();
        int mw = markWidth();
        int mh = markHeight();
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (mw + indicatorPadding);
            float top = getPaddingTop();
            Bitmap icon = i == current ? focusIcon : normalIcon;
            if (icon != null) {
                canvas.drawBitmap(icon, left + (mw - icon.getWidth()) / 2f, top + (mh - icon.getHeight()) / 2f, null);
            } else {
                paint.setColor(i == current ? focusColor : normalColor);
                canvas.drawCircle(left + mw / 2f, top + mh / 2f, radius, paint);
            }
        }
    }

    @Override
    public IUltraIndicatorBuilder setIndicatorPadding(int indicatorPadding) {
        this.indicatorPadding = indicatorPadding;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setOrientation(UltraViewPager.Orientation orientation) {
        // The orientation is ignored, so the marks always lie in a row. The library's indicator
        // can also stack them vertically.
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setFocusIcon(Bitmap bitmap) {
        this.focusIcon = bitmap;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setNormalIcon(Bitmap bitmap) {
        this.normalIcon = bitmap;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setMargin(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        return this;
    }

    @Override
    public void build() {
        pager.showIndicator(this);
    }
}
