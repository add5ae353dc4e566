/*
 * Holds the settings of one form input read from XML under the tag "input", and turns them into
 * front-end property objects. render(analType) builds an SDTableColumnProps for "query" or an
 * SDFormItemProps for "maintain": it maps the configured type to a widget type, works out default
 * values through getDefaultVal and adds validation through packagingValidType. The three-argument
 * render is called afterwards with the request parameters and the props just built. It resolves
 * request-parameter defaults, "${" placeholders in attachment settings and logic-backed
 * dictionaries, handing the dictionary JSON over through the inherited OTHER map under
 * "logicDict". getDictList loads option lists from the dictionary service, a fixed text, SQL or a
 * logic call, depending on dictype.
 */
package com.almevel.product.rdp.model.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.model.anal.props.SDFormItemProps;
import com.almevel.product.rdp.model.anal.props.SDInputProps;
import com.almevel.product.rdp.model.anal.props.SDTableColumnProps;
import com.almevel.product.rdp.rdpanalysis.service.RdpAnalysisService;
import com.almevel.product.rdp.util.RdpUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <li>描述：表单元素输入项，配置信息</li>
 */
public class InputTypeDomain extends XmlBaseDomain {
    /* 日志模块 */
    protected static final Logger logger = LoggerFactory.getLogger(InputTypeDomain.class);

    /* 全局变量ID */
    private String id = null;
    /* 全局变量类型 */
    private String type = null;
    /* 全局变量标签显示 */
    private String label = null;
    /* 全局变量注释 */
    private String comment = null;
    /* 全局变量只显示一行 */
    private String onlyOneRow = null;
    /* 全局变量行合并单元格 */
    private int colspan = 1;
    /* 全局变量是否为非空，有值即为必填 */
    private String notnull = null;
    /* 全局变量赋值类型 */
    private String defaulttype = null;
    /* 全局变量赋值赋值内容 */
    private String defaultval = null;
    /* 全局变量赋值赋值内容格式化 */
    private String defaultformat = "yyyy-MM-dd";
    /* 全局变量结束赋值 */
    private String idend = null;
    /* 全局变量结束赋值类型 */
    private String defaulttypeend = null;
    /* 全局变量结束赋值赋值内容 */
    private String defaultvalend = null;
    /* 全局变量结束赋值赋值内容格式化 */
    private String defaultformatend = null;
    /* 全局变量是否非主要列不显示 */
    private String notMain = null;
    /* 全局变量列显示的宽度 */
    private String showlength = null;
    /* 全局变量校验类型 */
    private String ctype = null;
    /* 全局变量格式化参数 */
    private String format = null;
    /* 全局变量最大长度 */
    private String maxlength = null;
    /* 全局变量最小值 */
    private String minval = null;
    /* 全局变量最大值 */
    private String maxval = null;
    /* 全局变量自定义校验函数 */
    private String ruleCheck = null;
    /* 全局变量显示组件的宽度 */
    private String width = null;
    /* 全局变量字典类型 */
    private String dictype = null;
    /* 全局变量字典表ID */
    private String dicval = null;
    /*全局变量,生成表的字段类型*/
    private String datatype = "string";
    /*全局变量，下拉框能否多选，可多选有值，否则没有值*/
    private String selectmultiple = "";
    /*全局变量，下拉树可以选到中间节点，如果有值，则不需要校验，否则需要校验。分为值和树结构*/
    private String onlyLeafCheck = "";
    /**
     * Only whether this is empty matters: any non-empty value sets cascade checking to true on
     * select inputs, in both the query and the maintain render.
     */
    private String cascadeCheck = "";
    /*全局变量 下拉树内容限制在树表内，有值限制，无值不限制*/
    private String limitToList = "";
    //全局变量，多逻辑表单之间参数传递，如有值，取值取meta中，无值取默认参数
    private String dicparams = "";
    /* 全局是否显示对应请单名称 */
    private String isshowname = null;
    /* 全局变量窗口数据参数名称 */
    private String isshowcode = null;
    /* 全局变量是否可编辑 */
    private String iseditcode = null;
    /* 全局变量是否可编辑 */
    private String iseditname = null;
    /* 全局变量窗口数据参数值 */
    private String iseditinput = null;
    /* 全局变量窗口功能号 */
    private String funcode = null;

    /**
     * Passed to setTargetCode when a window input is rendered, in both query and maintain.
     */
    private String targetString = null;

    /**
     * Passed to setSourceCode when a window input is rendered, in both query and maintain.
     */
    private String sourceString = null;

    /**
     * Only the exact value "on" turns on the custom-window flag of a window input; any other
     * value, including null, leaves it false.
     */
    private String customWin = null;

    /**
     * Window height. anayOnclickMethod copies it into HEIGHT only when both this and opWinW parse
     * as integers greater than zero; a value that does not parse blanks both HEIGHT and WIDTH.
     */
    private String opWinH = null;

    /**
     * Window width, with the same rule as opWinH: both must be positive integers, or neither is
     * used.
     */
    private String opWinW = null;

    /* 全局变量是否可编辑 */
    private String isedit = null;

    //时间制式 date=日期，month=年月，year=年
    private String timeType = "";

    // 日期显示格式
    private String dateFmt = "";

    // 前面时间日历控件调用的函数
    private String timePickJs = "";

    // 后面时间日历控件调用的函数
    private String timePickJsSe = "";

    // 前面时间日历控件清除调用的函数
    private String timeClearJs = "";

    // 后面时间日历控件清除调用的函数
    private String timeClearJsSe = "";

    /**
     * Read and written only through its accessors in this class; neither render path uses it.
     */
    private String textarearows = "";

    /**
     * Read and written only through its accessors in this class; neither render path uses it.
     */
    private String align = "";

    /**
     * Read and written only through its accessors in this class; neither render path uses it.
     */
    private String isSave = "";

    //语法树、图形显示等类型的中间文件类型
    private String attachType = "";
    // 语法树、图形显示等类型的中间文件
    private String attachSubType = "";

    //语法树、图形显示等类型业务编号
    private String attachBusiType;
    //最大上传文件数，为空时不限制
    private String maxFileNum = "";
    //为on时只读
    private String fileIsReadOnly;
    /**
     * Passed to setFiletype for attachFile inputs in the maintain render.
     */
    private String acceptFileType = "";
    /**
     * The exact value "on" sets fileForbidDownload on maintain attachFile inputs; the empty
     * default leaves it false.
     */
    private String fileForbidDownload = "";

    //X,Y轴对应的元素列。
    private String XLineIndex = "";
    /**
     * Stored together with XLineIndex; neither value is read by the render methods.
     */
    private String YLineIndex = "";

    //公式
    private String formula = "";

    /**
     * The exact value "on" makes a maintain attachFile input show images.
     */
    private String checkImage = "";
    //快速查询元素
    private String quickSearch = "";
    //下拉框是否显示为树
    private String selectTree = "";
    //目询单列可编辑元素的关联列
    private String relId = "";
    //单行显示属性
    private String singleLine = "";
    //文本框类型：字符串、数字、日期等
    private String dataType = "";
    //精度，记录小数点后位数，默认为2
    private String precision = "2";

    //表格对应表单列中的宽度
    private String columnwidth = null;
    //原始值，初始值
    private String oldValue = "";
    /**
     * Any non-empty value marks the maintain form item as a key field through setKeyStatus.
     */
    private String isKey = "";

    /**
     * Read and written only through its accessors in this class.
     */
    private String relColVal = "";
    /* 全局变量初始化参数 */
    private String initParam = "";

    /**
     * Read and written only through its accessors in this class.
     */
    private String funcname;

    /**
     * Copied to the form item only for maintain inputs of type calculate.
     */
    private String onclick;

    /**
     * Copied to the form item only for maintain inputs of type calculate.
     */
    private String handle;

    /**
     * 组装必填、最大最小值、长度及校验函数等校验规则
     */
    protected void packagingValidType(SDInputProps props, String analType) {
        // Each rule is appended with a leading comma, and the first comma is cut off before the
        // list is wrapped in brackets, so a field with no rules gets "[]" and never an empty first
        // element.
        StringBuffer rulesBuff = new StringBuffer();
        // Any non-empty notnull marks the input required for every analType. The rule object with
        // the message is added only for "query"; maintain forms rely on setRequired alone.
        if (StringUtil.isNotEmpty(notnull)) {
            if ("query".equals(analType)) {
                rulesBuff.append(",{required:true,message:'此项为必填项'}");
            }
            props.setRequired(true);
        }
        // Range, length and validator checks apply only to these text-like and numeric types.
        // Select, window, attachFile and other inputs get nothing beyond the required handling
        // above.
        if ("text".equals(type) || "time".equals(type) || "timeInterval".equals(type) || "textarea".equals(type)
                || "number".equals(type) || "money".equals(type) || "float".equals(type)) {
            // Each comma in maxval is rewritten as backslash, quote, comma, backslash, quote
            // before it is handed over; for example "10,20" becomes 10\',\'20. The rewritten text
            // is stored back into the field.
            if (StringUtil.isNotEmpty(maxval)) {
                // 添加最大值校验
                maxval = maxval.replaceAll(",", "\\\\',\\\\'");
                props.setMax(maxval);
            }
            if (StringUtil.isNotEmpty(minval)) {
                // 添加最小值校验
                props.setMin(minval);
            }
            // A character-length rule is added only for non-numeric types, and only when no maxval
            // is set. For type text with maxlength "50", the appended text is
            // ",{max:50,message:'最多50个字符'}".
            if (!"number".equals(type) && !"money".equals(type) && !"float".equals(type) && StringUtil.isEmpty(maxval) && StringUtil.isNotEmpty(maxlength)) {
                maxlength = maxlength.replaceAll(",", "\\\\',\\\\'");
                rulesBuff.append(",{max:" + maxlength + ",message:'最多" + maxlength + "个字符'}");
            }
            // A ctype of "_" counts as no validator. Any other non-empty value becomes a validator
            // entry named after it.
            if (StringUtil.isNotEmpty(ctype) && !"_".equals(ctype)) {
                switch (ctype) {
                    // "mobile" is the only alias rewritten: it becomes isPhoneNumber, giving
                    // ",{validator:'isPhoneNumber'}". Every other ctype is used as written, after
                    // its commas are escaped like maxval.
                    case "mobile":
                        ctype = "isPhoneNumber";
                        break;
                }
                ctype = ctype.replaceAll(",", "\\\\',\\\\'");
                rulesBuff.append(",{validator:'" + ctype + "'}");
            }
        }
        // Worked example: a query text input with notnull set and maxlength "20" ends up with
        // rules "[{required:true,message:'此项为必填项'},{max:20,message:'最多20个字符'}]".
        String rules = rulesBuff.length() > 0 ? rulesBuff.substring(1) : "";
        props.setRules("[" + rules + "]");
    }

    /* 全局变量事件域 */
    private List<EventDomain> events = new AutoArrayList(EventDomain.class);

    /**
     * The no-argument form always returns null; real output comes from render(String) and the
     * three-argument overload.
     */
    @Override
    public Object render() {
        return null;
    }

    /**
     * 按分析类型生成查询列属性或维护表单项属性
     *
     * @return SDInputProps    查询列或表单项属性，其他分析类型返回null
     * @throws ServiceException
     */
    public SDInputProps render(String analType) throws ServiceException {
        // type must be set before rendering, because a switch on a null String throws
        // NullPointerException. Only time (to date) and checkbox or radio (to select) are renamed;
        // every other type passes through unchanged.
        String nodeType = type;
        switch (nodeType) {
            case "time":
                nodeType = "date";
                break;
            case "checkbox":
            case "radio":
                nodeType = "select";
        }
        // Query branch: builds a table column description whose dataIndex and title come from id
        // and label.
        if ("query".equals(analType)) {
            // Collects extra widget settings. They are attached only when at least one was added,
            // so inputs without extras get no fieldProps at all.
            Map<String, Object> feildProps = new HashMap<>();
            // The column title falls back to the id when label is empty.
            SDTableColumnProps props = new SDTableColumnProps(getId(), StringUtil.isNotEmpty(getLabel()) ? getLabel() : getId());
            // The initial value uses dateFmt when it is set, and otherwise defaultformat, which
            // starts as "yyyy-MM-dd".
            props.setInitialValue(getDefaultVal(defaulttype, defaultval, StringUtil.isNotEmpty(dateFmt) ? dateFmt : defaultformat));
            if (StringUtil.isNotEmpty(comment)) {
                props.setTip(comment);
            }
            if ("select".equals(nodeType)) {
                // A select with any selectTree value becomes a treeSelect widget. Multiple choice
                // is passed through fieldProps rather than as a column property.
                if (StringUtil.isNotEmpty(selectTree)) {
                    nodeType = "treeSelect";
                }
                props.setRequest(dicval);
                props.setDictType(dictype);
                if (StringUtil.isNotEmpty(selectmultiple)) {
                    feildProps.put("multiple", true);
                }
                props.setCascadeCheck(StringUtil.isNotEmpty(cascadeCheck));
                props.setOnlyLeafCheck(StringUtil.isNotEmpty(onlyLeafCheck));
            } else if ("date".equals(nodeType)) {
                props.setTimeType(timeType);
                props.setDateFormat(dateFmt);
            } else if ("timeInterval".equals(nodeType)) {
                // Range columns get a prefixed dataIndex; id "bizDate" becomes
                // "_dateRange@_bizDate". The single initial value set above is replaced by a
                // two-element start/end array, and both ends are formatted with defaultformat.
                props.setDataIndex("_dateRange@_" + id);
                nodeType = "dateRange";
                props.setTimeType(timeType);
                props.setDateFormat(dateFmt);
                props.setInitialValue(new Object[]{getDefaultVal(defaulttype, defaultval, defaultformat), getDefaultVal(defaulttypeend, defaultvalend, defaultformat)});
            } else if ("textInterval".equals(nodeType)) {
                // Same pattern for numeric ranges: id "amt" becomes "_digitRange@_amt". Here the
                // end value uses defaultformatend.
                props.setDataIndex("_digitRange@_" + id);
                nodeType = "digitRange";
                props.setInitialValue(new Object[]{getDefaultVal(defaulttype, defaultval, defaultformat), getDefaultVal(defaulttypeend, defaultvalend, defaultformatend)});
            } else if ("window".equals(nodeType)) {
                // Clearing nodeType makes the window column hidden in the table later on, and its
                // valueType null unless datatype is "number".
                nodeType = null;
                // The window setup runs only when funcode is not null.
                Optional.ofNullable(funcode).ifPresent(f -> {
                    Map<String, String> helpConf = anayOnclickMethod(getFuncode());
                    String urlparam = helpConf.get("URLPARAM");
                    if (StringUtil.isNotEmpty(urlparam)) {
                        // URLPARAM must contain "=", or indexing the split throws. Trace:
                        // "code=F01&a=1&b" gives "F01&a", which is cut to "F01", and the remaining
                        // pieces "a=1" and "b" become the parameter map {a:"1", b:""}.
                        String funcode = urlparam.split("=")[1];
                        if (funcode.indexOf("&") != -1) {// 多个参数
                            funcode = funcode.split("&")[0];
                            String[] allUrl = urlparam.split("&");
                            String[] params = Arrays.copyOfRange(allUrl, 1, allUrl.length);
                            Map<String, String> paramMap = new HashMap<>();
                            Arrays.stream(params).forEach(param -> {
                                String[] kv = param.split("=");
                                // A piece with several "=" keeps only its second part, so "a=1=2"
                                // maps a to "1"; the maintain branch drops such a piece instead.
                                if (kv.length > 1) {
                                    paramMap.put(kv[0], kv[1]);
                                } else {
                                    paramMap.put(kv[0], "");
                                }
                            });
                            props.setWinParam(paramMap);
                        }
                        props.setFuncode(funcode);
                    }
                    props.setSourceCode(sourceString);
                    props.setTargetCode(targetString);
                    // The current title and dataIndex are saved as the old ones, so whatever
                    // changes them later can still reach the originals.
                    props.setOldTitle(props.getTitle());
                    props.setOldDataIndex(props.getDataIndex());
                    props.setExColumn(false);
                    props.setCustomWin("on".equals(getCustomWin()));
                });
            }
            // valueType is chosen in this order: display becomes read-only text; otherwise a
            // datatype of "number" forces "digit" whatever the widget is; otherwise the mapped
            // nodeType is used.
            if ("display".equals(nodeType)) {
                props.setValueType("text");
                props.setReadonly(true);
            } else if ("number".equals(datatype)) {
                props.setValueType("digit");
            } else {
                props.setValueType(nodeType);
            }
            // Hidden when nodeType was cleared (window inputs) or is "hide".
            props.setHideInTable(StringUtil.isEmpty(nodeType) || nodeType.equals("hide"));
            // Validation reads the original type field, not the mapped nodeType, so a time input
            // is still checked as "time".
            packagingValidType(props, analType);
            if (feildProps.size() > 0) {
                props.setFieldProps(feildProps);
            }
            props.setContentHandle(contentHandle);
            props.setRuleCheck(ruleCheck);
            props.setDatatype(datatype);
            props.setWidth(width);
            return props;
        } else if ("maintain".equals(analType)) {
            SDFormItemProps props = new SDFormItemProps();
            props.setName(this.id);
            props.setType(nodeType);
            props.setLabel(StringUtil.isNotEmpty(label) ? label : id);

            props.setKeyStatus(StringUtil.isNotEmpty(isKey) ? true : false);
            Object[] defaultVals = new Object[2];
            // Default types "1" (work date) and "5" (next inner code) are worked out only when
            // OTHER holds "initDefaultval" set to "on"; otherwise no default is set. Every other
            // default type is always worked out. defaultVals[0] keeps the start value for range
            // inputs.
            if (("1".equals(defaulttype) || "5".equals(defaulttype)) && "on".equals(OTHER.get("initDefaultval"))) {
                props.setDefaultVal(getDefaultVal(defaulttype, defaultval, StringUtil.isNotEmpty(dateFmt) ? dateFmt : defaultformat));
                defaultVals[0] = props.getDefaultVal();
            } else if ("1".equals(defaulttype) || "5".equals(defaulttype)) {
            } else {
                props.setDefaultVal(getDefaultVal(defaulttype, defaultval, StringUtil.isNotEmpty(dateFmt) ? dateFmt : defaultformat));
                defaultVals[0] = props.getDefaultVal();
            }
            if (StringUtil.isNotEmpty(comment)) {
                props.setTooltip(comment);
            }
            // Dictionary settings are applied only when dictype is set; a select without dictype
            // gets none of them.
            if ("select".equals(nodeType) || "display".equals(nodeType)) {
                if (StringUtil.isNotEmpty(dictype)) {
                    props.setDictKey(dicval);
                    props.setDictType(dictype);
                    props.setMultiple(StringUtil.isNotEmpty(selectmultiple));
                    props.setCascadeCheck(StringUtil.isNotEmpty(cascadeCheck));
                    props.setOnlyLeafCheck(StringUtil.isNotEmpty(onlyLeafCheck));
                }
            } else if ("date".equals(nodeType)) {
                props.setTimeType(timeType);
                props.setDateFmt(dateFmt);
            } else if ("timeInterval".equals(nodeType)) {
                props.setTimeType(timeType);
                props.setName("_dateRange@_" + id);
                props.setDateFmt(dateFmt);
                // The end of a date range follows the same rule as the start, with the flag
                // "initDefaultvalend".
                if (("1".equals(defaulttypeend) || "5".equals(defaulttypeend)) && "on".equals(OTHER.get("initDefaultvalend"))) {
                    defaultVals[1] = getDefaultVal(defaulttypeend, defaultvalend, defaultformat);
                } else if ("1".equals(defaulttypeend) || "5".equals(defaulttypeend)) {
                    // The deferred end still turns the default into a pair. Start "0"/"a" with end
                    // "1" and no flag gives ["a", null]; since defaultVals[0] is "a", the check
                    // below writes the same pair again.
                    props.setDefaultVal(new Object[]{props.getDefaultVal(), null});
                } else {
                    defaultVals[1] = getDefaultVal(defaulttypeend, defaultvalend, defaultformat);
                }
                // The array replaces the default only when some side has a value. When both sides
                // are null, the value set before stays.
                if (defaultVals[0] != null || defaultVals[1] != null) {
                    props.setDefaultVal(defaultVals);
                }

            } else if ("textInterval".equals(nodeType)) {
                props.setName("_digitRange@_" + id);
                // Numeric range defaults are always computed for both ends, with no flag gating;
                // the end uses defaultformatend.
                props.setDefaultVal(new Object[]{getDefaultVal(defaulttype, defaultval, defaultformat), getDefaultVal(defaulttypeend, defaultvalend, defaultformatend)});
            } else if ("attachFile".equals(nodeType)) {
                props.setFuncType(attachType);
                props.setBusiPkId(attachSubType);
                props.setBusiType(attachBusiType);
                props.setReadonly("on".equals(fileIsReadOnly) ? true : false);
                props.setFileForbidDownload("on".equals(fileForbidDownload) ? true : false);
                props.setFiletype(acceptFileType);
                // An empty maxFileNum means 9999. A non-numeric value makes Integer.valueOf throw
                // NumberFormatException out of render.
                props.setMaxFileNum(StringUtil.isNotEmpty(maxFileNum) ? Integer.valueOf(maxFileNum) : 9999);
                props.setShowImage("on".equals(getCheckImage()) ? true : false);
            } else if ("window".equals(nodeType)) {
                // Unlike the query branch, a maintain window is set up only when funcode contains
                // "callFuntion"; otherwise the form item gets no window settings.
                if (StringUtil.isNotEmpty(funcode) && funcode.indexOf("callFuntion") != -1) {
                    Map<String, String> helpConf = anayOnclickMethod(getFuncode());
                    String urlparam = helpConf.get("URLPARAM");
                    if (StringUtil.isNotEmpty(urlparam)) {
                        String funcode = urlparam.split("=")[1];
                        if (funcode.indexOf("&") != -1) {// 多个参数
                            funcode = funcode.split("&")[0];
                            String[] allUrl = urlparam.split("&");
                            String[] params = Arrays.copyOfRange(allUrl, 1, allUrl.length);
                            Map<String, String> paramMap = new HashMap<>();
                            Arrays.stream(params).forEach(param -> {
                                String[] kv = param.split("=");
                                // Only pieces with exactly one "=" are kept with their value, and
                                // bare keys map to "". "a=1=2" is dropped, where the query branch
                                // would keep "1".
                                if (kv.length == 2) {
                                    paramMap.put(kv[0], kv[1]);
                                } else if (kv.length == 1) {
                                    paramMap.put(kv[0], "");
                                }
                            });
                            props.setWinParam(paramMap);
                        }
                        props.setFuncode(funcode);
                    }
                    props.setSourceCode(sourceString);
                    props.setTargetCode(targetString);
                    props.setCustomWin("on".equals(getCustomWin()) ? true : false);
                }
            } else if ("calculate".equals(nodeType)) {
                // With a null funcode, the split in anayOnclickMethod throws inside its try, so
                // URLPARAM is absent and no funcode is set; onclick, handle and the button
                // settings are still copied.
                Map<String, String> helpConf = anayOnclickMethod(getFuncode());
                String urlparam = helpConf.get("URLPARAM");
                if (StringUtil.isNotEmpty(urlparam)) {
                    // As in the window branch, the code is cut at "&". For "code=F01&a=1" the
                    // function code is "F01".
                    String funcode = urlparam.split("=")[1];
                    if (funcode.indexOf("&") != -1) {// 多个参数
                        funcode = funcode.split("&")[0];
                    }
                    props.setFuncode(funcode);
                }
                props.setOnclick(getOnclick());
                props.setHandle(handle);
                // btnName starts as "计算" unless configured. winOKNo must be exactly "on" for the
                // OK button flag.
                props.setBtnName(btnName);
                props.setWinOkNo("on".equals(winOKNo) ? true : false);
            }
            // primaryKey keeps the plain id even when the name was given a range prefix, e.g. name
            // "_dateRange@_d" with primaryKey "d".
            props.setPrimaryKey(id);
            props.setInitParam(initParam);
            // For maintain, packagingValidType adds no required rule object; required inputs are
            // marked only through setRequired.
            packagingValidType(props, analType);
            props.setColspan(colspan);
            props.setContentHandle(contentHandle);
            props.setRuleCheck(ruleCheck);
            props.setDatatype(datatype);
            props.setWidth(width);
            props.setSingleLine(singleLine);
            props.setPrecision(precision);
            return props;
        }
        // Any analType other than "query" or "maintain" yields null.
        return null;
    }

    /**
     * 重载方法，给logic类型的字典赋参数.
     */
    public SDInputProps render(String analType, Map<String, Object> params, SDInputProps props) {
        // flag tells how the default is written back: 0 leaves it alone, 1 stores the single
        // request-parameter value, 2 stores a start/end pair. props must be the object that
        // render(analType) returned for the same analType, since it is cast to the matching class.
        int flag = 0;
        String[] defaultVals = new String[2];
        String defaultVal = null;
        // Type "3" looks up the parameter named by defaultval in params; a missing parameter
        // yields "".
        if ("3".equals(defaulttype)) {
            defaultVal = getDefaultVal(defaulttype, defaultval, StringUtil.isNotEmpty(dateFmt) ? dateFmt : defaultformat, params);
            defaultVals[0] = defaultVal;
            flag = 1;
        }
        // Range inputs recompute both ends with params whatever their default types, and this
        // overrides flag 1. A type "5" end therefore calls AdminUtil.getNextId again at this
        // point.
        if ("timeInterval".equals(type) || "textInterval".equals(type)) {
            defaultVals[0] = getDefaultVal(defaulttype, defaultval, defaultformat, params);
            defaultVals[1] = getDefaultVal(defaulttypeend, defaultvalend, defaultformat, params);
            flag = 2;
        } else if ("attachFile".equals(type)) {
            if ("query".equals(analType)) {
                // Only attachment settings that contain "${" are rewritten with
                // StringUtil.replaceParam; the others keep the values the first render set.
                if (StringUtil.isNotEmpty(attachType) && attachType.contains("${")) {
                    (((SDTableColumnProps) props)).setFuncType(StringUtil.replaceParam(attachType, params));
                }
                if (StringUtil.isNotEmpty(attachSubType) && attachSubType.contains("${")) {
                    (((SDTableColumnProps) props)).setBusiPkId(StringUtil.replaceParam(attachSubType, params));
                }
                if (StringUtil.isNotEmpty(attachBusiType) && attachBusiType.contains("${")) {
                    (((SDTableColumnProps) props)).setBusiType(StringUtil.replaceParam(attachBusiType, params));
                }
            } else if ("maintain".equals(analType)) {
                if (StringUtil.isNotEmpty(attachType) && attachType.contains("${")) {
                    (((SDFormItemProps) props)).setFuncType(StringUtil.replaceParam(attachType, params));
                }
                if (StringUtil.isNotEmpty(attachSubType) && attachSubType.contains("${")) {
                    (((SDFormItemProps) props)).setBusiPkId(StringUtil.replaceParam(attachSubType, params));
                }
                if (StringUtil.isNotEmpty(attachBusiType) && attachBusiType.contains("${")) {
                    (((SDFormItemProps) props)).setBusiType(StringUtil.replaceParam(attachBusiType, params));
                }
            }
        }
        // Writes the result into the class-specific property: initialValue for query columns,
        // defaultVal for maintain items.
        if (flag > 0) {
            if ("query".equals(analType)) {
                (((SDTableColumnProps) props)).setInitialValue(flag == 1 ? defaultVal : defaultVals);
            } else if ("maintain".equals(analType)) {
                (((SDFormItemProps) props)).setDefaultVal(flag == 1 ? defaultVal : defaultVals);
            }
        }

        // Logic dictionaries are loaded here unless dicval contains "[". dicval must not be null
        // when dictype is "logic", because indexOf is called on it outside the try.
        if ("logic".equals(dictype) && dicval.indexOf("[") == -1) {
            try {
                // params is passed through, so with a non-null map the request parameters are not
                // read. The current user's values are added into the same map.
                List<DictContent> dictContents = queryListByLogic(params);
                List<DictNode> dicts = new ArrayList<>();
                // Tree mode takes two passes. The first records every id. The second makes a root
                // of each entry whose parentid is empty or not among those ids. Ids A (no parent),
                // B (parent A) and C (parent X, absent) give roots A and C, with B under A.
                if (StringUtil.isNotEmpty(selectTree)) {
                    // 父节点不在结果中的节点作为根节点
                    Map<String, Object> dictKeysMap = new HashMap<>();
                    dictContents.stream().forEach(dict -> {
                        dictKeysMap.put(dict.getId(), 1);
                    });
                    dictContents.stream().forEach(dict -> {
                        // Missing parentids arrive as the text "null", which is not empty and not
                        // an id, so such entries become roots. Entries whose parent chain loops
                        // never become roots and are left out, along with their descendants.
                        if (StringUtil.isEmpty(dict.getParentid()) || dictKeysMap.get(dict.getParentid()) == null) {
                            dicts.add(new DictNode(dict.getId(), dict.getText(), getChildrenDictNodes(dictContents, dict.getId())));
                        }
                    });
                } else {
                    for (DictContent dict : dictContents) {
                        dicts.add(new DictNode(dict.getId(), dict.getText()));
                    }
                }
                // The list is stored as JSON in the OTHER map so that the branch below can hand it
                // to props.
                setOTHER("logicDict", JsonUtil.toJSONString(dicts));
            } catch (Exception e) {
                // On failure the stack trace is printed and rendering carries on without storing a
                // new list in this call.
                e.printStackTrace();
            }
        }
        // Only the checkbox and radio to select mapping matters here, because the checks below
        // look only at select and display.
        String nodeType = type;
        switch (nodeType) {
            case "checkbox":
            case "radio":
                nodeType = "select";
                break;
        }
        if ("query".equals(analType)) {
            // Query columns take the logic dictionary only for select inputs; maintain items also
            // take it for display inputs.
            if ("select".equals(nodeType) && "logic".equals(dictype)) {
                props.setLogicDict(getOTHER("logicDict"));
                getOTHERMAP().put("logicDict", null); // 移除后面不使用
            }
        } else if ("maintain".equals(analType)) {
            if (("select".equals(nodeType) || "display".equals(nodeType)) && "logic".equals(dictype)) {
                props.setLogicDict(getOTHER("logicDict"));
                getOTHERMAP().put("logicDict", null); // 移除后面不使用
            }
        }
        return props;
    }

    /**
     * 获取子节点树
     *
     * @param dictsList
     * @param parentId
     * @return
     */
    private static List<DictNode> getChildrenDictNodes(List<DictContent> dictsList, String parentId) {
        // Searches the whole list for children at each level, building each subtree recursively. A
        // node without children gets null rather than an empty list.
        List<DictNode> dictNodesList = null;
        for (DictContent dict : dictsList) {
            // parentId is never null here, since ids built by queryListByLogic go through
            // String.valueOf.
            if (parentId.equals(dict.getParentid())) {
                if (dictNodesList == null) {
                    dictNodesList = new ArrayList<>();
                }
                dictNodesList.add(new DictNode(dict.getId(), dict.getText(), getChildrenDictNodes(dictsList, dict.getId())));
            }
        }
        return dictNodesList;
    }

    /**
     * Package-visible and not read by any method in this class.
     */
    String defineOnChange = "";


    /**
     * Takes the second comma-separated segment of the onclick text, strips every single quote and
     * stores it as URLPARAM. For example "x,'code=F01'" gives "code=F01", and any segments after
     * the second are ignored.
     */
    private Map<String, String> anayOnclickMethod(String onclickMethd) {
        Map<String, String> helpConf = new HashMap<>();
        try {
            helpConf.put("URLPARAM", (onclickMethd.split(",")[1]).replaceAll("'", ""));
            // Width and height are stored only when both parse as positive integers. A value that
            // does not parse throws into the catch, which blanks HEIGHT and WIDTH while keeping a
            // URLPARAM already stored. A text without a comma fails earlier and leaves no
            // URLPARAM, so callers skip the funcode step.
            if (null != opWinH && null != opWinW && Integer.valueOf(opWinH) > 0 && Integer.valueOf(opWinW) > 0) {
                helpConf.put("HEIGHT", opWinH);
                helpConf.put("WIDTH", opWinW);
            }
        } catch (Exception e) {
            helpConf.put("HEIGHT", "");
            helpConf.put("WIDTH", "");
        }
        return helpConf;
    }

    @JsonIgnore
    public String getDefaultVal() {
        return getDefaultVal(defaulttype, defaultval, defaultformat);
    }

    /**
     * Calls the full version with an empty map, so type "3" always yields "" through this entry.
     */
    public String getDefaultVal(String dfttype, String dftval, String dftformat) {
        return getDefaultVal(dfttype, dftval, dftformat, new HashMap<>());
    }

    /**
     * 取得默认值
     *
     * @param dfttype
     * @param dftval
     * @param dftformat
     * @param params
     * @return
     */
    public String getDefaultVal(String dfttype, String dftval, String dftformat, Map<String, Object> params) {
        // Maps the default type to a value. "0" is the literal, "1" the work date, "2" an
        // ActiveUser property, "3" a request parameter, "4" none, "5" the next inner code. Unknown
        // or null types return null.
        String defaultVal = null;
        try {
            if ("0".equals(dfttype)) {
                defaultVal = dftval;
            } else if ("1".equals(dfttype)) {
                // The work-date string from AdminUtil gets the current clock time appended and is
                // then reformatted with dftformat. With "yyyy-MM-dd", only the date part remains.
                Date workDate = DateUtil.strToDateTime(AdminUtil.queryWorkDateStr() + new SimpleDateFormat(" HH:mm:ss").format(new Date()));
                defaultVal = DateUtil.dateToStr(workDate, dftformat);
            } else if ("2".equals(dfttype)) {
                if (dftval != null) {
                    ActiveUser obj = ActiveUserService.readActiveUser();
                    Class<?> cls = ActiveUser.class;
                    // Builds a getter name from dftval, e.g. "userName" becomes getUserName, and
                    // calls it on the active user; a null result gives "". An empty dftval throws
                    // StringIndexOutOfBoundsException, which none of the catches below handle.
                    String fieldGetName = "get" + dftval.substring(0, 1).toUpperCase() + dftval.substring(1);
                    Method fieldGetMet = cls.getMethod(fieldGetName);
                    Object val = fieldGetMet.invoke(obj);
                    defaultVal = null != val ? String.valueOf(val) : "";
                }
            } else if ("3".equals(dfttype)) {
                // An empty parameter name is logged as a warning with the element id and yields
                // "".
                if (StringUtil.isEmpty(dftval)) {
                    defaultVal = "";
                    LogUtil.logger.warn("元素【" + getId() + "】使用了request参数但是没有选择正确的request参数！");
                } else {
                    Object o = params.get(dftval);
                    defaultVal = o != null ? String.valueOf(o) : "";
                }
            } else if ("4".equals(dfttype)) {
                //不做默认值
            } else if ("5".equals(dfttype)) {
                //获取编码
                try {
                    // A code that does not exist in SYS_INNERCODE counts as an error. Every
                    // failure here, including that one, is rethrown as a ServiceException naming
                    // the code.
                    String num = DBExecutor.doQuery("SELECT count(1) as num FROM SYS_INNERCODE WHERE SYSINCODE='" + dftval + "'");
                    if (num.equals("0")) {
                        throw new ServiceException("获取内码[" + dftval + "]异常");
                    }
                    defaultVal = AdminUtil.getNextId(dftval);
                } catch (Exception e) {
                    throw new ServiceException("获取内码[" + dftval + "]异常");
                }
            }
        } catch (ServiceException e) {
            throw e;
        } catch (NoSuchMethodException e) {
            LogUtil.logger.error("ActiveUser中无相应get方法");
        } catch (InvocationTargetException e) {
            LogUtil.logger.error("ActiveUser中get方法异常");
        } catch (IllegalAccessException e) {
            LogUtil.logger.error("ActiveUser中get方法为不可调用");
        }
        return defaultVal;
    }

    /**
     * 根据联动类型和联动内容获取字典数据
     *
     * @param dictype
     * @param dicval
     * @param param
     * @return
     */
    public List<DictContent> getDictList4Linkage(String dictype, String dicval, Map<String, Object> param) {
        // Overwrites this instance's dictype and dicval, so later renders and getDictList calls on
        // the same object use the linkage values.
        this.dictype = dictype;
        this.dicval = dicval;
        return getDictList(param);
    }

    /**
     * 取数据字典信息
     *
     * @return List 数据字典数据对象列表
     * @throws ServiceException
     */
    @SuppressWarnings("unchecked")
    protected List<DictContent> getDictList() throws ServiceException {
        // A null param means a logic dictionary reads its parameters from the current request.
        return getDictList(null);
    }

    /**
     * 取数据字典信息
     *
     * @param param
     * @return List 数据字典数据对象列表
     * @throws ServiceException
     */
    @SuppressWarnings("unchecked")
    protected List<DictContent> getDictList(Map<String, Object> param) throws ServiceException {
        List<DictContent> dicList = new ArrayList<>();
        NounManageService openingAndCloseingService = (NounManageService) ServiceAssistant.getServiceBean("nounManageService");
        // Returns null, not an empty list, when dictype is empty, or when dicval is empty for any
        // type but "logic". An unrecognised dictype returns an empty list.
        if (isEmpty(dictype) || (isEmpty(dicval) && !"logic".equals(dictype))) {
            return null;
        } else if ("dict".equals(dictype)) {
            // Adds the service result to a new list, so the caller gets its own list rather than
            // the service's object.
            dicList.addAll(openingAndCloseingService.queryDictList(dicval, null));
        } else if ("fixed".equals(dictype)) {
            dicList = getFixedList(dicval);
        } else if ("sql".equals(dictype)) {
            // For "sql", dicval itself is run as the query and each row is mapped to a
            // DictContent.
            dicList = DBExecutor.doQueryObjectList(dicval, DictContent.class);
        } else if ("logic".equals(dictype)) {
            try {
                // A failed logic call is logged and gives an empty list rather than an exception.
                dicList = queryListByLogic(param);
            } catch (Exception e) {
                logger.error("根据逻辑获取字典异常", e);
            }
        }

        return dicList;
    }

    /**
     * 选择状态
     *
     * @param defaultVal
     * @param pmdictdefinparam
     * @param state
     * @return
     */
    private String defaultState(String defaultVal, DictContent pmdictdefinparam, String state) {
        // Commas are put around both sides so that only whole items match. With default "1,12", id
        // "12" matches and returns the state padded with spaces, while id "2" does not match,
        // since ",2," is not in ",1,12,".
        defaultVal = "," + defaultVal + ",";
        String noun = "," + pmdictdefinparam.getId() + ",";
        if (defaultVal.indexOf(noun) > -1) {
            return " " + state + " ";
        } else {
            return "";
        }
    }

    private List<DictContent> getFixedList(String fixedValue) {
        List<DictContent> dicList = new ArrayList<DictContent>();
        // fixedValue has the form "text:id,text:id", for example "Yes:1,No:0" gives id "1" with
        // text "Yes". An entry without ":" is its own id.
        String[] options = fixedValue.split(",");
        for (int i = 0; i < options.length; i++) {
            // An entry with several colons uses only its first two parts: "a:b:c" gives text "a"
            // and id "b".
            String[] option = options[i].split(":");
            DictContent dic = new DictContent();
            dic.setId(option.length > 1 ? option[1] : option[0]);
            dic.setText(option[0]);
            dicList.add(dic);
        }
        return dicList;
    }

    /**
     * 设置元素属性
     *
     * @param buffer
     * @param attrName
     * @param attrValue
     */
    private void setAttribute(StringBuffer buffer, String attrName, Object attrValue) {
        // A null value leaves out the whole attribute; any other value is written as name="value",
        // e.g. width and 100 give width="100" with a leading space.
        if (attrValue != null) {
            buffer.append(" ");
            buffer.append(attrName);
            buffer.append("=\"");
            buffer.append(attrValue);
            buffer.append("\"");
        }
    }

    /**
     * 调用逻辑接口来获取字典数据
     *
     * @return
     * @throws Exception
     */
    public List<DictContent> queryListByLogic() throws Exception {
        // Passes null, so the parameters come from the current servlet request.
        return queryListByLogic(null);
    }

    /**
     * 根据逻辑获取字典
     *
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private List<DictContent> queryListByLogic(Map<String, Object> param) throws Exception {
        // When a map is passed, it is used and changed in place: user parameters are added into
        // the caller's map.
        Map<String, Object> paramMap = param;
        List<DictContent> dicList = new ArrayList<>();
        if (paramMap == null) {
            paramMap = new HashMap<>();// 存放所以参数
            HttpServletRequest request = RequestFilter.getServletRequest();
            // Only the first value of each request parameter is copied, because getParameter
            // returns a single value.
            Enumeration paramNames = request.getParameterNames();
            while (paramNames.hasMoreElements()) {
                Object key = paramNames.nextElement();
                paramMap.put(key.toString(), request.getParameter(key.toString()));
            }
        }
        // User parameters are added last, so they replace request parameters with the same key.
        paramMap.putAll(RdpUtil.getCurUserParam(ActiveUserService.readActiveUser()));
        RdpAnalysisService rdpAnalysisService = (RdpAnalysisService) ServiceAssistant.getServiceBean("rdpAnalysisService");
        // The logic version is looked up from the "log" category, dicval and this element's state
        // before the logic named by dicval is called.
        int singleLogic4ListVersion = ProductUtil.queryVersion("log", dicval, getState());
        List<Map<String, Object>> resultList = rdpAnalysisService.callSingleLogic(dicval, singleLogic4ListVersion, paramMap);
        // A null result is logged and turned into an empty list.
        if (resultList == null) {
            logger.error("根据逻辑获取字典数据为空！");
            return dicList;
        }
        for (Map<String, Object> mapChild : resultList) {
            DictContent dicChild = new DictContent();
            // String.valueOf turns missing keys into the text "null"; for example a row without
            // "parentid" gets parentid "null".
            dicChild.setText(String.valueOf(mapChild.get("text")));
            dicChild.setId(String.valueOf(mapChild.get("id")));
            dicChild.setParentid(String.valueOf(mapChild.get("parentid")));
            dicChild.setAttributes(String.valueOf(mapChild.get("attributes")));
            dicChild.setState(String.valueOf(mapChild.get("state")));
            dicList.add(dicChild);
        }
        return dicList;
    }

    public String getOnlyOneRow() {
        return onlyOneRow;
    }

    public void setOnlyOneRow(String onlyOneRow) {
        this.onlyOneRow = onlyOneRow;
    }

    public int getColspan() {
        return colspan;
    }

    /**
     * A colspan of 0 is stored as 1; negative values are kept as given.
     */
    public void setColspan(int colspan) {
        this.colspan = colspan == 0 ? 1 : colspan;
    }

    public String getDefaultval() {
        return defaultval;
    }

    public void setDefaultval(String defaultval) {
        this.defaultval = defaultval;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getNotnull() {
        return notnull;
    }

    public void setNotnull(String notnull) {
        this.notnull = notnull;
    }


    /**
     * The tag name under which this input is written to and read from XML.
     */
    @Override
    public String xmlTagName() {
        return "input";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaulttype() {
        return defaulttype;
    }

    public void setDefaulttype(String defaulttype) {
        this.defaulttype = defaulttype;
    }

    public String getDefaultformat() {
        return defaultformat;
    }

    public void setDefaultformat(String defaultformat) {
        this.defaultformat = defaultformat;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public String getMinval() {
        return minval;
    }

    public void setMinval(String minval) {
        this.minval = minval;
    }

    public String getMaxval() {
        return maxval;
    }

    public void setMaxval(String maxval) {
        this.maxval = maxval;
    }

    public String getShowlength() {
        return showlength;
    }

    public void setShowlength(String showlength) {
        this.showlength = showlength;
    }

    public String getDictype() {
        return dictype;
    }

    public void setDictype(String dictype) {
        this.dictype = dictype;
    }

    public String getDicval() {
        return dicval;
    }

    public void setDicval(String dicval) {
        this.dicval = dicval;
    }

    /**
     * datatype (lower-case t, default "string") is the field the render methods read; dataType
     * further down is a separate field with its own accessors.
     */
    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getIsshowname() {
        return isshowname;
    }

    public void setIsshowname(String isshowname) {
        this.isshowname = isshowname;
    }

    public String getIsshowcode() {
        return isshowcode;
    }

    public void setIsshowcode(String isshowcode) {
        this.isshowcode = isshowcode;
    }

    public String getIseditcode() {
        return iseditcode;
    }

    public void setIseditcode(String iseditcode) {
        this.iseditcode = iseditcode;
    }

    public String getIseditinput() {
        return iseditinput;
    }

    public void setIseditinput(String iseditinput) {
        this.iseditinput = iseditinput;
    }

    public String getFuncode() {
        return funcode;
    }

    public void setFuncode(String funcode) {
        this.funcode = funcode;
    }

    public String getIsedit() {
        return isedit;
    }

    public void setIsedit(String isedit) {
        this.isedit = isedit;
    }

    public String getIdend() {
        return idend;
    }

    public void setIdend(String idend) {
        this.idend = idend;
    }

    public String getDefaulttypeend() {
        return defaulttypeend;
    }

    public void setDefaulttypeend(String defaulttypeend) {
        this.defaulttypeend = defaulttypeend;
    }

    public String getDefaultvalend() {
        return defaultvalend;
    }

    public void setDefaultvalend(String defaultvalend) {
        this.defaultvalend = defaultvalend;
    }

    public String getDefaultformatend() {
        return defaultformatend;
    }

    public void setDefaultformatend(String defaultformatend) {
        this.defaultformatend = defaultformatend;
    }

    /**
     * Returns the live list held by this object, so changes through it affect this input.
     */
    public List<EventDomain> getEvents() {
        return events;
    }

    public void setEvents(List<EventDomain> events) {
        this.events = events;
    }

    public String getSelectmultiple() {
        return selectmultiple;
    }

    public void setSelectmultiple(String selectmultiple) {
        this.selectmultiple = selectmultiple;
    }

    public String getTextarearows() {
        return textarearows;
    }

    public void setTextarearows(String textarearows) {
        this.textarearows = textarearows;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getIsSave() {
        return isSave;
    }

    public void setIsSave(String isSave) {
        this.isSave = isSave;
    }

    public String getDateFmt() {
        return dateFmt;
    }

    public void setDateFmt(String dateFmt) {
        this.dateFmt = dateFmt;
    }

    public String getAttachType() {
        return attachType;
    }

    public void setAttachType(String attachType) {
        this.attachType = attachType;
    }

    public String getAttachSubType() {
        return attachSubType;
    }

    public void setAttachSubType(String attachSubType) {
        this.attachSubType = attachSubType;
    }

    public String getIseditname() {
        return iseditname;
    }

    public void setIseditname(String iseditname) {
        this.iseditname = iseditname;
    }

    public String getTimePickJs() {
        return timePickJs;
    }

    public void setTimePickJs(String timePickJs) {
        this.timePickJs = timePickJs;
    }

    public String getTimePickJsSe() {
        return timePickJsSe;
    }

    public void setTimePickJsSe(String timePickJsSe) {
        this.timePickJsSe = timePickJsSe;
    }

    public String getTimeClearJs() {
        return timeClearJs;
    }

    public void setTimeClearJs(String timeClearJs) {
        this.timeClearJs = timeClearJs;
    }

    public String getTimeClearJsSe() {
        return timeClearJsSe;
    }

    public void setTimeClearJsSe(String timeClearJsSe) {
        this.timeClearJsSe = timeClearJsSe;
    }

    public String getMaxFileNum() {
        return maxFileNum;
    }

    public void setMaxFileNum(String maxFileNum) {
        this.maxFileNum = maxFileNum;
    }

    public String getFileIsReadOnly() {
        return fileIsReadOnly;
    }

    public void setFileIsReadOnly(String fileIsReadOnly) {
        this.fileIsReadOnly = fileIsReadOnly;
    }

    public String getAcceptFileType() {
        return acceptFileType;
    }

    public void setAcceptFileType(String acceptFileType) {
        this.acceptFileType = acceptFileType;
    }

    public String getFileForbidDownload() {
        return fileForbidDownload;
    }

    public void setFileForbidDownload(String fileForbidDownload) {
        this.fileForbidDownload = fileForbidDownload;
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

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getNotMain() {
        return notMain;
    }

    public void setNotMain(String notMain) {
        this.notMain = notMain;
    }


    public String getTargetString() {
        return targetString;
    }

    public void setTargetString(String targetString) {
        this.targetString = targetString;
    }

    public String getSourceString() {
        return sourceString;
    }

    public void setSourceString(String sourceString) {
        this.sourceString = sourceString;
    }


    public String getAttachBusiType() {
        return attachBusiType;
    }


    public void setAttachBusiType(String attachBusiType) {
        this.attachBusiType = attachBusiType;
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

    public String getQuickSearch() {
        return quickSearch;
    }

    public void setQuickSearch(String quickSearch) {
        this.quickSearch = quickSearch;
    }

    public String getSelectTree() {
        return selectTree;
    }

    public void setSelectTree(String selectTree) {
        this.selectTree = selectTree;
    }

    public String getRelId() {
        return relId;
    }

    public void setRelId(String relId) {
        this.relId = relId;
    }

    public String getSingleLine() {
        return singleLine;
    }

    public void setSingleLine(String singleLine) {
        this.singleLine = singleLine;
    }

    /**
     * dataType is separate from datatype and is only read and written through these accessors.
     */
    public String getDataType() {
        return dataType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getOnlyLeafCheck() {
        return onlyLeafCheck;
    }

    public void setOnlyLeafCheck(String onlyLeafCheck) {
        this.onlyLeafCheck = onlyLeafCheck;
    }

    public String getCascadeCheck() {
        return cascadeCheck;
    }

    public void setCascadeCheck(String cascadeCheck) {
        this.cascadeCheck = cascadeCheck;
    }

    /**
     * Kept as text and passed unchanged to maintain form items; the default is "2".
     */
    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getColumnwidth() {
        return columnwidth;
    }

    public void setColumnwidth(String columnwidth) {
        this.columnwidth = columnwidth;
    }

    public String getCheckImage() {
        return checkImage;
    }

    public void setCheckImage(String checkImage) {
        this.checkImage = checkImage;
    }

    public String getLimitToList() {
        return limitToList;
    }


    public void setLimitToList(String limitToList) {
        this.limitToList = limitToList;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getIsKey() {
        return isKey;
    }

    public void setIsKey(String isKey) {
        this.isKey = isKey;
    }

    public String getDicparams() {
        return dicparams;
    }

    public void setDicparams(String dicparams) {
        this.dicparams = dicparams;
    }

    public String getRelColVal() {
        return relColVal;
    }

    public void setRelColVal(String relColVal) {
        this.relColVal = relColVal;
    }

    public String getFuncname() {
        return funcname;
    }

    public void setFuncname(String funcname) {
        this.funcname = funcname;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getInitParam() {
        return initParam;
    }

    public void setInitParam(String initParam) {
        this.initParam = initParam;
    }

    /**
     * One option node for logic dictionaries: value holds the DictContent id, label its text, and
     * children stays null for leaves and in flat mode.
     */
    private static class DictNode {
        private String value;
        private String label;
        private List<DictNode> children;

        public DictNode(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public DictNode(String value, String label, List<DictNode> children) {
            this.value = value;
            this.label = label;
            this.children = children;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public List<DictNode> getChildren() {
            return children;
        }

        public void setChildren(List<DictNode> children) {
            this.children = children;
        }
    }

    /**
     * Default button label for calculate inputs, copied to the form item in the maintain render.
     */
    private String btnName = "计算"; // 自定义计算的按钮名称
    /* 是否窗口显示ok按钮：为on时显示 */
    private String winOKNo;

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public String getWinOKNo() {
        return winOKNo;
    }

    public void setWinOKNo(String winOKNo) {
        this.winOKNo = winOKNo;
    }

    /* 内容值的变化，一般作为接口参数传入 */
    private String contentHandle;

    /**
     * Passed to both the query column and the maintain form item.
     */
    public String getContentHandle() {
        return contentHandle;
    }

    public void setContentHandle(String contentHandle) {
        this.contentHandle = contentHandle;
    }

    /**
     * Passed unchanged to both props types. It is separate from ctype, which becomes a validator
     * rule.
     */
    public String getRuleCheck() {
        return ruleCheck;
    }

    public void setRuleCheck(String ruleCheck) {
        this.ruleCheck = ruleCheck;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Compared with "on" when a window input is rendered; any other value means no custom window.
     */
    public String getCustomWin() {
        return customWin;
    }

    public void setCustomWin(String customWin) {
        this.customWin = customWin;
    }
}
