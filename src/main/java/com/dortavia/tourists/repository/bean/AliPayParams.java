package com.dortavia.tourists.repository.bean;

/**
 * Alipay parameters from api/visitor/index/alipay. body is the signed order string handed to PayTask.payV2.
 */
public class AliPayParams {

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
