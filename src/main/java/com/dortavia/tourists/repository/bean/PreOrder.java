package com.dortavia.tourists.repository.bean;

/**
 * An unpaid order created by prePay.
 */
public class PreOrder {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
