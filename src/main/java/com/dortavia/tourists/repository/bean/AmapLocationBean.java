package com.dortavia.tourists.repository.bean;

import java.util.List;

/**
 * Raw reply of AMap's web geocoder (v3/geocode/geo). status "1" is success, info is the
 * service's message, and each geocode's location is "lng,lat".
 */
public class AmapLocationBean {

    private String status;
    private String info;
    private List<Geocode> geocodes;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<Geocode> getGeocodes() {
        return geocodes;
    }

    public void setGeocodes(List<Geocode> geocodes) {
        this.geocodes = geocodes;
    }

    public static class Geocode {

        private String location;

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }
}
