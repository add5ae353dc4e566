/*
 * Holds the settings of one configured button and turns them into an SDButtonProps through render,
 * which returns those props or null. render reads the button's own fields together with the
 * inherited OTHER map. It parses a product code and initial parameters out of onclick and builds
 * hide conditions from the JSON in OTHER's btnHideInp entry. It then picks the rendered type,
 * click handler and label from the normalized type. render also writes back to the object: it
 * assigns btnauthid when empty and rewrites type, so a later render reuses that id and sees the
 * normalized type.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.SDButtonProps;
import com.almevel.product.rdp.util.IdUtils;
import com.almevel.product.rdp.util.RdpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonDomain extends XmlBaseDomain implements Cloneable {
    private static final Logger logger = LoggerFactory
            .getLogger(ButtonDomain.class);

    private String id = "";

    // editing or search(submit) or reset or clear
    private String type = "";

    // Button label
    private String label = null;

    // click event
    private String events = null;

    private String logic = null;

    private String logicType = null;

    private String uselogictype = null;

    private String funcname = null;

    // 刷新区域ID串",",分割
    private String rstAreaStr = null;

    private String resultkey = "";

    private String onclick = "";

    private String logicparamcfg = "";

    private String XLineIndex = "";

    private String YLineIndex = "";

    private String exportFileName = "";

    private String fileCode = "";

    private String btnauthid = "";

    private String opWinH = "0"; // 打开子页面高度

    private String opWinW = "0"; // 打开子页面宽度

    private String relGridId = "";

    private Boolean isOperButton = false;

    private List<String> dataStrList = new ArrayList<String>();

    private Boolean isInLineButton = false;

    private String importType = null;

    private String doReFresh = "";

    private String funcTitle = "";

    /**
     * Returns super.clone() cast to ButtonDomain; when cloning is refused the stack trace is
     * printed and null is returned instead of an exception.
     */
    @Override
    public ButtonDomain clone() {
        ButtonDomain btn = null;
        try {
            btn = (ButtonDomain) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return btn;
    }

    /**
     * 处理一些null或者OTHER信息
     */
    private String handleStr(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * Gives the tag "btn" for any non-null type, including "", and null only when type is null.
     */
    @Override
    public String xmlTagName() {
        if (type == null) return null;
        return "btn";
    }

    @Override
    public SDButtonProps render() {
        logger.debug("button-this:" + JsonUtil.toJSONString(this));
        // A "W_E_X" button renders to nothing; a null type would make this equals call throw
        // before any props are built.
        if (type.equals("W_E_X")) return null;

        SDButtonProps props = new SDButtonProps();
        props.setEvents(getEvents());
        // The OTHER value is turned into text by concatenation, and "m" is used only when that
        // text is empty.
        props.setWinSize(StringUtil.isNotEmpty("" + getOTHER("winSize"))
                ? ("" + getOTHER("winSize")) : "m");
        // Example: onclick "open('x?prod_code=P01&a=1&b=2')" yields "P01" by cutting at the first
        // "&"; with no "&" after the code, "open('x?prod_code=P01')" is cut at the first "'",
        // giving the same "P01"; text holding neither mark after the code makes substring throw.
        if (StringUtil.isNotEmpty(getOnclick())
                && getOnclick().indexOf("prod_code=") >= 0) {
            String tmpClick = getOnclick().substring(
                    getOnclick().indexOf("prod_code=")
                            + "prod_code=".length());
            tmpClick = tmpClick.substring(0, tmpClick.indexOf(tmpClick.indexOf("&") == -1 ? "'" : "&"));

            // Parameters are taken after the first "&" anywhere in onclick, up to the next "'":
            // the example above gives a=1 and b=2, while pieces like "c" or "d=1=2", which do not
            // split into exactly two parts, are dropped.
            Map<String, Object> initParams = new HashMap<String, Object>();
            // 初始化参数
            if (onclick.contains("&")) {
                String tmpParam = onclick.substring(onclick.indexOf("&") + 1);
                String[] initParamArr = tmpParam.substring(0, tmpParam.indexOf("'")).split("&");
                for (String param : initParamArr) {
                    String[] kv = param.split("=");
                    if (kv.length == 2) {
                        initParams.put(kv[0], kv[1]);
                    }
                }
            }
            // The callback is set here for buttons that open a product; the logic branch below may
            // set the same funcname again.
            props.setOpenProdCode(tmpClick);
            props.setInitParams(initParams);
            if (!StringUtil.isEmpty(funcname)) {
                props.setCallbackfun(funcname);
            }
        }
        // The generated id is stored back on this object, so a second render reuses it and props
        // primaryKey always equals btnauthid after this line.
        setBtnauthid(StringUtil.isNotEmpty(getBtnauthid()) ? getBtnauthid()
                : ("Btn_" + IdUtils.getPrimaryKey()));
        props.setPrimaryKey(getBtnauthid());
        // Rewrites the field, not just a local, so empty and "defaulticon" types reach the
        // "normal" branch below and later calls to getType see "normal".
        type = StringUtil.isEmpty(type) || "defaulticon".equals(type) ? "normal" : type;
        // 按钮隐藏编辑条件
        String btnHideInp = String.valueOf(OTHER.get("btnHideInp"));
        if (OTHER.get("btnHideInp") == null || "".equals(btnHideInp)
                || "" == btnHideInp) {

        } else {
            // ${...} placeholders are replaced with the active user's parameters before parsing,
            // so the JSON is parsed with those values already substituted.
            if (btnHideInp.contains("${")) {
                Map<String, String> allUserParam = RdpUtil.getCurUserParam(ActiveUserService
                        .readActiveUser());
                btnHideInp = StringUtil
                        .replaceParam(btnHideInp, allUserParam);
            }
            // Expects a JSON list of lists, for example
            // [[{"hideId":"f1","index":"0","label":"A","SYMBOL":"=","val":"1"}]], giving one group
            // holding one condition; each key is copied through String.valueOf, so a missing key
            // becomes "null", and an outer element that is not a list fails the cast.
            List<List<Map<String, String>>> btnHidConditions = new ArrayList<List<Map<String, String>>>();
            List formulaInfos = JsonUtil.jsonToList(btnHideInp);
            for (Object obj : formulaInfos) {
                List<Map<String, String>> tmpConditions = (List<Map<String, String>>) obj;
                List<Map<String, String>> conditions = new ArrayList<>();
                tmpConditions.stream().forEach(tmpCondition -> {
                    Map<String, String> condition = new HashMap<String, String>();
                    condition.put(
                            "hideId",
                            String.valueOf(tmpCondition.get("hideId")));
                    condition.put(
                            "index",
                            String.valueOf(tmpCondition.get("index")));
                    condition
                            .put("label",
                                    String.valueOf(tmpCondition.get("label")));
                    condition.put(
                            "SYMBOL",
                            String.valueOf(tmpCondition.get("SYMBOL")));
                    condition.put("val", String.valueOf(tmpCondition.get("val")));
                    conditions.add(condition);
                });
                btnHidConditions.add(conditions);
            }
            props.setBtnHidConditions(btnHidConditions);
        }

        // Taken after normalization, so any type not reassigned below, such as "rexcel" or
        // "import", keeps its own name as the rendered type.
        String buttype = getType();

        if (StringUtil.isNotEmpty(btnauthid)) {
            Map<String, List<String>> cantBtn = new HashMap<String, List<String>>();
            if (cantBtn != null) {
                List<String> list = cantBtn
                        .get("rdp_rdpAnalysis_analTemplate" + getProd_code());
                if (list != null && list.contains(btnauthid)) {
                    return null;
                }
            }

        }

        // A logic code enables the logic settings; logicType falls back to "logs", and the
        // optional extras are copied only when non-empty.
        if (StringUtil.isNotEmpty(getLogic())) {
            props.setLogicCode(getLogic());
            props.setLogicType(StringUtil.isNotEmpty(logicType) ? logicType : "logs");
            if (StringUtil.isNotEmpty(logicparamcfg)) props
                    .setParamcfg(getLogicparamcfg());
            if (StringUtil.isNotEmpty(resultkey))
                props.setResultkey(resultkey);
            if (StringUtil.isNotEmpty(rstAreaStr))
                props.setRstAreaStr(rstAreaStr);
            if (!StringUtil.isEmpty(funcname)) props.setCallbackfun(funcname);
        }
        // Confirmation turns on only for the exact value "on"; the message is copied only when
        // present and non-empty, otherwise no message is set.
        if (null != getOTHER("isconfirm")
                && "on".equals(getOTHER("isconfirm"))) {
            props.setNeedConfirm(true);
            if (null != getOTHER("confirmmess")
                    && !"".equals(getOTHER("confirmmess"))) {
                props.setConfirmMsg(getOTHER("confirmmess").toString());
            }
        }
        // Both flags are always written: true only for "on", false for anything else, including a
        // missing entry.
        if (null != getOTHER("isquerynshow")
                && "on".equals(getOTHER("isquerynshow"))) {
            props.setNshowDisply(true);
        } else {
            props.setNshowDisply(false);
        }
        if (null != getOTHER("termre")
                && "on".equals(getOTHER("termre"))) {
            props.setTermre(true);
        } else {
            props.setTermre(false);
        }
        // Any non-empty doReFresh, even "true", turns refreshing off; only an empty value keeps it
        // on.
        if (StringUtil.isNotEmpty(doReFresh)) {
            props.setDoReFresh(false);
        } else {
            props.setDoReFresh(true);
        }
        if (type.equals("rexcel")) {
            // 导出
            props.setOnClick("doexppage()");
            props.setLabel(StringUtil
                    .isEmpty(label) ? "导出数据" : label);
            props.setExportfilename(getExportFileName());
        } else if (type.equals("rawexcel")) {
            // 导出原始数据
            props.setOnClick("doexprawdata()");
            props.setLabel(StringUtil
                    .isEmpty(label) ? "导出原始数据" : label);
            props.setExportfilename(getExportFileName());
        } else if (type.equals("rawcsv")) {
            // 导出原始CSV数据
            props.setOnClick("doexprawdatacsv()");
            props.setLabel(StringUtil
                    .isEmpty(label) ? "导出CSV" : label);
            props.setExportfilename(getExportFileName());
        } else if (type.equals("modelexcel")) {
            // 导出模板数据
            props.setOnClick("doexpmodeldata()");
            props.setLabel(StringUtil
                    .isEmpty(label) ? "导出模板数据" : label);
            props.setExportfilename(getExportFileName());
            props.setTemplateCode(getFileCode());
        } else if (type.equals("clear")) {
            buttype = "clear";
            props.setOnClick("rdpReSet()");
            props.setLabel("清空");
        } else if (!getBottomBut() && type.equals("reset")) {
            buttype = "reset";
            props.setLabel("重置");
        } else if (type.equals("reset")) {
            buttype = "normalsearch";
            props.setLabel("重置");
            props.setOnClick("rdpReSet()");
        } else if (type.equals("closeBtn")) {
            buttype = "close";
            props.setLabel("关闭");
            props.setOnClick("closeWin()");
        } else if (type.equals("submit")) {
            buttype = "search";
            props.setOnClick("dosearch()");
            props.setLabel("查询");
        } else if (type.equals("addicon")) {
            // Add and delete embed relGridId as a quoted argument, so an empty id produces
            // addRow('') or delRow('').
            buttype = "create";
            props.setOnClick("addRow('" + getRelGridId() + "')");
            props.setLabel("新增");
        } else if (type.equals("delicon")) {
            buttype = "normal";
            props.setOnClick("delRow('" + getRelGridId() + "')");
            props.setLabel("删除");
        } else if (type.equals("save")) {
            buttype = "save";
            props.setOnClick("dosave('" + logic + "')");
            props.setLabel(StringUtil
                    .isEmpty(label) ? "保存" : label);
        } else if (type.equals("import")) {
            buttype = "import";
            props.setLabel(StringUtil
                    .isEmpty(label) ? "批量导入" : label);
            props.setImportType(importType);
        } else if (type.equals("normal")) {
            if ("".equals(buttype)) buttype = "normal";
            props.setLabel(label);
            props.setOnClick(onclick);
            if ("refresh".equals(events) && StringUtil.isNotEmpty(rstAreaStr))
                props.setRstAreaStr(rstAreaStr);
        }
        props.setType(buttype);

        // Every button ends with a label: branches that leave it empty, such as a plain button
        // with no label, get the generic custom-button text.
        if (StringUtil.isEmpty(props.getLabel())) {
            props.setLabel("自定义按钮");
        }

        // The icon becomes "" when styletype is absent, and primaryBtn is true only for the exact
        // value "on".
        props.setIcon(handleStr(getOTHER("styletype")));
        props.setPrimaryBtn("on".equals(handleStr(getOTHER("primaryBtn"))));
        props.setFuncTitle(StringUtil.isNotEmpty(getFuncTitle()) ? getFuncTitle() : "");

        // funcname replaces the click handler when none was set, and also when events is "hand"
        // and funcname is set, so a "hand" submit button calls funcname instead of dosearch().
        if (StringUtil.isEmpty(props.getOnClick())
                || ("hand".equals(getEvents())
                        && StringUtil.isNotEmpty(getFuncname()))) {
            props.setOnClick(getFuncname());
        }
        logger.debug("button-props:" + JsonUtil.toJSONString(props));
        // OTHER is attached after every derived field has been set.
        props.setOther(OTHER);
        return props;
    }

    public String getDoReFresh() {
        return doReFresh;
    }

    public void setDoReFresh(String doReFresh) {
        this.doReFresh = doReFresh;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFuncname() {
        return funcname;
    }

    public void setFuncname(String funcname) {
        this.funcname = funcname;
    }

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getUselogictype() {
        return uselogictype;
    }

    public void setUselogictype(String uselogictype) {
        this.uselogictype = uselogictype;
    }

    public String getRstAreaStr() {
        return rstAreaStr;
    }

    public void setRstAreaStr(String rstAreaStr) {
        this.rstAreaStr = rstAreaStr;
    }

    public String getResultkey() {
        return resultkey;
    }

    public void setResultkey(String resultkey) {
        this.resultkey = resultkey;
    }

    public String getLogicparamcfg() {
        return logicparamcfg;
    }

    public void setLogicparamcfg(String logicparamcfg) {
        this.logicparamcfg = logicparamcfg;
    }

    public String getXLineIndex() {
        return XLineIndex;
    }

    public void setXLineIndex(String xLineIndex) {
        XLineIndex = xLineIndex;
    }

    public String getYLineIndex() {
        return YLineIndex;
    }

    public void setYLineIndex(String yLineIndex) {
        YLineIndex = yLineIndex;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public void setExportFileName(String exportFileName) {
        this.exportFileName = exportFileName;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getBtnauthid() {
        return btnauthid;
    }

    public void setBtnauthid(String btnauthid) {
        this.btnauthid = btnauthid;
    }

    public String getOpWinH() {
        return opWinH;
    }

    public void setOpWinH(String opWinH) {
        this.opWinH = opWinH;
    }

    public String getOpWinW() {
        return opWinW;
    }

    public void setOpWinW(String opWinW) {
        this.opWinW = opWinW;
    }

    public String getRelGridId() {
        return relGridId;
    }

    public void setRelGridId(String relGridId) {
        this.relGridId = relGridId;
    }

    public Boolean getIsOperButton() {
        return isOperButton;
    }

    public void setIsOperButton(Boolean isOperButton) {
        this.isOperButton = isOperButton;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public Boolean getIsInLineButton() {
        return isInLineButton;
    }

    public void setIsInLineButton(Boolean isInLineButton) {
        this.isInLineButton = isInLineButton;
    }

    public String getFuncTitle() {
        return funcTitle;
    }

    public void setFuncTitle(String funcTitle) {
        this.funcTitle = funcTitle;
    }

    public List<String> getDataStrList() {
        return dataStrList;
    }

    public void setDataStrList(List<String> dataStrList) {
        this.dataStrList = dataStrList;
    }

    /**
     * This pair reads and writes the same isOperButton field as getIsOperButton and
     * setIsOperButton.
     */
    public Boolean getOperButton() {
        return isOperButton;
    }

    public void setOperButton(Boolean operButton) {
        isOperButton = operButton;
    }

    /**
     * This pair reads and writes the same isInLineButton field as getIsInLineButton and
     * setIsInLineButton.
     */
    public Boolean getInLineButton() {
        return isInLineButton;
    }

    public void setInLineButton(Boolean inLineButton) {
        isInLineButton = inLineButton;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
