/*
 * Holds one keeper shown on the map: id, position, avatar url, name, served count, score and tag,
 * each behind a plain getter and setter with no logic or checks.
 */
package com.dortavia.tourists.repository.bean;

/**
 * A keeper near the user, shown as a map marker. lantitude/longtitude are spelled as the server spells them.
 */
public class HouseKeeperService {

    private String keeperId;
    /**
     * Both coordinates are primitive doubles, so a keeper whose position was never set reads as
     * 0.0, 0.0 rather than null.
     */
    private double lantitude;
    private double longtitude;
    private String headUrl;
    private String keeperName;
    /**
     * Kept as a String, so it is shown as given and must be parsed before any arithmetic.
     */
    private String servedCount;
    /**
     * A primitive float, so an unset score reads as 0 rather than null.
     */
    private float score;
    private String tagName;

    public String getKeeperId() {
        return keeperId;
    }

    public void setKeeperId(String keeperId) {
        this.keeperId = keeperId;
    }

    public double getLantitude() {
        return lantitude;
    }

    public void setLantitude(double lantitude) {
        this.lantitude = lantitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getKeeperName() {
        return keeperName;
    }

    public void setKeeperName(String keeperName) {
        this.keeperName = keeperName;
    }

    public String getServedCount() {
        return servedCount;
    }

    public void setServedCount(String servedCount) {
        this.servedCount = servedCount;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
