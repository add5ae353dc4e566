/*
 * Builds a single-record form area from data items and dynamic control rules. render() substitutes
 * current-user parameters into each control condition and parses conditions and definitions into
 * lists. It renders every real item in maintain mode, folds select items linked by related ids
 * into one props entry, and gathers default values and content handles before calling the parent
 * render. render(paramMap) runs later on the stored props. It attaches the result data, builds a
 * query-condition map from defaults and single-row "RstSet" results, and re-renders the
 * selection-type items against that map.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.BaseProps;
import com.almevel.product.rdp.model.anal.props.SDFormAreaProps;
import com.almevel.product.rdp.model.anal.props.SDFormItemProps;
import com.almevel.product.rdp.util.IdUtils;
import com.almevel.product.rdp.util.RdpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 单记录表单融合表格区
 *
 */
public class DetailTableAreaDomain extends ReareaDomain {
    private List<CtrlConditionDomain> ctrlConditions = new AutoArrayList(CtrlConditionDomain.class);
    private List<DataItemDomain> dataItems = new AutoArrayList(DataItemDomain.class);
    private String dlWidth;
    private String dtWidth;
    private String ddWidth;

    @Override
    public SDFormAreaProps render() {
        // Keeps a configured id; otherwise the id becomes "Form_" plus a generated primary key.
        setId(StringUtil.isNotEmpty(getId())?getId():"Form_"+IdUtils.getPrimaryKey());
        List<Map<String, Object>> dynControlDefs = new ArrayList<>();

        // Read once per render and applied to every condition string below.
        Map<String,String> userparamMap = RdpUtil.getCurUserParam(ActiveUserService.readActiveUser());
        for (CtrlConditionDomain ctrlCondition : ctrlConditions) {
            Map<String, Object> dynControlDef = new HashMap<>();
            String conditions = ctrlCondition.getCondition();
            conditions = StringUtil.replaceParam(conditions, userparamMap);
            // Wrapping turns a fragment such as {"a":"1"},{"b":"2"} into a two-element JSON array
            // that jsonToMapList can parse.
            conditions = "["+conditions+"]";
            List<Map<String,String>> conditionList = JsonUtil.jsonToMapList(conditions);
            dynControlDef.put("conditions",conditionList);
            String results = ctrlCondition.getDefinition();
            results = "["+results+"]";
            List<Map<String,String>> resultList = JsonUtil.jsonToMapList(results);
            dynControlDef.put("results",resultList);
            dynControlDef.put("addElse", "on".equals(ctrlCondition.getAddElse()));
            dynControlDefs.add(dynControlDef);
        }

        List<SDFormItemProps> items = new ArrayList<>();
        Map<String, Object> defaultValues = new HashMap<>();
        Map<String, String> contentHandles = new HashMap<>();
        // Maps both a select item's name and its relId to the first select props, so a later
        // select whose name equals an earlier relId folds into that entry.
        Map<String, SDFormItemProps> relIdMap = new HashMap<>();

        for(DataItemDomain dataItemDomain: dataItems){
            if("W_E_X".equals(dataItemDomain.getType()) || StringUtil.isEmpty(dataItemDomain.getId())){
                continue;
            }
            SDFormItemProps itemProps = (SDFormItemProps) dataItemDomain.render("maintain");
            // The check uses the type of the rendered props, not the configured item type.
            if ("select".equals(itemProps.getType())){
                // Example: select "a" with relId "b" is added and registered under "a" and "b". A
                // later select "b" then finds it, so the first entry gets relNames "a,b" and two
                // relRequireds flags, and "b" is not added as its own item.
                SDFormItemProps relItemProps = relIdMap.get(itemProps.getName());
                if (relItemProps==null) {
                    items.add(itemProps);
                    if (StringUtil.isNotEmpty(dataItemDomain.getRelId())) {
                        itemProps.setRelNames(itemProps.getName());
                        itemProps.setRelLables(itemProps.getLabel());
                        itemProps.getRelRequireds().add(itemProps.isRequired());
                        //多个field共用同一个id,指向同一个select配置
                        relIdMap.put(itemProps.getName(), itemProps);
                        relIdMap.put(dataItemDomain.getRelId(), itemProps);
                    }
                }else{
                    relItemProps.setRelNames(relItemProps.getRelNames()+","+itemProps.getName());
                    relItemProps.setRelLables(relItemProps.getRelLables()+","+itemProps.getLabel());
                    relItemProps.getRelRequireds().add(itemProps.isRequired());
                    if (StringUtil.isNotEmpty(dataItemDomain.getRelId())) {
                        relIdMap.put(dataItemDomain.getRelId(), relItemProps);
                    }
                }
            }else{
                items.add(itemProps);
            }

            // These two steps run for every item, folded ones included, so a merged select still
            // records its default and content handle under its own name; null defaults are left
            // out.
            if(itemProps.getDefaultVal() != null){
                defaultValues.put(itemProps.getName(),itemProps.getDefaultVal());
            }
            if(StringUtil.isNotEmpty(itemProps.getContentHandle())) {
                contentHandles.put(itemProps.getName(), itemProps.getContentHandle());
            }
        }
        SDFormAreaProps props = new SDFormAreaProps();
        if (!isEmpty(getTitle())) {
            props.setTitle(getTitle());
        }
        props.setReaType(ReareaDomain.REA_TYPE_FORM);
        props.setDataItems(items);
        props.setDefaultValues(defaultValues);
        props.setDynControlDefs(dynControlDefs);
        props.setContentHandles(contentHandles);
        setAreaProps(props);
        return (SDFormAreaProps) super.render();
    }

    @Override
    public BaseProps render(Map<String, List<Map<String, Object>>> paramMap) {
        // Relies on the props stored by an earlier render() call.
        SDFormAreaProps props = (SDFormAreaProps) getAreaProps();
        if (paramMap!=null) {
            // Data comes from the result set named by resultkey; it is null when the map has no
            // such entry.
            props.setData(paramMap.get(getResultkey()));
        }
        if (paramMap!=null && paramMap.get("queryCond")!=null){
            // Only the first row is used, and it is changed in place, so the caller's map also
            // sees the filled-in values.
            Map<String, Object> queryCond = paramMap.get("queryCond").get(0);
            Map<String, Object> defaultValues = props.getDefaultValues();
            if (defaultValues!=null) {
                for (String k : defaultValues.keySet()) {
                    Object v = defaultValues.get(k);
                    // Defaults fill only keys that are missing or empty; values already in the
                    // request win.
                    if (queryCond.get(k)==null
                            || StringUtil.isEmpty("" + queryCond.get(k))) {
                        queryCond.put(k, v);
                    }
                }
            }
            for (String key:paramMap.keySet()){
                List<Map<String, Object>> value = paramMap.get(key);
                // Each "RstSet" result with exactly one row then overwrites queryCond with its
                // non-empty values, so such rows take precedence over defaults and request values.
                // When several rows share a key, the last one visited in the map's order wins.
                if (value!=null && key.startsWith("RstSet") && value.size()==1 ){
                    defaultValues = value.get(0);
                    if (defaultValues!=null) {
                        for (String k : defaultValues.keySet()) {
                            Object v = defaultValues.get(k);
                            if (v != null && StringUtil.isNotEmpty("" + v)) {
                                queryCond.put(k, v);
                            }
                        }
                    }
                }
            }
            List<SDFormItemProps> dataItemsProps = props.getDataItems();
            List<SDFormItemProps> newDataItemsProps = new ArrayList<>();
            // Items typed "none" are excluded, so props that find no matching item are dropped
            // from the new list.
            Stream<DataItemDomain> dataItemDomainStream = dataItems.stream().filter(item -> !"none".equals(item.getType()));
            List<DataItemDomain> tmpDataItems = dataItemDomainStream.collect(Collectors.toList());
            for (int i = 0;i<dataItemsProps.size();i++){
                SDFormItemProps sdFormItemProps = dataItemsProps.get(i);
                DataItemDomain dataItemDomain = getDataItemDomainById(sdFormItemProps.getName(), tmpDataItems);
                if (dataItemDomain!=null && !"W_E_X".equals(dataItemDomain.getType())){
                    //如果是关联默认值，则加入defaultValues中
                    if ("3".equals(dataItemDomain.getDefaulttype())){
                        props.getDefaultValues().put(dataItemDomain.getId(), queryCond.get(dataItemDomain.getDefaultval()));
                    }
                    // Only selection, display and attachment types are re-rendered against
                    // queryCond; other types keep the props built by render().
                    if ("select".equals(dataItemDomain.getType()) || "checkbox".equals(dataItemDomain.getType()) || "radio".equals(dataItemDomain.getType()) || "display".equals(dataItemDomain.getType()) || "attachFile".equals(dataItemDomain.getType())) {
                        sdFormItemProps = (SDFormItemProps) dataItemDomain.render("maintain", queryCond, sdFormItemProps);
                    }
                    newDataItemsProps.add(sdFormItemProps);
                }
            }
            props.setDataItems(newDataItemsProps);
        }
        return props;
    }

    private DataItemDomain getDataItemDomainById(String id, List<DataItemDomain> dataItems){
        for (DataItemDomain item : dataItems) {
            // Matches either the plain id or the range-prefixed names used for date and digit
            // range items.
            if (id.equals(item.getId()) || id.equals("_dateRange@_"+item.getId()) || id.equals("_digitRange@_"+item.getId())){
                return item;
            }
        }
        return null;
    }

    public List<CtrlConditionDomain> getCtrlConditions() {
        return ctrlConditions;
    }

    public void setCtrlConditions(List<CtrlConditionDomain> ctrlConditions) {
        this.ctrlConditions = ctrlConditions;
    }

    public List<DataItemDomain> getDataItems() {
        return dataItems;
    }

    public void setDataItems(List<DataItemDomain> dataItems) {
        this.dataItems = dataItems;
    }

    public String getDlWidth() {
        return dlWidth;
    }

    public void setDlWidth(String dlWidth) {
        this.dlWidth = dlWidth;
    }

    public String getDtWidth() {
        return dtWidth;
    }

    public void setDtWidth(String dtWidth) {
        this.dtWidth = dtWidth;
    }

    public String getDdWidth() {
        return ddWidth;
    }

    public void setDdWidth(String ddWidth) {
        this.ddWidth = ddWidth;
    }
}
