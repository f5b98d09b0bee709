// Stand-in for the AMap 3D map SDK (com.autonavi.amap.mapcore.Inner_3dMap_location): a location fix of the map's
// my-location layer, an android.location.Location with the city and citycode AMap adds (the stand-in map fills
// them from the place data nearest the fix).
package com.autonavi.amap.mapcore;

import android.location.Location;

public class Inner_3dMap_location extends Location {
    private String city = "";
    private String cityCode = "";

    public Inner_3dMap_location(Location location) {
        super(location);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
