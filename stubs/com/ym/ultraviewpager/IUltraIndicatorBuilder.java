// Stand-in for UltraViewPager (com.ym.ultraviewpager): the indicator settings of UltraViewPager.initIndicator();
// build() shows the indicator with them.
package com.ym.ultraviewpager;

import android.graphics.Bitmap;

public interface IUltraIndicatorBuilder {
    IUltraIndicatorBuilder setIndicatorPadding(int indicatorPadding);

    IUltraIndicatorBuilder setOrientation(UltraViewPager.Orientation orientation);

    IUltraIndicatorBuilder setGravity(int gravity);

    IUltraIndicatorBuilder setFocusIcon(Bitmap bitmap);

    IUltraIndicatorBuilder setNormalIcon(Bitmap bitmap);

    IUltraIndicatorBuilder setMargin(int left, int top, int right, int bottom);

    void build();
}
