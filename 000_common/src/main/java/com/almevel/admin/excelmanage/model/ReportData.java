package com.almevel.admin.excelmanage.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values and row lists that fill a report template.
 */
public class ReportData {

    private Map<String, Object> datas = new HashMap<>();

    public Map<String, Object> getDatas() {
        return datas;
    }

    public void setDatas(Map<String, Object> datas) {
        this.datas = datas;
    }
}
