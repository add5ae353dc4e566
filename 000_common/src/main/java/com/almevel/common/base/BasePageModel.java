package com.almevel.common.base;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base of the query models: the page asked for (page, rows), the total that the paging interceptor
 * finds for a "...queryPage" statement, and the edit type of a save.
 */
public class BasePageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** page number, from 1 */
    private Integer page;
    /** rows a page; none or 0 means all rows */
    private Integer rows;
    private Integer total;
    private String sundataEditType;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    @JsonIgnore
    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setSundataEditType(String sundataEditType) {
        this.sundataEditType = sundataEditType;
    }

    public String fetchSundataEditType() {
        return sundataEditType;
    }
}
