// Stand-in for AMap search (com.amap.api.services.geocoder.GeocodeSearch): geocoding answered from the place
// data file (see core.PlaceData) instead of AMap's servers. Reverse geocoding gives the nearest place's city,
// citycode and full address. getFromLocationAsyn answers the listener on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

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
        address.setCity(nearest.city);
        address.setCityCode(nearest.cityCode);
        address.setFormatAddress(nearest.formatAddress());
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
}
