package com.almevel.common.util;

/**
 * Page settings of a "...queryPage" statement given in a Map parameter under "pager"; the paging
 * interceptor writes the total row count back.
 */
public class Pager {
    private int currentPage;
    private int rowCount;
    private int pageSize;

    public Pager(int currentPage, int rowCount, int pageSize) {
        this.currentPage = currentPage;
        this.rowCount = rowCount;
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
