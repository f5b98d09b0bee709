/*
 * Carries a price breakdown of insurance, service, ticket and total fees, plus an order server id.
 * All values are strings, stored and returned unchanged. No arithmetic is done and nothing checks
 * that the parts add up to the total.
 */
package com.dortavia.tourists.repository.bean;

public class OrderPrice {


    /**
     * 保险费
     */
    private String insuranceFee;
    /**
     * 服务费
     */
    private String serviceFee;
    /**
     * 门票费
     */
    private String ticketFee;
    /**
     * 总费用
     */
    private String totalFee;
    /**
     * 订单id
     */
    private String orderServerId;


    public String getInsuranceFee() {
        return insuranceFee;
    }

    public void setInsuranceFee(String insuranceFee) {
        this.insuranceFee = insuranceFee;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getTicketFee() {
        return ticketFee;
    }

    public void setTicketFee(String ticketFee) {
        this.ticketFee = ticketFee;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getOrderServerId() {
        return orderServerId;
    }

    public void setOrderServerId(String orderServerId) {
        this.orderServerId = orderServerId;
    }
}
