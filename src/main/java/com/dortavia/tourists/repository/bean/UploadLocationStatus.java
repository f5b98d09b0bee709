package com.dortavia.tourists.repository.bean;

/**
 * Whether the server wants the device location uploaded now.
 */
public class UploadLocationStatus {

    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
