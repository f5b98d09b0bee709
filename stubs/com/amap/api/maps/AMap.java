// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap): the map controller of a MapView. The served SDK
// draws through its Android-only native engine, so this keeps the map's state itself: the camera (Web Mercator,
// no tilt or rotation), the markers and their info window (built by the InfoWindowAdapter), and the
// my-location layer, fed by Android's LocationManager (GPS and network providers) while my-location is
// enabled; each fix becomes an Inner_3dMap_location whose city and citycode come from the place data nearest
// to it. Camera moves by code are reported to the OnCameraChangeListener like user moves: once per
// batch of moves made together (posted to the main thread), onCameraChange then onCameraChangeFinish. A user
// drag reports onCameraChange while dragging and onCameraChangeFinish on release.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.PlaceData;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap implements Marker.Owner {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private CustomMapStyleOptions customMapStyleOptions;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private boolean reportPending;

    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private Inner_3dMap_location myLocation;
    private boolean firstFix = true;
    private LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- camera and projection ----

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private double worldSize(float zoom) {
        float density = mapView.getResources().getDisplayMetrics().density;
        return 256d * density * Math.pow(2, zoom);
    }

    /** World pixel coordinates of a point at a zoom (Web Mercator, origin at the top-left of the world). */
    double[] toWorld(LatLng latLng, float zoom) {
        double size = worldSize(zoom);
        double x = (latLng.longitude + 180d) / 360d * size;
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double lng = x / size * 360d - 180d;
        double n = Math.PI - 2 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    int viewWidth() {
        int w = mapView.getWidth();
        return w > 0 ? w : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        int h = mapView.getHeight();
        return h > 0 ? h : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    LatLng fromScreen(float x, float y) {
        double[] center = toWorld(camera.target, camera.zoom);
        return fromWorld(center[0] + x - viewWidth() / 2d, center[1] + y - viewHeight() / 2d, camera.zoom);
    }

    float[] toScreen(LatLng latLng) {
        double[] center = toWorld(camera.target, camera.zoom);
        double[] p = toWorld(latLng, camera.zoom);
        return new float[]{(float) (p[0] - center[0] + viewWidth() / 2d), (float) (p[1] - center[1] + viewHeight() / 2d)};
    }

    /** Metres one pixel covers at the camera's latitude. */
    double metersPerPixel() {
        return Math.cos(Math.toRadians(camera.target.latitude)) * 2 * Math.PI * 6378137d / worldSize(camera.zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return projection;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) return;
        camera = update.apply(this, camera);
        mapView.onMapChanged();
        scheduleCameraReport();
    }

    private void scheduleCameraReport() {
        if (reportPending) return;
        reportPending = true;
        mainHandler.post(() -> {
            reportPending = false;
            OnCameraChangeListener listener = onCameraChangeListener;
            if (listener != null) {
                listener.onCameraChange(camera);
                listener.onCameraChangeFinish(camera);
            }
        });
    }

    /** A user drag moved the map by these pixels. */
    void userScroll(float dx, float dy) {
        camera = CameraUpdateFactory.scrollBy(dx, dy).apply(this, camera);
        mapView.onMapChanged();
        if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
    }

    void userScrollEnd() {
        if (onCameraChangeListener != null) onCameraChangeListener.onCameraChangeFinish(camera);
    }

    /** A tap on the map view: the topmost marker under it is clicked. */
    void userTap(float x, float y) {
        // Taps are tested by the order markers were added in, newest first, so where icons overlap
        // the marker added later wins. No z-index is looked at here, while the AMap SDK stacks
        // markers by z-index.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) continue;
            float[] box = markerBox(marker);
            if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3]) {
                boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
                if (!handled) marker.showInfoWindow();
                return;
            }
        }
    }

    /** left, top, right, bottom of the marker's icon on screen. */
    float[] markerBox(Marker marker) {
        float[] p = toScreen(marker.getPosition());
        List<BitmapDescriptor> icons = marker.getIcons();
        int w = icons.isEmpty() ? 0 : icons.get(0).getWidth();
        int h = icons.isEmpty() ? 0 : icons.get(0).getHeight();
        float left = p[0] - marker.getAnchorU() * w;
        float top = p[1] - marker.getAnchorV() * h;
        return new float[]{left, top, left + w, top + h};
    }

    // ---- settings and listeners ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Kept; the stand-in map draws no styles. */
    public void setCustomMapStyle(CustomMapStyleOptions options) {
        customMapStyleOptions = options;
    }

    public CustomMapStyleOptions getCustomMapStyleOptions() {
        return customMapStyleOptions;
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        mapView.onMapChanged();
        return marker;
    }

    List<Marker> markers() {
        return markers;
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        mapView.onMapChanged();
    }

    @Override
    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) hideInfoWindow(marker);
        markers.remove(marker);
        mapView.onMapChanged();
    }

    @Override
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) return;
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker.getTitle() != null) {
            view = mapView.defaultInfoWindow(marker);
        }
        infoWindowMarker = marker;
        infoWindowView = view;
        mapView.setInfoWindow(view);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (marker != infoWindowMarker) return;
        infoWindowMarker = null;
        infoWindowView = null;
        mapView.setInfoWindow(null);
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker && infoWindowView != null;
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    // ---- my location ----

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled) {
            firstFix = true;
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
        mapView.onMapChanged();
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style == null ? new MyLocationStyle() : style;
        if (myLocationEnabled) {
            stopLocationUpdates();
            startLocationUpdates();
        }
        mapView.onMapChanged();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    private void startLocationUpdates() {
        Context context = mapView.getContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        long interval = Math.max(0, myLocationStyle.getInterval());
        Location last = null;
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers == null || !providers.contains(provider)) continue;
            try {
                locationManager.requestLocationUpdates(provider, interval, 0f, locationListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
            } catch (SecurityException | IllegalArgumentException ignored) {
                // No location permission, or the provider is gone: no fixes from it.
            }
        }
        if (last != null) {
            final Location first = last;
            mainHandler.post(() -> {
                if (myLocationEnabled && myLocation == null) onLocation(first);
            });
        }
    }

    private void stopLocationUpdates() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void onLocation(Location location) {
        if (!myLocationEnabled || location == null) return;
        Inner_3dMap_location loc = new Inner_3dMap_location(location);
        PlaceData.Place place = PlaceData.nearest(mapView.getContext(), location.getLatitude(), location.getLongitude());
        if (place != null) {
            loc.setCity(place.city);
            loc.setCityCode(place.cityCode);
        }
        myLocation = loc;
        int type = myLocationStyle.getMyLocationType();
        boolean follow = type == MyLocationStyle.LOCATION_TYPE_FOLLOW || type == MyLocationStyle.LOCATION_TYPE_MAP_ROTATE
                || type == MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE;
        // Every fix is taken in, whatever the type, while in the AMap SDK the SHOW and LOCATE
        // types locate only once. Here LOCATE re-centres only on the first fix after enabling,
        // because setMyLocationEnabled resets firstFix. FOLLOW and both ROTATE types re-centre on
        // each fix. The bearing is never turned, though in the SDK the ROTATE types turn the map
        // or the dot with the device's heading.
        if (follow || (type == MyLocationStyle.LOCATION_TYPE_LOCATE && firstFix)) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude())));
        }
        firstFix = false;
        mapView.onMapChanged();
        if (onMyLocationChangeListener != null) onMyLocationChangeListener.onMyLocationChange(loc);
    }

    Inner_3dMap_location myLocation() {
        return myLocation;
    }

    void destroy() {
        stopLocationUpdates();
        myLocationEnabled = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
