/*
 * An editable table unit tagged "tableedit" that extends the plain table with a default-values map
 * and three flags blocking add, modify and remove. Rendering for display collects defaults only
 * from text-type children. Rendering with data runs every child over each row in place, and does
 * not pivot columns or compute a summary.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.AutoArrayList;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Schema(title = "查询列表")
public class TableEditModel extends TableModel {

    @Schema(title="默认输入项值")
    private Map<String,Object> defaultValues;

    @Schema(title="不可新增")
    private boolean noAdd;
    @Schema(title="不可编辑")
    private boolean noModify;
    @Schema(title="不可删除")
    private boolean noRemove;

    public Map<String, Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Map<String, Object> defaultValues) {
        this.defaultValues = defaultValues;
    }

    public boolean isNoAdd() {
        return noAdd;
    }

    public void setNoAdd(boolean noAdd) {
        this.noAdd = noAdd;
    }

    public boolean isNoModify() {
        return noModify;
    }

    public void setNoModify(boolean noModify) {
        this.noModify = noModify;
    }

    public boolean isNoRemove() {
        return noRemove;
    }

    public void setNoRemove(boolean noRemove) {
        this.noRemove = noRemove;
    }

    @Override
    public String xmlTagName() {
        return "tableedit";
    }

    @Override
    public UnitModel render(Map<String,Object> map,ActiveUser activeUser) {
        List<Object> newChilds = new AutoArrayList(UnitModel.class);
        Map<String,Object> values = new HashMap<>();
        try {
            // Every child is rendered, but only text children are asked for defaults. Other column
            // types therefore need not declare getDefaultValue().
            for (Object unit : getChilds()) {
                Method render = unit.getClass().getMethod("render", new Class[]{Map.class,ActiveUser.class});
                Object invoke = render.invoke(unit, new Object[]{map,activeUser});
                newChilds.add(invoke);
                // only TextModel and its direct subclasses carry default values
                if(!"com.almevel.product.newrdp.model.unit.TextModel".equals(unit.getClass().getName())&&
                        !"com.almevel.product.newrdp.model.unit.TextModel".equals(unit.getClass().getSuperclass().getName()))
                    continue;
                // The check matches exact class names, so a subclass of a TextModel subclass is
                // skipped.
                Method getDefaultValue = unit.getClass().getMethod("getDefaultValue");
                Object defaultValue = getDefaultValue.invoke(unit);
                if(defaultValue!=null) {
                    Method getId = unit.getClass().getMethod("getId");
                    String id=String.valueOf(getId.invoke(unit));
                    // A null id becomes the key "null", and a repeated id keeps the last default.
                    values.put(id,defaultValue);
                }
            }
        } catch (Exception e) {
            throw new ServiceException(getPk()+"的子单元解析方法调用失败【"+e.getMessage()+"】",e);
        }
        setChilds(newChilds);
        setDefaultValues(values);
        return this;
    }

    @Override
    public void render(List<Map<String, Object>> data, Map<String, Object> result,
                       String pk,Map<String, Object> map) {
        // An empty or null data list leaves result unchanged. pk must be non-null for the next
        // check.
        if(null==data||data.size()<=0)
            return;
        if (pk.equals(this.getPk())) {
            List<Map<String, Object>> newData = new ArrayList<>();
            // For each row, every child's four-argument render gets the full list and that row
            // itself. Children therefore modify the caller's row maps in place.
            for (Map<String, Object> d : data) {
                for (Object unit : this.getChilds()) {
                    try {
                        Method render = unit.getClass().getMethod("render", new Class[]{
                                List.class, Map.class, String.class,Map.class});
                        render.invoke(unit, data, d, pk, map);
                    } catch (Exception e) {
                        // A failure in any child for any row aborts the whole render, so no
                        // partial "data" is written.
                        throw new ServiceException(getPk() + "的子单元解析方法调用失败【" + e.getMessage() + "】", e);
                    }
                }
                // The same row objects are returned, now holding whatever the children wrote.
                // Input order is kept.
                newData.add(d);
            }
            result.put("data", newData);
        }
    }

}
