/*
 * Carries the values of a WeChat payment order, all as strings, each with a matching getter and
 * setter and no checks or conversions, so every value passes on exactly as it was set. Even
 * timeStamp stays text and is never parsed here. A field that was never set stays null, and that
 * null is handed on as it is.
 */
package com.dortavia.tourists.repository.bean;

/**
 * WeChat pay parameters from api/visitor/index/weichatpay, copied unchanged into a PayReq.
 */
public class WeChatPayParams {

    /**
     * Each field below is read and written only through the getter and setter of the same name.
     */
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String packageInfo;
    private String paySign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(String packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }
}
