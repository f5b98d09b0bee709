package com.dortavia.tourists.repository.bean;

/**
 * A keeper matched to a call, with the service it offers. keeperScore and servicePrice are
 * decimal text.
 * Input flags: serviceDayAndHoursFlag true counts time in days, false in hours;
 * serviceIdcardFlag asks for the tourists' ID cards; serviceTimeFlag asks for the service dates;
 * servicePriceDayFlag / servicePricePersonFlag / servicePriceTimesFlag say the price is counted per
 * day (hour), per person or per time; servicePersonFlag asks for the number of service persons.
 */
public class MatchKeeper {

    private String keeperId;
    private String serviceId;
    private String headUrl;
    private String keeperName;
    private String keeperScore;
    private String distance;
    private String keeperOrderNum;
    private String servicePrice;
    private boolean serviceDayAndHoursFlag;
    private boolean serviceIdcardFlag;
    private boolean serviceTimeFlag;
    private boolean servicePriceDayFlag;
    private boolean servicePricePersonFlag;
    private boolean servicePriceTimesFlag;
    private boolean servicePersonFlag;

    /**
     * The price is counted per day (or per hour, when serviceDayAndHoursFlag is false), so the
     * number of days/hours is asked for.
     */
    public boolean needInputTime() {
        return servicePriceDayFlag;
    }

    /**
     * The price is counted per person, so the number of people served is asked for.
     */
    public boolean needInputPersonForPrice() {
        return servicePricePersonFlag;
    }

    /**
     * The price is counted per time, so the number of times is asked for.
     */
    public boolean needInputTimes() {
        return servicePriceTimesFlag;
    }

    /**
     * The service needs the number of service persons.
     */
    public boolean needInputServicePerson() {
        return servicePersonFlag;
    }

    public String getKeeperId() {
        return keeperId;
    }

    public void setKeeperId(String keeperId) {
        this.keeperId = keeperId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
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

    public String getKeeperScore() {
        return keeperScore;
    }

    public void setKeeperScore(String keeperScore) {
        this.keeperScore = keeperScore;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getKeeperOrderNum() {
        return keeperOrderNum;
    }

    public void setKeeperOrderNum(String keeperOrderNum) {
        this.keeperOrderNum = keeperOrderNum;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public boolean isServiceDayAndHoursFlag() {
        return serviceDayAndHoursFlag;
    }

    public void setServiceDayAndHoursFlag(boolean serviceDayAndHoursFlag) {
        this.serviceDayAndHoursFlag = serviceDayAndHoursFlag;
    }

    public boolean isServiceIdcardFlag() {
        return serviceIdcardFlag;
    }

    public void setServiceIdcardFlag(boolean serviceIdcardFlag) {
        this.serviceIdcardFlag = serviceIdcardFlag;
    }

    public boolean isServiceTimeFlag() {
        return serviceTimeFlag;
    }

    public void setServiceTimeFlag(boolean serviceTimeFlag) {
        this.serviceTimeFlag = serviceTimeFlag;
    }

    public boolean isServicePriceDayFlag() {
        return servicePriceDayFlag;
    }

    public void setServicePriceDayFlag(boolean servicePriceDayFlag) {
        this.servicePriceDayFlag = servicePriceDayFlag;
    }

    public boolean isServicePricePersonFlag() {
        return servicePricePersonFlag;
    }

    public void setServicePricePersonFlag(boolean servicePricePersonFlag) {
        this.servicePricePersonFlag = servicePricePersonFlag;
    }

    public boolean isServicePriceTimesFlag() {
        return servicePriceTimesFlag;
    }

    public void setServicePriceTimesFlag(boolean servicePriceTimesFlag) {
        this.servicePriceTimesFlag = servicePriceTimesFlag;
    }

    public boolean isServicePersonFlag() {
        return servicePersonFlag;
    }

    public void setServicePersonFlag(boolean servicePersonFlag) {
        this.servicePersonFlag = servicePersonFlag;
    }
}
