// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMapUtils): the straight-line (great-circle, haversine)
// distance between two points in metres.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    private static final double EARTH_RADIUS = 6371000d;

    public static float calculateLineDistance(LatLng start, LatLng end) {
        if (start == null || end == null) return 0f;
        double p1 = Math.toRadians(start.latitude);
        double p2 = Math.toRadians(end.latitude);
        double dp = p2 - p1;
        double dl = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (float) (2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
