package com.dortavia.tourists.repository.bean;

import android.content.Context;
import android.text.TextUtils;

import com.dortavia.tourists.R;

import java.math.BigDecimal;

/**
 * The new-member red packet. gainFlag is true once the user has received its ticket.
 */
public class RedPacket {

    private boolean gainFlag;
    private Ticket ticket;

    public boolean isGainFlag() {
        return gainFlag;
    }

    public void setGainFlag(boolean gainFlag) {
        this.gainFlag = gainFlag;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    /**
     * A voucher. price is the amount taken off (decimal text); limitPrice is the least order
     * amount it applies to (empty or 0 means no threshold); endTime is the last day it can be used.
     */
    public static class Ticket {

        private String id;
        private String name;
        private String price;
        private String limitPrice;
        private String endTime;

        /**
         * The use condition and the expiry, e.g. "满100元可用 | 有效期至2021-12-31".
         */
        public String getDesc(Context context) {
            StringBuilder builder = new StringBuilder();
            BigDecimal limit = null;
            try {
                if (!TextUtils.isEmpty(limitPrice)) {
                    limit = new BigDecimal(limitPrice);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (limit != null && limit.signum() > 0) {
                builder.append(context.getString(R.string.ticket_limit_price, limit.stripTrailingZeros().toPlainString()));
            } else {
                builder.append(context.getString(R.string.ticket_no_limit));
            }
            if (!TextUtils.isEmpty(endTime)) {
                builder.append(" | ");
                builder.append(context.getString(R.string.ticket_end_time, endTime));
            }
            return builder.toString();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getLimitPrice() {
            return limitPrice;
        }

        public void setLimitPrice(String limitPrice) {
            this.limitPrice = limitPrice;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
