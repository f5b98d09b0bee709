/*
 * Holds one collected keeper as plain mutable fields with getters and setters and no other logic.
 * Every value, the score and served-person count included, is kept as text, so any arithmetic or
 * sorting needs the caller to parse it first.
 */
package com.dortavia.tourists.repository.bean;

import java.util.List;

/**
 * A collected keeper. id is the keeper id.
 */
public class JYCollection {

    private String id;
    private String headUrl;
    private String realName;
    /**
     * The score is a String, not a number, so comparing two scores as text gives string order, not
     * numeric order.
     */
    private String servicesScore;
    private String servicePersonNum;
    /**
     * The list is stored and returned by reference, so changes made through the getter show up in
     * this object; it stays null until set.
     */
    private List<String> serviceList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getServicesScore() {
        return servicesScore;
    }

    public void setServicesScore(String servicesScore) {
        this.servicesScore = servicesScore;
    }

    public String getServicePersonNum() {
        return servicePersonNum;
    }

    public void setServicePersonNum(String servicePersonNum) {
        this.servicePersonNum = servicePersonNum;
    }

    public List<String> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<String> serviceList) {
        this.serviceList = serviceList;
    }
}
