package com.dortavia.tourists.repository.bean;

/**
 * One of a keeper's services (api/visitor/order/listAllButerServices). servicePrice is decimal
 * text.
 * Input flags: serviceDayAndHoursFlag true counts time in days, false in hours;
 * serviceIdcardFlag asks for the tourists' ID cards; serviceTimeFlag asks for the service dates;
 * servicePriceDayFlag / servicePricePersonFlag / servicePriceTimesFlag say the price is counted per
 * day (hour), per person or per time; servicePersonFlag asks for the number of service persons.
 */
public class KeeperServiceDetail {

    private String id;
    private String serviceTitle;
    private String servicePrice;
    private String serviceDesc;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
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
