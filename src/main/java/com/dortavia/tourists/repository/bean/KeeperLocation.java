/*
 * Holds the keeper's last position as boxed Doubles, so either may be null and must be checked
 * before unboxing.
 */
package com.dortavia.tourists.repository.bean;

/**
 * Last known position of the keeper serving an order.
 */
public class KeeperLocation {

    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
