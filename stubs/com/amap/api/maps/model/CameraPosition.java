// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.CameraPosition): where the map looks (target at
// the view centre, zoom level, tilt and bearing in degrees).
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) throw new IllegalArgumentException("target is null");
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
