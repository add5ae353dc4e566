/*
 * A query table unit tagged "table" that configures columns, paging, fixed and grouped columns,
 * summaries and dynamic pivot columns. The no-argument render() records which ColumnDynamic
 * children supply header values ("titles") and which supply values ("columns"), as comma-joined
 * ids. The data render uses those lists to pivot rows into generated columns, optionally adds a
 * summary from a logic, then re-renders its children for the current user and returns them as
 * "columns". render() must have run for the pivot to happen, and the data render replaces this
 * model's children, so the instance holds per-request state.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.newrdp.rdpanalysis.service.NewRdpAnalysisService;
import com.almevel.product.prodBase.util.ProductUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Schema(title = "查询列表")
public class TableModel extends UnitModel {
    @Schema(title="查询逻辑")
    private String logic;
    @Schema(title="绑定查询条件")
    private String queryForm;
    @Schema(title="行主键")
    private String rowKey;
    @Schema(title="固定前几列")
    private int fixColumn;
    @Schema(title="分组汇总前几列")
    private int groupColumn;
    @Schema(title="选择列类型")
    private String choose;
    @Schema(title="序号列")
    private boolean indexColumn;
    @Schema(title="分页")
    private boolean page;
    @Schema(title="自动列宽")
    private boolean autoWidth;
    @Schema(title="内容全部展示")
    private boolean fullDisplay;
    @Schema(title="打开列表注释")
    private boolean openComments;
    @Schema(title="列表注释内容")
    private String comments;
    @Schema(title="汇总类型")
    private String sumType;
    @Schema(title="汇总逻辑")
    private String sumLogic;
    @Schema(title="动态标题列")
    private String dynamicTitles;
    @Schema(title="动态数据列")
    private String dynamicColumns;

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getQueryForm() {
        return queryForm;
    }

    public void setQueryForm(String queryForm) {
        this.queryForm = queryForm;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public int getFixColumn() {
        return fixColumn;
    }

    public void setFixColumn(int fixColumn) {
        this.fixColumn = fixColumn;
    }

    public int getGroupColumn() {
        return groupColumn;
    }

    public void setGroupColumn(int groupColumn) {
        this.groupColumn = groupColumn;
    }

    public String getChoose() {
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }

    public boolean isIndexColumn() {
        return indexColumn;
    }

    public void setIndexColumn(boolean indexColumn) {
        this.indexColumn = indexColumn;
    }

    public boolean isPage() {
        return page;
    }

    public void setPage(boolean page) {
        this.page = page;
    }

    public boolean isAutoWidth() {
        return autoWidth;
    }

    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    public boolean isFullDisplay() {
        return fullDisplay;
    }

    public void setFullDisplay(boolean fullDisplay) {
        this.fullDisplay = fullDisplay;
    }

    public boolean isOpenComments() {
        return openComments;
    }

    public void setOpenComments(boolean openComments) {
        this.openComments = openComments;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSumType() {
        return sumType;
    }

    public void setSumType(String sumType) {
        this.sumType = sumType;
    }

    public String getSumLogic() {
        return sumLogic;
    }

    public void setSumLogic(String sumLogic) {
        this.sumLogic = sumLogic;
    }

    public String getDynamicTitles() {
        return dynamicTitles;
    }

    public void setDynamicTitles(String dynamicTitles) {
        this.dynamicTitles = dynamicTitles;
    }

    public String getDynamicColumns() {
        return dynamicColumns;
    }

    public void setDynamicColumns(String dynamicColumns) {
        this.dynamicColumns = dynamicColumns;
    }

    @Override
    public String xmlTagName() {
        return "table";
    }

    // merges adjacent columns sharing a label into one header, recursively
    private List handleMergeColumn(List<Object> columns){
        // Columns are merged into a fresh list, leaving the input list's order and membership
        // intact.
        List<UnitModel> newChilds = new AutoArrayList(UnitModel.class);
        if(null!=columns&&columns.size()>0) {
            for (Object obj : columns) {
                // Every entry must be a ColumnModel, or the cast throws.
                ColumnModel column = (ColumnModel) obj;
                // Only neighbours merge. Labels A, A, B, A become A (children of both), B, A.
                if(newChilds.size()==0||!newChilds.get((newChilds.size()-1)).getLabel().equals(column.getLabel())){
                    newChilds.add(column);
                } else {
                    // The merged column's children are appended to the kept column's own child
                    // list, which changes that column object.
                    newChilds.get((newChilds.size()-1)).getChilds().addAll(column.getChilds());
                }
            }
        }
        for(UnitModel child:newChilds) {
            // Leaves, and operate or button columns matched by exact class name, are not merged
            // further.
            if (null == child.getChilds() || child.getChilds().size() <= 0||
                    child.getClass().getName().equals("com.almevel.product.newrdp.model.unit.ColumnOperateModel")||
                    child.getClass().getName().equals("com.almevel.product.newrdp.model.unit.ButtonModel"))
                continue;
            // Recursion applies the same adjacent-label merge at each header level.
            child.setChilds(handleMergeColumn(child.getChilds()));
        }
        return newChilds;
    }

    @Override
    public UnitModel render() {
        // Collects rendered children and sorts ColumnDynamic ids into title ids and value ids for
        // the data render.
        List<Object> newChilds = new AutoArrayList(UnitModel.class);
        List<String> titles=new ArrayList<>();
        List<String> columns=new ArrayList<>();
        try {
            for (Object unit : getChilds()) {
                Method render = unit.getClass().getMethod("render", new Class[]{});
                Object invoke = render.invoke(unit, new Object[]{});
                newChilds.add(invoke);
                Method getType = unit.getClass().getMethod("getType");
                // String.valueOf turns a null type into "null", which simply counts as a
                // non-dynamic column.
                String columnType = String.valueOf(getType.invoke(unit));
                if("ColumnDynamic".equals(columnType)){
                    Method isMode = unit.getClass().getMethod("isMode");
                    // Parsed through String.valueOf, so only a result printing as "true" marks a
                    // title column.
                    boolean mode=Boolean.valueOf(String.valueOf(isMode.invoke(unit)));
                    Method getId = unit.getClass().getMethod("getId");
                    String columnId = String.valueOf(getId.invoke(unit));
                    if(mode){
                        titles.add(columnId);
                        continue;
                    }
                    columns.add(columnId);
                }
            }
        } catch (Exception e) {
            throw new ServiceException(getPk()+"的子单元解析方法调用失败【"+e.getMessage()+"】",e);
        }
        setChilds(newChilds);
        // Both lists must be non-empty. Otherwise the dynamic fields keep whatever values they had
        // before.
        if(titles.size()>0&&columns.size()>0){
            StringBuffer titlesBuffer=new StringBuffer();
            for(String title:titles){
                titlesBuffer.append(","+title);
            }
            // substring(1) drops the leading comma, so ids t1 and t2 give "t1,t2".
            setDynamicTitles(titlesBuffer.substring(1));
            StringBuffer columnsBuffer=new StringBuffer();
            for(String column:columns){
                columnsBuffer.append(","+column);
            }
            setDynamicColumns(columnsBuffer.substring(1));
        }
        return this;
    }

    @Override
    public UnitModel render(Map<String,Object> map,ActiveUser activeUser) {
        // Unlike the form units, no defaults are collected here. The rendered children are only
        // merged by label.
        List<Object> newChilds = new AutoArrayList(UnitModel.class);
        try {
            for (Object unit : getChilds()) {
                Method render = unit.getClass().getMethod("render", new Class[]{Map.class,ActiveUser.class});
                Object invoke = render.invoke(unit, new Object[]{map,activeUser});
                newChilds.add(invoke);
            }
        } catch (Exception e) {
            throw new ServiceException(getPk()+"的子单元解析方法调用失败【"+e.getMessage()+"】",e);
        }
        setChilds(handleMergeColumn(newChilds));
        return this;
    }

    @Override
    public void render(List<Map<String, Object>> data, Map<String, Object> result,
                       String pk, Map<String, Object> params) {
        if(null==data||data.size()<=0)
            return;
        if(pk.equals(this.getPk())){
            // pivot rows: values of the title columns become part of the generated dynamic column ids
            if(StringUtil.isNotEmpty(getDynamicTitles())&&StringUtil.isNotEmpty(getDynamicColumns())){
                // Splitting a string made only of commas gives an empty array, which the size
                // check below turns into a no-op.
                List<String> titles=Arrays.asList(getDynamicTitles().split(","));
                List<String> columns=Arrays.asList(getDynamicColumns().split(","));
                List<Object> columnUnits=new ArrayList<>();
                try {
                    if (titles.size() > 0 && columns.size() > 0) {
                        List<Object> newChilds = new AutoArrayList(UnitModel.class);
                        List<Map<String, Object>> newData = new ArrayList<>();
                        // Non-dynamic children are kept. Dynamic value columns listed in columns
                        // become templates, and dynamic title columns are dropped.
                        for (Object unit : getChilds()) {
                            Method getType = unit.getClass().getMethod("getType");
                            String columnType = String.valueOf(getType.invoke(unit));
                            if ("ColumnDynamic".equals(columnType)) {
                                Method getId = unit.getClass().getMethod("getId");
                                String columnId = String.valueOf(getId.invoke(unit));
                                if (columns.contains(columnId)) {
                                    columnUnits.add(unit);
                                }
                                continue;
                            }
                            newChilds.add(unit);
                        }
                        // Keys come from the first row only, so fields present only in later rows
                        // are ignored.
                        Set<String> keys = data.get(0).keySet();
                        Set<String> columnsSet = new LinkedHashSet<>();
                        Map<String, Object> newD = new HashMap<>();
                        List<Object> newDKey = null;
                        for (Map<String, Object> d : data) {
                            Map<String, Object> flagD = new HashMap<>();
                            List<Object> flagKey = new ArrayList<>();
                            StringBuffer idBuffer=new StringBuffer();
                            // With titles region and kind, a row with region=East and kind=Bulk
                            // yields "-East-Bulk". A null value prints as "null".
                            for(String title:titles){
                                idBuffer.append("-"+d.get(title));
                            }
                            for (String key : keys) {
                                // Fields that are neither title nor value columns form the row's
                                // group key and are copied as-is.
                                if(!columns.contains(key)&&!titles.contains(key)){
                                    flagKey.add(d.get(key));
                                    flagD.put(key, d.get(key));
                                } else if(columns.contains(key)) {
                                    // A value column amount in that row is stored as
                                    // "East-Bulk-amount".
                                    flagD.put(idBuffer.substring(1)+"-"+key, d.get(key));
                                }
                            }
                            // Consecutive rows with equal group values are folded into one output
                            // row. Input must be sorted by those fields, or one group splits into
                            // several rows.
                            if(null!=newDKey&&!flagKey.equals(newDKey)){
                                newData.add(newD);
                                newD = new HashMap<>();
                            }
                            newD.putAll(flagD);
                            newDKey=flagKey;
                            for(String columnId:columns){
                                // A LinkedHashSet keeps first-seen order without repeats, which
                                // becomes the order of the generated columns.
                                columnsSet.add(idBuffer.substring(1)+"-"+columnId);
                            }
                        }
                        // Flushes the last group, which the loop itself never adds.
                        if (newD.size() > 0) {
                            newData.add(newD);
                        }
                        for(String key : columnsSet){
                            // "East-Bulk-amount" splits into id "amount" and header name
                            // "East,Bulk".
                            String[] names=key.split("-");
                            String id=names[names.length-1];
                            StringBuffer headNameBuffer=new StringBuffer();
                            for(int i=0;i<names.length-1;i++){
                                headNameBuffer.append(","+names[i]);
                            }
                            for (Object unit : columnUnits) {
                                Method getId = unit.getClass().getMethod("getId");
                                String columnId = String.valueOf(getId.invoke(unit));
                                if (id.equals(columnId)) {
                                    // Each generated column is a copy of the first template with
                                    // that id, given the full key as its new identity and the
                                    // joined title values as its header.
                                    Method copy = unit.getClass().getMethod("copy",String.class,String.class);
                                    Object newColumn = copy.invoke(unit,key,headNameBuffer.substring(1));
                                    newChilds.add(newColumn);
                                    break; }
                            }
                        }
                        // Children now hold the kept columns followed by the generated ones,
                        // replacing the templates.
                        setChilds(newChilds);
                        result.put("data", newData);
                    }
                } catch (Exception e) {
                    throw new ServiceException(getPk()+"的子单元解析方法调用失败【"+e.getMessage()+"】",e);
                }
            } else{
                // Without both dynamic lists the rows pass through unchanged.
                result.put("data", data);
            }
            if("logic".equals(getSumType())){
                // The service is fetched by bean name, and the logic's version is chosen by the
                // "state" parameter. params must be non-null, and a missing state is passed as
                // "null".
                NewRdpAnalysisService newRdpAnalysisService = (NewRdpAnalysisService) ServiceAssistant.getServiceBean("newRdpAnalysisService");
                int version = ProductUtil.queryVersion("log", getSumLogic(), String.valueOf(params.get("state")));
                result.put("summary",newRdpAnalysisService.executeLogic(getSumLogic(), version, params));
            }
            // Re-renders the current children with an empty map for the active user, which also
            // merges adjacent same-label columns, including generated ones. The resulting tree is
            // returned as "columns".
            render(new HashMap<>(), ActiveUserService.readActiveUser());
            result.put("columns", getChilds());
        }
    }

}
