// Stand-in for AMap search (com.amap.api.services.poisearch.PoiSearch): keyword search answered from the place
// data file (see core.PlaceData) instead of AMap's servers. The places of the query's city (a name, citycode or
// adcode; empty for any) whose name contains the keyword come first, then those whose address contains it, one
// page of pageSize (pages counted from 1; 0 is taken as 1). searchPOIAsyn answers the listener on the main
// thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean requireSubPois;

        public Query(String query, String ctgr, String city) {
            this.queryString = query;
            this.category = ctgr;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize <= 0 ? 20 : pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void requireSubPois(boolean requireSubPois) {
            this.requireSubPois = requireSubPois;
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public PoiResult searchPOI() throws AMapException {
        Query q = query;
        if (q == null || ((q.getQueryString() == null || q.getQueryString().trim().isEmpty())
                && (q.getCategory() == null || q.getCategory().trim().isEmpty()))) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        String keyword = q.getQueryString() == null ? "" : q.getQueryString().trim();
        List<PlaceData.Place> byName = new ArrayList<>();
        List<PlaceData.Place> byAddress = new ArrayList<>();
        for (PlaceData.Place p : PlaceData.all(context)) {
            if (!PlaceData.inCity(p, q.getCity())) continue;
            if (p.name.contains(keyword)) byName.add(p);
            else if (p.address.contains(keyword)) byAddress.add(p);
        }
        byName.addAll(byAddress);
        int size = q.getPageSize();
        int page = Math.max(1, q.getPageNum());
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(byName.size(), page * size); i++) {
            items.add(byName.get(i).toPoiItem());
        }
        return new PoiResult(q, items);
    }

    public void searchPOIAsyn() {
        PoiResult result;
        int code;
        try {
            result = searchPOI();
            code = AMapException.CODE_AMAP_SUCCESS;
        } catch (AMapException e) {
            result = new PoiResult(query, new ArrayList<PoiItem>());
            code = e.getErrorCode();
        }
        final PoiResult answer = result;
        final int rCode = code;
        mainHandler.post(() -> {
            if (listener != null) listener.onPoiSearched(answer, rCode);
        });
    }
}
