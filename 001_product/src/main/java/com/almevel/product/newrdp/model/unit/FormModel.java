/*
 * A form unit tags itself "form" and holds a query-logic string and a map of default input values.
 * render(Map, ActiveUser) renders every child by reflection and gathers their defaults by id.
 * render(List, Map, String, Map) then fills a single record from the first data row for the
 * children to adjust.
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

@Schema(title = "普通表单")
public class FormModel extends UnitModel {
    @Schema(title="表单查询逻辑")
    private String logic;
    @Schema(title="默认输入项值")
    private Map<String,Object> defaultValues;

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public Map<String, Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Map<String, Object> defaultValues) {
        this.defaultValues = defaultValues;
    }

    @Override
    public String xmlTagName() {
        return "form";
    }

    @Override
    public UnitModel render(Map<String,Object> map,ActiveUser activeUser) {
        // Each child must expose public render(Map, ActiveUser), getDefaultValue() and getId(),
        // looked up on its runtime class. A child lacking any of them fails the whole form.
        List<Object> newChilds = new AutoArrayList(UnitModel.class);
        Map<String,Object> values = new HashMap<>();
        try {
            for (Object unit : getChilds()) {
                Method render = unit.getClass().getMethod("render", new Class[]{Map.class,ActiveUser.class});
                Object invoke = render.invoke(unit, new Object[]{map,activeUser});
                newChilds.add(invoke);
                // The default is read from the original child, not from the rendered object just
                // added to newChilds.
                Method getDefaultValue = unit.getClass().getMethod("getDefaultValue");
                Object defaultValue = getDefaultValue.invoke(unit);
                if(defaultValue!=null) {
                    Method getId = unit.getClass().getMethod("getId");
                    String id=String.valueOf(getId.invoke(unit));
                    // Ids are keyed with String.valueOf, so a null id becomes "null". Two children
                    // with the same id keep only the later default.
                    values.put(id,defaultValue);
                }
            }
        } catch (Exception e) {
            // Any reflective failure, including an exception thrown inside a child's render,
            // aborts the loop and is rethrown with this unit's pk. Children and defaults are then
            // left unchanged.
            throw new ServiceException(getPk()+"的子单元解析方法调用失败【"+e.getMessage()+"】",e);
        }
        // Children and defaults are replaced only after every child succeeded, so both always
        // describe the same render pass.
        setChilds(newChilds);
        setDefaultValues(values);
        return this;
    }

    @Override
    public void render(List<Map<String, Object>> data, Map<String, Object> result,
                       String pk,Map<String, Object> map) {
        // Only the first row matters, so a missing or null first row leaves result untouched.
        if(null==data||data.isEmpty()||null==data.get(0))
            return;
        // pk must be non-null. Calls for another unit's pk are ignored, so one data set can be
        // broadcast to every unit.
        if (pk.equals(this.getPk())) {
            // Building a copy means children write into newData and the caller's first row stays
            // unmodified.
            Map<String, Object> newData = new HashMap<>();
            data.get(0).forEach((k,v)-> {
                newData.put(k, v);
            });
            try {
                for (Object unit : this.getChilds()) {
                    Method render = unit.getClass().getMethod("render", new Class[]{
                            List.class, Map.class, String.class,Map.class});
                    // Every child receives the whole data list plus the shared newData map and may
                    // add or overwrite its entries.
                    render.invoke(unit, data, newData, pk, map);
                }
            }catch(Exception e){
                throw new ServiceException(getPk()+"的子单元解析方法调用失败【"+e.getMessage()+"】",e);
            }
            result.put("data",newData);
        }
    }
}
