// Stand-in for the AMap 3D map SDK (com.amap.api.maps.Projection): converts between points on the map view
// (pixels) and latitude/longitude, with the Web Mercator projection at the current camera (no tilt or
// rotation).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.fromScreen(point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        float[] p = map.toScreen(latLng);
        return new Point(Math.round(p[0]), Math.round(p[1]));
    }
}
