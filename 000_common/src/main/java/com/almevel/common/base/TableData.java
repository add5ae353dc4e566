package com.almevel.common.base;

import java.io.Serializable;
import java.util.List;

/**
 * Rows of a list together with the total count, as a list page reads them.
 */
public class TableData<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private long total;
    private List<T> rows;

    public TableData(long total, List<T> rows) {
        this.total = total;
        this.rows = rows;
    }

    public long getTotal() {
        return total;
    }

    public List<T> getRows() {
        return rows;
    }
}
