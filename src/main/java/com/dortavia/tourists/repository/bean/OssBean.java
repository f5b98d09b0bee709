package com.dortavia.tourists.repository.bean;

/**
 * OSS config. Uploaded objects are named folder + random name, and their URL is
 * "https://" + backetName + "." + endpoint + objectKey, so endpoint has no scheme and ends with "/".
 */
public class OssBean {

    private String accessKeyId;
    private String secret;
    private String endpoint;
    private String backetName;
    private String folder;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBacketName() {
        return backetName;
    }

    public void setBacketName(String backetName) {
        this.backetName = backetName;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
