package com.dortavia.tourists.repository.bean;

/**
 * Result of a call (or of the query for the calling order): the id of the call order.
 */
public class CallResult {

    private String orderServerId;

    public String getOrderServerId() {
        return orderServerId;
    }

    public void setOrderServerId(String orderServerId) {
        this.orderServerId = orderServerId;
    }
}
