package com.dortavia.tourists.repository.bean;

import java.util.List;

/**
 * One page of a paged list: rows of this page and the total count.
 */
public class BaseListResult<T> {

    private List<T> rows;
    private Integer total;

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
