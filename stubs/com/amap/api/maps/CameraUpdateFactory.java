// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdateFactory): the camera moves the app asks for.
// scrollBy moves the view centre by pixels; the bounds moves pick the largest zoom (up to 20) at which the
// bounds fit in the view less the padding, centred in the padded area.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((map, current) -> new CameraPosition(position.target, AMap.clampZoom(position.zoom),
                position.tilt, position.bearing));
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((map, current) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate((map, current) -> {
            double[] world = map.toWorld(current.target, current.zoom);
            LatLng target = map.fromWorld(world[0] + xPixel, world[1] + yPixel, current.zoom);
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        });
    }

    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft, final int paddingRight,
                                                   final int paddingTop, final int paddingBottom) {
        return new CameraUpdate((map, current) -> {
            int width = map.viewWidth();
            int height = map.viewHeight();
            float availableWidth = Math.max(1, width - paddingLeft - paddingRight);
            float availableHeight = Math.max(1, height - paddingTop - paddingBottom);
            // Size of the bounds in pixels at zoom 0, then the zoom that fits both directions.
            double[] sw0 = map.toWorld(bounds.southwest, 0f);
            double[] ne0 = map.toWorld(bounds.northeast, 0f);
            double spanX = Math.abs(ne0[0] - sw0[0]);
            double spanY = Math.abs(sw0[1] - ne0[1]);
            double zoomX = spanX <= 0 ? AMap.MAX_ZOOM : Math.log(availableWidth / spanX) / Math.log(2);
            double zoomY = spanY <= 0 ? AMap.MAX_ZOOM : Math.log(availableHeight / spanY) / Math.log(2);
            float zoom = AMap.clampZoom((float) Math.min(zoomX, zoomY));
            double[] sw = map.toWorld(bounds.southwest, zoom);
            double[] ne = map.toWorld(bounds.northeast, zoom);
            double centerX = (sw[0] + ne[0]) / 2;
            double centerY = (sw[1] + ne[1]) / 2;
            // Put the bounds' centre at the centre of the padded area, not of the whole view.
            double offsetX = (paddingLeft - paddingRight) / 2.0;
            double offsetY = (paddingTop - paddingBottom) / 2.0;
            LatLng target = map.fromWorld(centerX - offsetX, centerY - offsetY, zoom);
            return new CameraPosition(target, zoom, 0f, 0f);
        });
    }
}
