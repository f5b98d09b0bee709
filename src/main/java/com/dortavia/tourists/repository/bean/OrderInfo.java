package com.dortavia.tourists.repository.bean;

/**
 * An order the user has in service (api/visitor/index/user/servingOrderlist). Callers only count
 * the list.
 */
public class OrderInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
