// Stand-in for AMap search (com.amap.api.services.geocoder.GeocodeSearch): geocoding answered from the place
// data file (see core.PlaceData) instead of AMap's servers. Reverse geocoding gives the nearest place's
// province, city, citycode, district, adcode and full address (plus the places within the query radius);
// geocoding gives the places whose name or address contains the name, in the query's city. The asynchronous
// calls answer the listener on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.getPoint() == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        LatLonPoint point = query.getPoint();
        PlaceData.Place nearest = PlaceData.nearest(context, point.getLatitude(), point.getLongitude());
        RegeocodeAddress address = new RegeocodeAddress();
        if (nearest == null) return address;
        address.setProvince(nearest.province);
        address.setCity(nearest.city);
        address.setCityCode(nearest.cityCode);
        address.setDistrict(nearest.district);
        address.setAdCode(nearest.adcode);
        address.setBuilding(nearest.name);
        address.setFormatAddress(nearest.formatAddress());
        List<PoiItem> pois = new ArrayList<>();
        List<PlaceData.Place> near = new ArrayList<>();
        for (PlaceData.Place p : PlaceData.all(context)) {
            if (PlaceData.distance(point.getLatitude(), point.getLongitude(), p.lat, p.lng) <= query.getRadius()) near.add(p);
        }
        near.sort((a, b) -> Double.compare(PlaceData.distance(point.getLatitude(), point.getLongitude(), a.lat, a.lng),
                PlaceData.distance(point.getLatitude(), point.getLongitude(), b.lat, b.lng)));
        for (PlaceData.Place p : near) {
            PoiItem item = p.toPoiItem();
            item.setDistance((int) Math.round(PlaceData.distance(point.getLatitude(), point.getLongitude(), p.lat, p.lng)));
            pois.add(item);
        }
        address.setPois(pois);
        return address;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RegeocodeResult result;
        int code;
        try {
            result = new RegeocodeResult(query, getFromLocation(query));
            code = AMapException.CODE_AMAP_SUCCESS;
        } catch (AMapException e) {
            result = new RegeocodeResult(query, null);
            code = e.getErrorCode();
        }
        final RegeocodeResult answer = result;
        final int rCode = code;
        mainHandler.post(() -> {
            if (listener != null) listener.onRegeocodeSearched(answer, rCode);
        });
    }

    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        if (query == null || query.getLocationName() == null || query.getLocationName().trim().isEmpty()) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        String name = query.getLocationName().trim();
        List<GeocodeAddress> out = new ArrayList<>();
        for (PlaceData.Place p : PlaceData.all(context)) {
            if (!PlaceData.inCity(p, query.getCity())) continue;
            if (p.name.contains(name) || p.address.contains(name) || p.formatAddress().contains(name)) {
                GeocodeAddress a = new GeocodeAddress();
                a.setFormatAddress(p.formatAddress());
                a.setProvince(p.province);
                a.setCity(p.city);
                a.setDistrict(p.district);
                a.setAdcode(p.adcode);
                a.setLatLonPoint(new LatLonPoint(p.lat, p.lng));
                a.setLevel("兴趣点");
                out.add(a);
            }
        }
        return out;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        List<GeocodeAddress> list;
        int code;
        try {
            list = getFromLocationName(query);
            code = AMapException.CODE_AMAP_SUCCESS;
        } catch (AMapException e) {
            list = new ArrayList<>();
            code = e.getErrorCode();
        }
        final GeocodeResult answer = new GeocodeResult(query, list);
        final int rCode = code;
        mainHandler.post(() -> {
            if (listener != null) listener.onGeocodeSearched(answer, rCode);
        });
    }
}
