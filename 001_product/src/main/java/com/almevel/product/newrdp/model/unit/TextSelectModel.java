/*
 * Extends the input field with a drop-down list whose options are built at render time from a
 * dictionary, a logic call or a fixed string, chosen by dataType, with dataValue as the source.
 * render first lets the parent resolve the default, then splits a multi-select default into an
 * array and replaces items with freshly built options. Tree sources pass through recursive
 * builders that set leaf, checkable and selectable flags from the asselect and onlyChild switches,
 * so the same flag rules apply whichever source produced the tree. The four-argument render only
 * reformats this field's stored value in a result map.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.newrdp.model.common.SelectItemModel;
import com.almevel.product.newrdp.rdpanalysis.service.NewRdpAnalysisService;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.util.RdpUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 下拉
 */
@Schema(title="下拉列表")
public class TextSelectModel extends TextModel {
    @Schema(title="数据源的值")
    private String dataValue;
    @Schema(title="多级列表")
    private boolean tree;
    @Schema(title="多选")
    private boolean multiple;
    @Schema(title="多选值类型")
    private String multipleType="number";
    @Schema(title="仅叶子可选")
    private boolean onlyChild;
    @Schema(title="父子节点关联选择")
    private boolean asselect;
    @Schema(title="是否允许输入选项以外的值")
    private boolean allowInput;
    /**
     * Replaced wholesale by render whenever dataValue is non-empty; otherwise the configured list
     * is kept.
     */
    @Schema(title="下拉项")
    private List<SelectItemModel> items = new AutoArrayList<>(SelectItemModel.class);

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public boolean isTree() {
        return tree;
    }

    public void setTree(boolean tree) {
        this.tree = tree;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public String getMultipleType() {
        return multipleType;
    }

    public void setMultipleType(String multipleType) {
        this.multipleType = multipleType;
    }

    public boolean isOnlyChild() {
        return onlyChild;
    }

    public void setOnlyChild(boolean onlyChild) {
        this.onlyChild = onlyChild;
    }

    public boolean isAsselect() {
        return asselect;
    }

    public void setAsselect(boolean asselect) {
        this.asselect = asselect;
    }

    public boolean isAllowInput() {
        return allowInput;
    }

    public void setAllowInput(boolean allowInput) {
        this.allowInput = allowInput;
    }

    public List<SelectItemModel> getItems() {
        return items;
    }

    public void setItems(List<SelectItemModel> items) {
        this.items = items;
    }

    /**
     * @Description: 循环转换成SelectItemModel 【将def中tree的相关属性 和选项的子集 都赋值一遍】
     */
    private List<SelectItemModel> recGenerateItem(List<DictTree> trees) {
        // Depth-first: each node's children are converted before the node is added, so the output
        // mirrors the input order. A null or empty input yields an empty list, never null.
        List<SelectItemModel> its = new ArrayList<>();
        if (trees != null && trees.size() > 0) {
            trees.stream().forEach(tree -> {
                SelectItemModel it = new SelectItemModel(tree.getValue(), tree.getLabel());
                if (tree.getChildren() != null && tree.getChildren().size() > 0) { // 说明此节点下有子集
                    // 递归处理子集节点
                    it.setChildren(recGenerateItem(tree.getChildren()));

                    // 判断父子节点是否是关联关系
                    if (isAsselect()) it.setCheckable(true);

                    // 只能选择叶子节点
                    if (isOnlyChild()) {
                        // onlyChild is applied after asselect, so it wins on parent nodes: with
                        // both switches on, parents end up neither checkable nor selectable, while
                        // leaves stay checkable.
                        it.setCheckable(false);
                        it.setSelectable(false);
                    }
                } else { // 此节点下无子集 设置为叶子节点
                    // Leaves are never affected by onlyChild, so they remain selectable under
                    // every combination of switches.
                    it.setLeaf(true);
                    // 判断父子节点是否是关联关系
                    if (isAsselect()) it.setCheckable(true);
                }
                its.add(it);
            });
        }
        return its;
    }

    /**
     * @Description: 处理字典值 转换为def对象中的 tree 和 items ，前端需要进行使用
     */
    private List<SelectItemModel> handleItemsByDictionary(String dictionary) {
        NounManageService openingAndCloseingService = (NounManageService) ServiceAssistant.getServiceBean("nounManageService");
        if (tree) { // 树形
            // The returned dictionary nodes go through recGenerateItem so that they get the same
            // flag rules as logic-built trees.
            List<DictTree> dictTrees = openingAndCloseingService.queryDictListTree(dictionary, null, "0");
            return recGenerateItem(dictTrees);
        } else {
            List<SelectItemModel> its = new ArrayList<>();
            // Flat mode maps each dictionary entry's id to value and its text to label; a null or
            // empty result gives an empty list.
            Collection<DictContent> dictContents = openingAndCloseingService.queryDictList(dictionary, null);
            if (dictContents != null && dictContents.size() > 0) {
                dictContents.stream().forEach(dc -> {
                    its.add(new SelectItemModel(dc.getId(), dc.getText()));
                });
            }
            return its;
        }
    }

    /**
     * @Description: 逻辑 转换为def对象中的 tree 和 items ，前端需要进行使用
     * @Param: logic ：dataURL中的值
     * @Param: query ：前端传递过来的例如 state、subject、product 等
     * @Param: user ： 当前用户
     */
    private List<SelectItemModel> handleItemsByLogic(String logic, Map<String, Object> query, ActiveUser user) {
        // User parameters are copied into a new map and the request query is laid over them, so a
        // query key with the same name as a user parameter wins.
        Map<String, Object> params = new HashMap<>(RdpUtil.getCurUserParam(user));
        // 加入 state、subject、product 等
        params.putAll(query);
        List<SelectItemModel> its = new ArrayList<>();
        try {
            NewRdpAnalysisService newRdpAnalysisService = (NewRdpAnalysisService) ServiceAssistant.getServiceBean("newRdpAnalysisService");
            int version = ProductUtil.queryVersion("log",logic,String.valueOf(params.get("state")));
            List<Map<String, Object>> datas = newRdpAnalysisService.executeLogic(logic, version, params);

            if (datas != null && datas.size() > 0) {
                if (isTree()) { // 树形结构
                    Map<String, Object> dictKeysMap = new HashMap<>();
                    // 遍历查询到的数据 保存每一个数据的id
                    datas.stream().forEach(data -> dictKeysMap.put(String.valueOf(data.get("id")), 1));
                    // 父级节点不存在的数据作为根节点
                    datas.stream().forEach(data -> {
                        String parent = String.valueOf(data.get("parentid"));
                        // A row is a root when its parentid is empty or names no returned id. E.g.
                        // rows {id 1, parentid 0} and {id 2, parentid 1} give root 1, because
                        // there is no id 0; row 2 is skipped here because id 1 exists. A missing
                        // parentid becomes the text null, which is non-empty, so it relies on the
                        // lookup.
                        if (StringUtil.isEmpty(parent) || dictKeysMap.get(parent) == null) {
                            String value = String.valueOf(data.get("id"));
                            String lable = String.valueOf(data.get("text"));
                            SelectItemModel selectItem = new SelectItemModel(value, lable);
                            // Each node's children are found by a full scan of datas, recursing
                            // through getChildrenItems.
                            List<SelectItemModel> childrenItems = getChildrenItems(datas, value);
                            if (childrenItems != null && childrenItems.size() > 0) {
                                selectItem.setChildren(childrenItems);
                                // 判断父子节点是否是关联关系
                                if (isAsselect()) selectItem.setCheckable(true);
                                // 只能选择叶子节点
                                if (isOnlyChild()) {
                                    selectItem.setCheckable(false);
                                    selectItem.setSelectable(false);
                                }
                            } else {
                                selectItem.setLeaf(true);
                                // 判断父子节点是否是关联关系
                                if (isAsselect()) selectItem.setCheckable(true);
                            }
                            its.add(selectItem);
                        }
                    });
                } else { // 普通列表结构
                    datas.stream().forEach(data -> {
                        SelectItemModel item = new SelectItemModel(String.valueOf(data.get("id")), String.valueOf(data.get("text")));
                        its.add(item);
                    });
                }


            }
        } catch (Exception e) {
            // The failure is printed and not rethrown; the items added before it are still
            // returned, so the caller may get an empty or partial list instead of an exception.
            e.printStackTrace();
        }
        return its;
    }

    /**
     * @Description: 固定值 转换为def对象中的 items ，前端需要进行使用
     * @Param: fixed ：dataURL中的值
     */
    private List<SelectItemModel> handleItemsByFixed(String fixed) {
        List<SelectItemModel> its = new ArrayList<>();
        if (StringUtil.isNotEmpty(fixed)) {
            // Entries are label or label:value, separated by commas. E.g. "Yes:1,No:0,Other" gives
            // Yes/1, No/0 and Other/Other; text after a second colon is ignored.
            String[] options = fixed.split(",");
            for (int i = 0; i < options.length; i++) {
                String[] option = options[i].split(":");
                SelectItemModel it = new SelectItemModel();
                it.setValue(option.length > 1 ? option[1] : option[0]);
                it.setLabel(option[0]);
                its.add(it);
            }
        }
        return its;
    }

    /**
     * @Description: 获取 parent 节点下的子集 children
     * @Param: datas ：逻辑返回的数据
     * @Param: parent ：父节点
     */
    private List<SelectItemModel> getChildrenItems(List<Map<String, Object>> datas, String parent) {
        // Returns null rather than an empty list when parent has no children; both callers test
        // for null before attaching children.
        List<SelectItemModel> selectItems = null;
        for (Map<String, Object> data : datas) {
            String dataParent = String.valueOf(data.get("parentid"));
            // Ids are compared as strings, so both columns must stringify alike: 1 and "1" match,
            // but 1.0 and 1 do not.
            if (parent.equals(dataParent)) {
                if (selectItems == null) selectItems = new ArrayList<>();
                String value = String.valueOf(data.get("id"));
                String lable = String.valueOf(data.get("text"));
                SelectItemModel selectItem = new SelectItemModel(value, lable);
                List<SelectItemModel> childrenItems = getChildrenItems(datas, value);
                if (childrenItems != null && childrenItems.size() > 0) {
                    selectItem.setChildren(childrenItems);
                    // 判断父子节点是否是关联关系
                    if (isAsselect()) selectItem.setCheckable(true);
                    // 只能选择叶子节点
                    if (isOnlyChild()) {
                        selectItem.setCheckable(false);
                        selectItem.setSelectable(false);
                    }
                } else {
                    selectItem.setLeaf(true);
                    // 判断父子节点是否是关联关系
                    if (isAsselect()) selectItem.setCheckable(true);
                }
                selectItems.add(selectItem);
            }
        }
        return selectItems;
    }

    @Override
    public UnitModel render(Map<String, Object> query, ActiveUser user) {
        // The parent render must run first, so that the default is already resolved before it is
        // split.
        super.render(query, user);
        // 多选缺省值处理
        if (isMultiple() && getDefaultValue() != null) {
            // A multi-select default such as "1,3" becomes ["1", "3"]; this applies to any
            // non-null default, whether resolved or configured.
            setDefaultValue(String.valueOf(getDefaultValue()).split(","));
        }
        // 下拉数据处理
        if (StringUtil.isNotEmpty(getDataValue())) {
            // Only dictionary, logic and fixed build options; any other dataType leaves items as
            // configured.
            switch (getDataType()) {
                case "dictionary" :
                    setItems(handleItemsByDictionary(dataValue));
                    break;
                case "logic" :
                    setItems(handleItemsByLogic(getDataValue(), query, user));
                    break;
                case "fixed" :
                    setItems(handleItemsByFixed(getDataValue()));
                    break;
                default:
                    break;
            }
        }
        return this;
    }

    @Override
    public void render(List<Map<String, Object>> data, Map<String, Object> result, String pk, Map<String, Object> params) {
        // 多选缺省值处理
        if (isMultiple() && result.get(getId()) != null) {
            // For a loaded row, the value stored under this field's id, e.g. "a,b", is replaced in
            // result by ["a", "b"]; data, pk and params are not read.
            result.put(getId(), String.valueOf(result.get(getId())).split(","));
        }
    }
}
