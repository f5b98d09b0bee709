// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptor): a marker image (a bitmap, or a
// drawable resource read when first needed).
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && resourceId != 0) {
            Context context = BitmapDescriptorFactory.context();
            if (context != null) bitmap = decode(context, resourceId);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, int resourceId) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeResource(context.getResources(), resourceId);
        } catch (RuntimeException ignored) {
            b = null;
        }
        if (b != null) return b;
        try {
            Drawable d = ContextCompat.getDrawable(context, resourceId);
            if (d == null) return null;
            int w = Math.max(1, d.getIntrinsicWidth());
            int h = Math.max(1, d.getIntrinsicHeight());
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
            return b;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getWidth() {
        Bitmap b = getBitmap();
        return b == null ? 0 : b.getWidth();
    }

    public int getHeight() {
        Bitmap b = getBitmap();
        return b == null ? 0 : b.getHeight();
    }
}
