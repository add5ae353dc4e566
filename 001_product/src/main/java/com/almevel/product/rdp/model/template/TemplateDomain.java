/*
 * Abstract base for page templates, with tag name "template". Each subclass builds a RdpPageModel
 * in render(), and the three-argument render then completes that same stored model and returns it.
 * Completion copies the function's metadata and the call state onto the model. It also gathers
 * each button whose events is "function" into open-page maps, looking up the target's template
 * code in the database for each one. Finally it sorts the page areas by their top position.
 * genExcel and genCsv are empty here.
 */
package com.almevel.product.rdp.model.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.anal.RdpPageModel;
import com.almevel.product.rdp.model.anal.props.BaseProps;
import com.almevel.product.rdp.model.anal.props.SDButtonProps;
import com.almevel.product.rdp.model.anal.props.SDTableColumnProps;
import com.almevel.product.rdp.model.anal.props.SDTableReareaProps;
import com.almevel.product.rdp.util.ConfMessCacheManager;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Schema(title = "模板类")
public abstract class TemplateDomain extends XmlBaseDomain {

    @Schema(title = "功能编号")
    private String fcode = null;

    @Schema(title = "默认逻辑")
    private String defaultLogic = null;

    @Schema(title = "默认逻辑类型    2 规则  ，其他 逻辑")
    private String defaultLogicType = null;
    @Schema(title = "是否需要初始化时调用逻辑")
    private String isNeedInit = null;

    @Schema(title = "JS方法脚本")
    private FuncsScriptDomain funcs = new FuncsScriptDomain();
    @Schema(title = "高度自适应")
    private String isAutoFloatLeft = "";
    @Schema(title = "")
    private String isForVertical = null;
    @Schema(title = "布局解析方式，默认使用div进行解析；可选值 grid: 栅格布局解析")
    private String layout = "default";

    /**
     * Shared by both render methods: subclasses fill it in render(), and the three-argument render
     * completes and returns this same object.
     */
    @JsonIgnore
    private RdpPageModel pageModel = null;


    @Override
    public String xmlTagName() {
        return "template";
    }

    @Override
    public abstract RdpPageModel render();

    /**
     * Copies product code, version, template code, default logic, logic type and init flag from
     * functionInfo, plus the state, onto the page model. It then builds the two open-page maps and
     * orders the areas by top. If no model was rendered yet, it creates an empty one.
     */
    public RdpPageModel render(Map<String, List<Map<String, Object>>> params, RdpFunctionInfoModel functionInfo, String state) {
        if (this.pageModel == null) {
            this.pageModel = new RdpPageModel();
        }
        this.pageModel.setProdCode(functionInfo.getProd_code());
        this.pageModel.setProdVersion(String.valueOf(functionInfo.getProd_version()));
        this.pageModel.setProdType(functionInfo.getTcode());
        this.pageModel.setLogicCode(functionInfo.getDftlid());
        this.pageModel.setLogicType(functionInfo.getDftltype());
        this.pageModel.setIsInit(functionInfo.getIsinit());
        this.pageModel.setState(state);

        //查询指定弹窗（A属性）
        Map<String, Map<String, Object>> imPpenPages = new HashMap<>();//普通按钮 Button
        // Page buttons and export buttons share one map, so a later button with the same
        // parentKey_primaryKey replaces an earlier one.
        List<SDButtonProps> buttons = pageModel.getButtons();
        if (buttons != null){
            extOpenPages(buttons, state, imPpenPages);
        }

        List<SDButtonProps> expbuttons = this.pageModel.getExpButtons();//导出按钮 ExpButton
        if (expbuttons != null){
            extOpenPages(expbuttons, state, imPpenPages);
        }

        this.pageModel.setImOpenPages(imPpenPages);

        Map<String, Map<String, Object>> qlOpenPages = new HashMap<>();//表格按钮
        List<BaseProps> tableReareas = this.pageModel.getAreaDatas();
        if (tableReareas != null) {
            for (BaseProps props : tableReareas) {
                List<SDButtonProps> btns = new ArrayList<>();
                // Only table and multi areas contribute buttons: export buttons, operate-column
                // buttons, and link buttons from columns at any depth. Other area types pass an
                // empty list.
                if (ReareaDomain.REA_TYPE_TABLE.equals(props.getReaType()) || ReareaDomain.REA_TYPE_MULIT.equals(props.getReaType())) {
                    SDTableReareaProps tableProps = (SDTableReareaProps) props;
                    if (tableProps.getExpButtons() != null) {
                        btns.addAll(tableProps.getExpButtons());//表格上的按钮
                    }
                    if (tableProps.getOperateButtons() != null) {
                        btns.addAll(tableProps.getOperateButtons());//表格上的<operate> 操作 列的按钮
                    }
                    if (tableProps.getColumns()!=null){
                        saveButtonProps(btns, tableProps.getColumns());//表格列上的链接按钮
                    }
                }
                extOpenPages(btns, state, qlOpenPages);
            }
            // openPages is set only when area data exists, whereas imOpenPages is always set.
            this.pageModel.setOpenPages(qlOpenPages);
        }

        //按top排序
        if (this.pageModel.getAreaDatas() != null) {
            int length = this.pageModel.getAreaDatas().size();//区域分组个数
            // Exchange sort, ascending by top with "%" stripped, so "50%", "10", "30%" end up as
            // 10, 30%, 50%. Percent and plain values compare as bare numbers. A top that is null
            // or not numeric after stripping makes Double.valueOf throw NumberFormatException.
            for (int i = 0; i < length; i++) {
                for (int j = i + 1; j < length; j++) {
                    Double iTop = Double.valueOf(String.valueOf(this.pageModel.getAreaDatas().get(i).getTop()).replace("%", "").toString());
                    Double jTop = Double.valueOf(String.valueOf(this.pageModel.getAreaDatas().get(j).getTop()).replace("%", "").toString());
                    if (iTop > jTop) {
                        BaseProps baseProps = this.pageModel.getAreaDatas().get(i);
                        this.pageModel.getAreaDatas().set(i, this.pageModel.getAreaDatas().get(j));
                        this.pageModel.getAreaDatas().set(j, baseProps);
                    }
                }
            }
        }

        return this.pageModel;
    }

    /**
     * Walks the columns depth-first, adding each column's link button before those of its child
     * columns.
     */
    private void saveButtonProps(List<SDButtonProps> btns, List<SDTableColumnProps> cols) {
        for (SDTableColumnProps col : cols) {
            if (col.getButtonProps() != null) {
                btns.add(col.getButtonProps());
            }
            if (col.getChildren() != null && col.getChildren().size() > 0) {
                saveButtonProps(btns, col.getChildren());
            }
        }
    }


    /**
     * 提取打开逻辑
     */
    private void extOpenPages(List<SDButtonProps> btns, String state, Map<String, Map<String, Object>> openPages) {
        // A blank parentKey becomes "", so buttons without a parent get map keys of the form "_" +
        // primaryKey.
        for (SDButtonProps btn : btns) {
            btn.setParentKey(StringUtil.isNotEmpty(btn.getParentKey())?btn.getParentKey():"");
            // Only buttons whose events is "function" open another function; the rest are changed
            // only in their parentKey.
            if ("function".equals(btn.getEvents())) {
                String tcode = null;
                try {
                    // Looks up the target function's template code at the version valid for this
                    // state; any Throwable is logged and the code falls back to "maintain".
                    Integer prod_version = ProductUtil.queryVersion("rdp", btn.getOpenProdCode(),state);
                    tcode = DBExecutor.doQuery("SELECT tcode  FROM RDP_FUNCTIONINFO WHERE FCODE='" + String.valueOf(btn.getOpenProdCode()).replace("'", "''") + "' AND FVERNO=" + prod_version);
                } catch (Throwable e) {
                    LogUtil.logger.warn("获取功能[" + btn.getOpenProdCode() + "][" + btn.getLabel() + "]信息失败，请关注", e);
                    tcode = "maintain";
                }
                // The template code is stored on the button itself as well as in its open-page
                // entry.
                btn.setData(tcode);

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("openPageProdCode", btn.getOpenProdCode());
                // Each entry starts hidden, and funcTitle and oldFuncTitle both start from the
                // button's title.
                map.put("visible", false);
                map.put("templateType", tcode);
                map.put("primaryKey", btn.getPrimaryKey());
                map.put("parentKey", btn.getParentKey());
                map.put("funcTitle", btn.getFuncTitle());
                map.put("oldFuncTitle", btn.getFuncTitle());
                map.put("initParams", btn.getInitParams());
                map.put("callbackJs", btn.getCallbackfun());
                map.put("winSize", btn.getWinSize());
                // The key is parentKey_primaryKey; a duplicate key overwrites the earlier entry.
                openPages.put(btn.getParentKey() + "_" + btn.getPrimaryKey(), map);
            }
        }
    }


    /**
     * Reads function info from the shared cache by code and state, and turns a miss into a
     * ServiceException that names both.
     */
    protected RdpFunctionInfoModel getFunctionInfo(String prod_code, String state) throws ServiceException {
        RdpFunctionInfoModel functionInfo = ConfMessCacheManager.getInstance().getFunctionInfo(prod_code, state);
        if (functionInfo == null) {
            throw new ServiceException("功能不存在！代码【" + prod_code + "】调用模式为【" + state + "】");
        }
        return functionInfo;
    }

    /**
     * 导出excel
     *
     * @param os
     * @param paramMap
     */
    public void genExcel(OutputStream os, Map<String, List<Map<String, Object>>> paramMap, boolean isRaw, String allAreas, String filename) {
        //必要时，子类可以override
    }

    /**
     * 导出csv
     *
     * @param os
     * @param paramMap
     * @param filename
     */
    public void genCsv(OutputStream os, Map<String, List<Map<String, Object>>> paramMap, String filename) {
        //必要时，子类可以override
    }

    public String getFcode() {
        return fcode;
    }

    public void setFcode(String fcode) {
        this.fcode = fcode;
    }

    public FuncsScriptDomain getFuncs() {
        return funcs;
    }

    public void setFuncs(FuncsScriptDomain funcs) {
        this.funcs = funcs;
    }

    public String getDefaultLogic() {
        return defaultLogic;
    }

    public void setDefaultLogic(String defaultLogic) {
        this.defaultLogic = defaultLogic;
    }

    public String getIsNeedInit() {
        return isNeedInit;
    }

    public void setIsNeedInit(String isNeedInit) {
        this.isNeedInit = isNeedInit;
    }

    public String getDefaultLogicType() {
        return defaultLogicType;
    }

    public void setDefaultLogicType(String defaultLogicType) {
        this.defaultLogicType = defaultLogicType;
    }

    public String getIsAutoFloatLeft() {
        return isAutoFloatLeft;
    }

    public void setIsAutoFloatLeft(String isAutoFloatLeft) {
        this.isAutoFloatLeft = isAutoFloatLeft;
    }

    public String getIsForVertical() {
        return isForVertical;
    }

    public void setIsForVertical(String isForVertical) {
        this.isForVertical = isForVertical;
    }

    public RdpPageModel getPageModel() {
        return pageModel;
    }

    public void setPageModel(RdpPageModel pageModel) {
        this.pageModel = pageModel;
    }

    public String getLayout() {
        return this.layout;
    }

    public void setLayout(String layout) {

        this.layout = layout;
    }
}
