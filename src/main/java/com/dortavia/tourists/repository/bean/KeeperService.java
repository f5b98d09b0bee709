package com.dortavia.tourists.repository.bean;

import android.content.Context;
import android.text.TextUtils;

import com.dortavia.tourists.R;

/**
 * A service that can be called for. serviceType 0 is online, 1 offline. A service is named by
 * serviceName, or by its tag when it has no name of its own. hot marks a hot service.
 */
public class KeeperService {

    private String serviceId;
    private Integer serviceType;
    private String serviceName;
    private String tagId;
    private String tagName;
    private boolean hot;

    /**
     * The name without the online/offline mark.
     */
    public String getDisplayWithoutLine() {
        if (TextUtils.isEmpty(serviceName)) {
            return tagName == null ? "" : tagName;
        }
        return serviceName;
    }

    /**
     * The name with the online/offline mark in front, e.g. "[线上]导游讲解".
     */
    public String getDisplayName(Context context) {
        if (serviceType != null && serviceType == 0) {
            return context.getString(R.string.service_online_name, getDisplayWithoutLine());
        } else if (serviceType != null && serviceType == 1) {
            return context.getString(R.string.service_offline_name, getDisplayWithoutLine());
        }
        return getDisplayWithoutLine();
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }
}
