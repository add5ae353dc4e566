/*
 * A query-condition form unit tagged "queryform". It holds whether its items start collapsed and a
 * map of default input values. Its render(Map, ActiveUser) renders each child by reflection and
 * collects non-null defaults keyed by child id. It has no data-filling render of its own.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.AutoArrayList;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Schema(title = "查询条件")
public class QueryFormModel extends UnitModel {

    @Schema(title="默认折叠查询项")
    private boolean defaultCollapsed;

    @Schema(title="默认输入项值")
    private Map<String,Object> defaultValues;

    public boolean isDefaultCollapsed() {
        return defaultCollapsed;
    }

    public void setDefaultCollapsed(boolean defaultCollapsed) {
        this.defaultCollapsed = defaultCollapsed;
    }

    public Map<String, Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Map<String, Object> defaultValues) {
        this.defaultValues = defaultValues;
    }

    @Override
    public String xmlTagName() {
        return "queryform";
    }

    @Override
    public UnitModel render(Map<String,Object> map,ActiveUser activeUser) {
        List<Object> newChilds = new AutoArrayList(UnitModel.class);
        Map<String,Object> values = new HashMap<>();
        try {
            // Every child must publicly declare render(Map, ActiveUser), getDefaultValue() and
            // getId(). A child missing one aborts rendering.
            for (Object unit : getChilds()) {
                Method render = unit.getClass().getMethod("render", new Class[]{Map.class,ActiveUser.class});
                Object invoke = render.invoke(unit, new Object[]{map,activeUser});
                newChilds.add(invoke);
                Method getDefaultValue = unit.getClass().getMethod("getDefaultValue");
                Object defaultValue = getDefaultValue.invoke(unit);
                if(defaultValue!=null) {
                    Method getId = unit.getClass().getMethod("getId");
                    String id=String.valueOf(getId.invoke(unit));
                    // Ids go through String.valueOf, so a null id is stored as "null". A repeated
                    // id keeps the last child's default.
                    values.put(id,defaultValue);
                }
            }
        } catch (Exception e) {
            // The first failing child stops the loop. Children and defaults keep their previous
            // values because the setters below are never reached.
            throw new ServiceException(getPk()+"的子单元解析方法调用失败【"+e.getMessage()+"】",e);
        }
        setChilds(newChilds);
        setDefaultValues(values);
        return this;
    }

}
