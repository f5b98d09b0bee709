// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.MyLocationStyle): how the my-location layer looks
// and behaves (update interval in ms; type: whether the camera moves to the location).
package com.amap.api.maps.model;

import android.graphics.Color;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_FOLLOW = 2;
    public static final int LOCATION_TYPE_MAP_ROTATE = 3;
    public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;

    private BitmapDescriptor myLocationIcon;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private int radiusFillColor = Color.argb(100, 0, 0, 180);
    private int strokeColor = Color.argb(255, 0, 0, 220);
    private float strokeWidth = 1f;
    private int myLocationType = LOCATION_TYPE_LOCATION_ROTATE;
    private long interval = 2000;
    private boolean showMyLocation = true;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Always true in this stub, which lacks the SDK's showMyLocation(boolean) setter.
     */
    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}
