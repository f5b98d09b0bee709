// Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapView): a FrameLayout keeping an AMap. It draws a plain
// map (a grid that moves with the camera), the markers' icons, the my-location icon and the open info window
// (a child view placed above its marker); a drag pans the camera and a tap clicks the marker under it. The
// lifecycle calls only start and stop the my-location updates.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.List;

public class MapView extends FrameLayout {
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private View infoWindow;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapDescriptorFactory.init(context);
        setWillNotDraw(false);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, as are onResume, onPause, onSaveInstanceState and onLowMemory; the SDK's
     * MapView needs these calls to create, run, pause and save its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.destroy();
        setInfoWindow(null);
    }

    /** The camera, a marker or the location changed. */
    void onMapChanged() {
        positionInfoWindow();
        invalidate();
    }

    View defaultInfoWindow(Marker marker) {
        TextView text = new TextView(getContext());
        text.setBackgroundColor(Color.WHITE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.BLACK);
        String snippet = marker.getSnippet();
        text.setText(snippet == null ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
        return text;
    }

    void setInfoWindow(View view) {
        if (infoWindow != null && infoWindow != view) {
            removeView(infoWindow);
        }
        infoWindow = view;
        if (view != null) {
            if (view.getParent() != this) {
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            positionInfoWindow();
        }
    }

    private void positionInfoWindow() {
        View view = infoWindow;
        Marker marker = map.infoWindowMarker();
        if (view == null || marker == null) return;
        float[] box = map.markerBox(marker);
        float centerX = (box[0] + box[2]) / 2f;
        view.setTranslationX(centerX - view.getWidth() / 2f - view.getLeft());
        view.setTranslationY(box[1] - view.getHeight() - view.getTop());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionInfoWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints a flat background and grid, where the SDK's MapView draws real map tiles and
        // data.
        canvas.drawColor(0xFFF2EFE9);
        drawGrid(canvas);
        List<Marker> markers = map.markers();
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            List<BitmapDescriptor> icons = marker.getIcons();
            Bitmap bitmap = icons.isEmpty() ? null : icons.get(0).getBitmap();
            if (bitmap == null) continue;
            float[] box = map.markerBox(marker);
            canvas.drawBitmap(bitmap, box[0], box[1], null);
        }
        drawMyLocation(canvas);
    }

    private void drawGrid(Canvas canvas) {
        float step = 256f * getResources().getDisplayMetrics().density;
        LatLng topLeft = map.fromScreen(0, 0);
        double[] origin = map.toWorld(topLeft, map.getCameraPosition().zoom);
        float startX = (float) -(origin[0] % step);
        float startY = (float) -(origin[1] % step);
        paint.setColor(0xFFDDD8CE);
        paint.setStrokeWidth(2f);
        for (float x = startX; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = startY; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, paint);
    }

    private void drawMyLocation(Canvas canvas) {
        Inner_3dMap_location location = map.myLocation();
        MyLocationStyle style = map.getMyLocationStyle();
        if (!map.isMyLocationEnabled() || location == null || !style.isMyLocationShowing()) return;
        float[] p = map.toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
        if (location.hasAccuracy() && location.getAccuracy() > 0) {
            float radius = (float) (location.getAccuracy() / map.metersPerPixel());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.getRadiusFillColor());
            canvas.drawCircle(p[0], p[1], radius, paint);
            if (style.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.getStrokeWidth());
                paint.setColor(style.getStrokeColor());
                canvas.drawCircle(p[0], p[1], radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
        }
        BitmapDescriptor icon = style.getMyLocationIcon();
        Bitmap bitmap = icon == null ? null : icon.getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, p[0] - style.getAnchorU() * bitmap.getWidth(), p[1] - style.getAnchorV() * bitmap.getHeight(), null);
        } else {
            paint.setColor(0xFF2F80ED);
            canvas.drawCircle(p[0], p[1], 8f * getResources().getDisplayMetrics().density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag and a tap are handled here; the SDK's map also zooms and rotates
        // on multi-finger gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    map.userScroll(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.userScrollEnd();
                } else {
                    map.userTap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.userScrollEnd();
                }
                return true;
            default:
                return true;
        }
    }
}
