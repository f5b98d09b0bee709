/*
 * Extends the basic order with detail data: buter details, a fee breakdown kept as strings,
 * validation and confirmation data, a ticket, a start position, and refund data held in the nested
 * Refuse class. Apart from two gender checks it only stores and returns values. It inherits all of
 * Order's countdown logic, which still needs initCountdownEndTime once the fields are filled.
 */
package com.dortavia.tourists.repository.bean;

import java.util.List;

/**
 * Every field and countdown method of Order is inherited unchanged; the class only adds more
 * stored values.
 */
public class OrderDetail extends Order {
    /**
     * 管家年龄
     */
    private String buterAge;
    /**
     * 管家性别
     */
    private Integer buterGender;
    /**
     * 管家电话
     */
    private String buterPhone;
    /**
     * 保险费
     */
    private String insuranceFee;
    /**
     * 服务费
     */
    private String serviceFee;
    /**
     * 服务评分
     */
    private Float serviceScore;
    /**
     * 门票费
     */
    private String ticketFee;
    /**
     * 总费用
     */
    private String totalFee;
    /**
     * 订单验证码
     */
    private String validateCode;
    /**
     * Free-text tag for the buter, stored and returned unchanged.
     */
    private String buterTag;

    /**
     * Kept as a string, with no numeric parsing here.
     */
    private String buterServPeopleNum;

    /**
     * 计算天数和小时
     */
    private String calulateDayAndHour;

    /**
     * 服务人数
     */
    private String servicePersonNum;

    /**
     * 门票
     */
    private RedPacket.Ticket ticket;

    /**
     * Primitive doubles, so the start position stays 0.0 if it is never set, rather than null.
     */
    private double startposLat;
    private double startposLon;

    /**确认验证码*/
    private String confirmValidateCode;

    /**
    * 延长的时间
     */
    private String extendTime;

    /**
     * 确认图片列表
     */
    private List<String> confirmPictureList;

    /**
     * 确认消息
     */
    private String confirmMessage;

    /**
     * Refund reason, fee and time, held in the nested Refuse class.
     */
    private Refuse refund;

    /**
     * 管家服务评分
     */
    private Float buterServiceScore;

    /**
     * 1 means male and 2 means female. Null or any other value makes both checks false.
     */
    public boolean isMaleKeeper() {
        return buterGender != null && buterGender == 1;
    }

    public boolean isFemaleKeeper() {
        return buterGender != null && buterGender == 2;
    }

    public String getButerAge() {
        return buterAge;
    }

    public void setButerAge(String buterAge) {
        this.buterAge = buterAge;
    }

    public String getButerPhone() {
        return buterPhone;
    }

    public void setButerPhone(String buterPhone) {
        this.buterPhone = buterPhone;
    }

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

    public Float getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(Float serviceScore) {
        this.serviceScore = serviceScore;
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

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public Integer getButerGender() {
        return buterGender;
    }

    public void setButerGender(Integer buterGender) {
        this.buterGender = buterGender;
    }

    public String getButerTag() {
        return buterTag;
    }

    public void setButerTag(String buterTag) {
        this.buterTag = buterTag;
    }

    public String getCalulateDayAndHour() {
        return calulateDayAndHour;
    }

    public void setCalulateDayAndHour(String calulateDayAndHour) {
        this.calulateDayAndHour = calulateDayAndHour;
    }

    public String getServicePersonNum() {
        return servicePersonNum;
    }

    public void setServicePersonNum(String servicePersonNum) {
        this.servicePersonNum = servicePersonNum;
    }

    /**
     * The ticket is held as a RedPacket.Ticket and passed through without any checks.
     */
    public RedPacket.Ticket getTicket() {
        return ticket;
    }

    public void setTicket(RedPacket.Ticket ticket) {
        this.ticket = ticket;
    }

    public String getButerServPeopleNum() {
        return buterServPeopleNum;
    }

    public void setButerServPeopleNum(String buterServPeopleNum) {
        this.buterServPeopleNum = buterServPeopleNum;
    }

    public double getStartposLat() {
        return startposLat;
    }

    public void setStartposLat(double startposLat) {
        this.startposLat = startposLat;
    }

    public double getStartposLon() {
        return startposLon;
    }

    public void setStartposLon(double startposLon) {
        this.startposLon = startposLon;
    }

    public String getConfirmValidateCode() {
        return confirmValidateCode;
    }

    public void setConfirmValidateCode(String confirmValidateCode) {
        this.confirmValidateCode = confirmValidateCode;
    }

    public String getExtendTime() {
        return extendTime;
    }

    public void setExtendTime(String extendTime) {
        this.extendTime = extendTime;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are visible through this
     * object.
     */
    public List<String> getConfirmPictureList() {
        return confirmPictureList;
    }

    public void setConfirmPictureList(List<String> confirmPictureList) {
        this.confirmPictureList = confirmPictureList;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public Refuse getRefund() {
        return refund;
    }

    public void setRefund(Refuse refund) {
        this.refund = refund;
    }

    /**
     * The accessor name uses a lower-case s in "service", unlike the field, and callers must use
     * this spelling.
     */
    public Float getButerserviceScore() {
        return buterServiceScore;
    }

    public void setButerserviceScore(Float buterServiceScore) {
        this.buterServiceScore = buterServiceScore;
    }

    /**
     * Plain holder for the refund reason, fee and time, all kept as strings with no parsing or
     * checks.
     */
    public static class Refuse{

        private String refundReason;
        private String refundFee;
        private String refundTime;

        public String getRefundReason() {
            return refundReason;
        }

        public void setRefundReason(String refundReason) {
            this.refundReason = refundReason;
        }

        public String getRefundFee() {
            return refundFee;
        }

        public void setRefundFee(String refundFee) {
            this.refundFee = refundFee;
        }

        public String getRefundTime() {
            return refundTime;
        }

        public void setRefundTime(String refundTime) {
            this.refundTime = refundTime;
        }
    }//end of inner class



}
