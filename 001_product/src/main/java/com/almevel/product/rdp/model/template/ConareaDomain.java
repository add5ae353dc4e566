/*
 * Builds the query-condition columns of a table from its conditions list, in two phases. render()
 * must run first. It skips placeholder conditions typed "W_E_X" and conditions without an id,
 * renders each remaining one as a query column hidden in the table, and caches the map keyed by
 * dataIndex. render(params) later walks the same conditions, re-renders each cached column against
 * the request parameters, and returns that same cached map. Range conditions are looked up under
 * prefixed keys.
 */
package com.almevel.product.rdp.model.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.SDTableColumnProps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件区配置
 */
public class ConareaDomain extends XmlBaseDomain {
    private String ischeck;
    /** 表格所占的列数 默认6列 */
    private String colnum;
    /** 表格所占的行数 */
    private String rows;
    /** 条件项 */
    private List<ConditionDomain> conditions = new AutoArrayList(ConditionDomain.class);
    /**
     * Runtime cache filled by render() and read by render(params); it is kept out of JSON output.
     */
    @JsonIgnore
    private Map<String, SDTableColumnProps> columnPropsMap = null;

    @Override
    public String xmlTagName() {
        return "conarea";
    }

    @Override
    public Map<String, SDTableColumnProps> render() {
        Map<String, SDTableColumnProps> resultMap = new LinkedHashMap<>();
        // Order counts down, so the first condition gets 99, the second 98, and so on.
        int order = 99;
        for (ConditionDomain domain : conditions) {
            if("W_E_X".equals(domain.getType()) || StringUtil.isEmpty(domain.getId())){
                continue;
            }
            SDTableColumnProps columnProps = (SDTableColumnProps) domain.render("query");
            columnProps.setHideInTable(true);
            columnProps.setOrder(order);
            order--;
            // A repeated dataIndex replaces the earlier props but keeps the earlier position in
            // the LinkedHashMap.
            resultMap.put(columnProps.getDataIndex(),columnProps);
        }
        setColumnPropsMap(resultMap);
        return resultMap;
    }

    /**
     * Relies on columnPropsMap from render(); while it is still null, the first condition that
     * passes the filter fails on the lookup.
     */
    public Map<String, SDTableColumnProps> render(Map<String, Object> params) {
        for (ConditionDomain domain : conditions) {
            if("W_E_X".equals(domain.getType()) || StringUtil.isEmpty(domain.getId())){
                continue;
            }
            // Date ranges are cached under "_dateRange@_" plus the id. If no such entry exists,
            // the check falls through to the plain-id lookup below.
            if("timeInterval".equals(domain.getType())
                    && columnPropsMap.get("_dateRange@_"+domain.getId())!=null){
                domain.render("query",params, columnPropsMap.get("_dateRange@_"+domain.getId()));
                continue;
            }
            if("textInterval".equals(domain.getType())
                    && columnPropsMap.get("_digitRange@_"+domain.getId())!=null) {
                domain.render("query",params, columnPropsMap.get("_digitRange@_" + domain.getId()));
                continue;
            }
            if(columnPropsMap.get(domain.getId())!=null){
                domain.render("query",params, columnPropsMap.get(domain.getId()));
            }
        }
        return getColumnPropsMap();
    }

    public List<ConditionDomain> getConditions() {
        return conditions;
    }

    public String getIscheck() {
        return ischeck;
    }

    public void setIscheck(String ischeck) {
        this.ischeck = ischeck;
    }

    public String getColnum() {
        return colnum;
    }

    public void setColnum(String colnum) {
        // An empty value falls back to the 6-column default.
        if (isEmpty(colnum)) {
            this.colnum = "6";
        } else {
            this.colnum = colnum;
        }
    }

    public void setConditions(List<ConditionDomain> conditions) {
        this.conditions = conditions;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public Map<String, SDTableColumnProps> getColumnPropsMap() {
        return columnPropsMap;
    }

    public void setColumnPropsMap(Map<String, SDTableColumnProps> columnPropsMap) {
        this.columnPropsMap = columnPropsMap;
    }
}
