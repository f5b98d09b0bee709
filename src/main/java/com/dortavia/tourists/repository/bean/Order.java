/*
 * Holds one order's data and turns its time strings into the countdown or elapsed timer shown for
 * it. Call initCountdownEndTime after the fields are filled. It parses one time string into
 * countdownEndTime or timerStartTime, and every later timeout check, countdown decision and label
 * reads those two fields. getCountdownLabel either counts up from the start for a servicing
 * offline order or counts down to the end when needCountdown agrees. In both cases it splits the
 * millisecond gap into hours, minutes and seconds. Empty or unparseable time strings become 0,
 * which for a paid order means no countdown.
 */
package com.dortavia.tourists.repository.bean;

import android.text.TextUtils;

import com.dortavia.tourists.utils.OrderStatus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Order{
    /**
     * Shared parser for every time string here. The text must match this pattern, and it is read
     * in the device's default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected String buterName;
    protected String headUrl;
    protected String id;
    protected String merchantId;
    /**
     * isAppointOrder reads 0 as an appointment order; null or any other value is not an
     * appointment.
     */
    protected Integer orderType;
    protected String payAmount;
    protected String payTime;
    protected String serviceStartTime;
    protected String serviceTime;
    protected String serviceTitle;
    /**
     * isOnlineOrder reads 0 as online and isOfflineOrder reads 1 as offline; null or any other
     * value is neither.
     */
    protected Integer serviceType;
    /**
     * Compared with OrderStatus constants; null fails every status check below.
     */
    protected Integer status;
    /**
     * For a paid appointment offline order, initCountdownEndTime parses this as the countdown end.
     */
    protected String orderingTime;

    /** 到达服务地点时间，用在线下订单(status == 2)倒计时 */
    protected String arrivalCountdownTime;

    /** 服务倒计时结束时间,用在线上订单(status == 3)倒计时 */
    protected String serviceCountdownTime;

    /** 预约订单进入倒计时的起始时间 */
    protected String orderingCountDownStartTime;

    /** true代表已评价 */
    protected boolean comment;


    /**
     * 服务结束时间
     */
    protected String serviceEndTime;

    /**
     * 取消标记
     */
    protected boolean cancelFlag;

    /** 倒计时结束时间，由initCountdownEndTime初始化 */
    private long countdownEndTime;
    /** 计时开始时间戳,由initCountdownEndTime初始化 */
    private long timerStartTime;

    public boolean isOnlineOrder() {
        return serviceType != null && serviceType == 0;
    }

    public boolean isOfflineOrder() {
        return serviceType != null && serviceType == 1;
    }

    public boolean isAppointOrder() {
        return orderType != null && orderType == 0;
    }

    /**
     * status == 2，并且超过到达时间。
     */
    public boolean isTimeoutForArrive() {
        boolean over = false;
        // Uses countdownEndTime as set by initCountdownEndTime. If that never ran, or the string
        // did not parse, the value is 0, so a paid order reports as timed out.
        if (status != null && status == OrderStatus.ORDER_STATUS_PAY) {
            if (countdownEndTime <= System.currentTimeMillis()) {
                over = true;
            }

        }
        return over;
    }

    public void initCountdownEndTime() {
        // Only the first matching branch assigns a value. For any other status or type, both
        // fields keep what they held before, which is 0 on a new object.
        if (isOfflineOrder() && status != null && status == OrderStatus.ORDER_STATUS_PAY) {
            if (isAppointOrder()) { //预约到达订单
                countdownEndTime = getTimestampByTimeString(orderingTime);
            } else {
                countdownEndTime = getTimestampByTimeString(arrivalCountdownTime);
            }
        } else if (status != null && status == OrderStatus.ORDER_STATUS_SERVICING) {
            if (isOnlineOrder()) { //线上
                countdownEndTime = getTimestampByTimeString(serviceCountdownTime);
            } else { //线下
                timerStartTime = getTimestampByTimeString(serviceStartTime);
            }
        }
    }

    /**
     * Returns epoch milliseconds, or 0 for null, empty or unparseable text; callers treat 0 as
     * unset.
     */
    private long getTimestampByTimeString(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return 0;
        }

        try {
            // The parser is lenient by default, so out-of-range fields roll over instead of
            // failing, and text after a matched prefix is ignored.
            Date date = dateFormat.parse(timeString);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * 是否进入预约定时周期
     *
     * @param now 当前时间
     */
    public boolean isEnterAppointTime(long now) {
        // Non-appointment orders are always in their period. An empty start string parses to 0,
        // which is at or before any current time, so it also counts as entered.
        if (isAppointOrder()) {
            long enterTime = getTimestampByTimeString(orderingCountDownStartTime);
            return enterTime <= now;
        }

        return true;
    }

    /**
     * 是否需要倒计时(Order创建后需要调用initCountdownEndTime初始化)。
     *
     * @param now 当前时间
     */
    public boolean needCountdown(long now) {
        // A paid appointment whose countdown start is still in the future shows no countdown yet.
        if (isAppointOrder() && status != null && status == OrderStatus.ORDER_STATUS_PAY && !isEnterAppointTime(now)) {
            return false;
        }

        // Otherwise, a set end time or any servicing status is enough. Servicing offline orders
        // have no end time and count up instead.
        return countdownEndTime > 0 || (status != null && status == OrderStatus.ORDER_STATUS_SERVICING);
    }

    /**
     * 用于订单列表显示中，是否需要倒计时。
     */
    public boolean needCountdownForList(long now) {
        // Keeps only paid offline orders and servicing online orders. A servicing offline order,
        // which shows a count-up timer, is therefore left out of list countdowns.
        return status != null && ((status == OrderStatus.ORDER_STATUS_PAY && isOfflineOrder()) || (status == OrderStatus.ORDER_STATUS_SERVICING && isOnlineOrder())) && needCountdown(now);
    }

    /**
     * 获取倒计时时间。
     */
    public String getCountdownLabel() {
        // The clock is read once so that hours, minutes and seconds all come from the same
        // instant.
        long now = System.currentTimeMillis();
        // Checked first because needCountdown is also true for servicing offline orders, which
        // must count up rather than down.
        if (isCountdownForTimer()) {
            long hour = getTimerHour(now);
            long minute = getTimerMinute(hour, now);
            long second = getTimerSecond(now);

            // Example: 3,725,000 ms since the start gives 1 hour, 2 minutes and 5 seconds, shown
            // as 01:02:05. Hours are not wrapped, so 100 hours prints as 100.
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else if (needCountdown(now)) {
            long hour = getCountdownHour(now);
            long minute = getCountdownMinute(hour, now);
            long second = getCountdownSeconds(now);

            return String.format("%02d:%02d:%02d", hour, minute, second);
        }

        // Null means no countdown or timer applies, and callers must handle it.
        return null;
    }

    public boolean isCountdownForTimer() {
        return status != null && status == OrderStatus.ORDER_STATUS_SERVICING && isOfflineOrder();
    }

    /**
     * 计算从开始时间到当前时间的小时数。
     */
    public long getTimerHour(long now) {
        long ms = now - timerStartTime;
        if (ms <= 0) {
            return 0;
        }

        // Whole hours elapsed since timerStartTime; a start later than now gives 0.
        return ms / 60 / 60 / 1000;
    }

    public long getTimerMinute(long hour, long now) {
        // Subtracts the hours already counted, which leaves the minutes within the current hour.
        // The caller must pass the hour from getTimerHour for the same now.
        long ms = now - hour * 60L * 60 * 1000 - timerStartTime;
        if (ms <= 0) {
            return 0;
        }

        return ms / 60 / 1000;
    }

    public long getTimerSecond(long now) {
        long ms = now - timerStartTime;
        if (ms <= 0) {
            return 0;
        }

        // Seconds within the current minute, taken modulo 60 instead of subtracting the hours and
        // minutes.
        return (ms / 1000) % 60;
    }

    /**
     * 获取距离结束的小时数。
     *
     * @param now 当前时间
     */
    public long getCountdownHour(long now) {
        // Whole hours left. An end time at or before now gives 0, so the label settles at
        // 00:00:00.
        long ms = countdownEndTime - now;
        if (ms <= 0) {
            return 0;
        }

        return ms / 60 / 60 / 1000;
    }

    public long getCountdownMinute(long hour, long now) {
        // Example: 5,430,000 ms left gives 1 hour, and the remaining 1,830,000 ms gives 30
        // minutes. getCountdownSeconds then gives 5430 % 60 = 30, for a label of 01:30:30.
        long ms = countdownEndTime - now - hour * 60L * 60 * 1000;
        if (ms <= 0) {
            return 0;
        }

        return ms / 60 / 1000;
    }

    public long getCountdownSeconds(long now) {
        long ms = countdownEndTime - now;
        if (ms <= 0) {
            return 0;
        }

        return (ms / 1000) % 60;
    }

    /**
     * 是否结束状态
     */
    public boolean isFinishStatus() {
        return status != null && status == OrderStatus.ORDER_STATUS_FINISH;
    }

    public long getServiceStartTimestamp() {
        // 0 when serviceStartTime is empty or cannot be parsed; the same applies to the end
        // timestamp below.
        return getTimestampByTimeString(serviceStartTime);
    }

    public long getServiceEndTimestamp() {
        return getTimestampByTimeString(serviceEndTime);
    }

    public String getButerName() {
        return buterName;
    }

    public void setButerName(String buterName) {
        this.buterName = buterName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Unboxes the Integer field, so callers must only use this once orderType is set; the same
     * applies to getServiceType.
     */
    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(String serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCountdownEndTime() {
        return countdownEndTime;
    }

    /**
     * Overwrites what initCountdownEndTime computed, and isTimeoutForArrive and the countdown
     * methods read the new value directly.
     */
    public void setCountdownEndTime(long countdownEndTime) {
        this.countdownEndTime = countdownEndTime;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public String getOrderingTime() {
        return orderingTime;
    }

    public void setOrderingTime(String orderingTime) {
        this.orderingTime = orderingTime;
    }

    public String getArrivalCountdownTime() {
        return arrivalCountdownTime;
    }

    public void setArrivalCountdownTime(String arrivalCountdownTime) {
        this.arrivalCountdownTime = arrivalCountdownTime;
    }

    public String getServiceCountdownTime() {
        return serviceCountdownTime;
    }

    public void setServiceCountdownTime(String serviceCountdownTime) {
        this.serviceCountdownTime = serviceCountdownTime;
    }

    public String getOrderingCountDownStartTime() {
        return orderingCountDownStartTime;
    }

    public void setOrderingCountDownStartTime(String orderingCountDownStartTime) {
        this.orderingCountDownStartTime = orderingCountDownStartTime;
    }

    public long getTimerStartTime() {
        return timerStartTime;
    }

    /**
     * Overwrites the count-up start that initCountdownEndTime takes from serviceStartTime.
     */
    public void setTimerStartTime(long timerStartTime) {
        this.timerStartTime = timerStartTime;
    }

    public String getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public boolean isCancelFlag() {
        return cancelFlag;
    }

    public void setCancelFlag(boolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }
}
