/*
 * Holds the reply of the version check as four mutable fields with plain getters and setters;
 * nothing here is checked or derived. A field never set keeps its Java default, 0 for versionCode
 * and null for the three strings, so readers of any string getter must allow for null.
 */
package com.dortavia.tourists.repository.bean;

/**
 * Latest app version (api/visitor/common/versionUpdate).
 */
public class VersionInfo {

    private int versionCode;
    private String versionName;
    private String content;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
