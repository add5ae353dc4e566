/*
 * Describes one input field of a template and, in render, resolves its default value before the
 * field is sent out. The bean properties are filled from the template definition. render(query,
 * user) then reads defaultType and defaultFormat to decide where the default comes from,
 * overwrites defaultValue in place and returns the same object. Subclasses such as the select
 * field call this render first and then post-process the resolved default, so the default must be
 * settled before their own steps run. xmlTagName gives text as the element name.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * @Description: 输入项
 */
@Schema(title="输入项")
public class TextModel extends UnitModel {
    @Schema(title="标识")
    private String id;
    @Schema(title="主键")
    private boolean primary;
    @Schema(title="数据类型")
    private String dataType;
    @Schema(title="小数位数")
    private int decplaces;
    @Schema(title="提示信息")
    private String tooltip;
    @Schema(title="必输")
    private boolean required;
    @Schema(title="缺省值类型")
    private String defaultType;
    /**
     * Typed as Object because render stores a String here, and the select subclass may replace
     * that String with a String array for multi-select.
     */
    @Schema(title="缺省值")
    private Object defaultValue;
    @Schema(title="缺省值格式")
    private String defaultFormat;
    @Schema(title="缺省值是否初始化赋值")
    private boolean defaultValueInit;
    @Schema(title="校验类型")
    private String checkType;
    @Schema(title="独占一行")
    private boolean line;
    @Schema(title="最小值相关数据")
    private String min;
    @Schema(title="最大值相关数据")
    private String max;
    @Schema(title="列宽")
    private int width;
    @Schema(title="日期类型")
    private String dateType="date";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getDecplaces() {
        return decplaces;
    }

    public void setDecplaces(int decplaces) {
        this.decplaces = decplaces;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }

    public void setDefaultFormat(String defaultFormat) {
        this.defaultFormat = defaultFormat;
    }

    public boolean isDefaultValueInit() {
        return defaultValueInit;
    }

    public void setDefaultValueInit(boolean defaultValueInit) {
        this.defaultValueInit = defaultValueInit;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public boolean isLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    @Override
    public UnitModel render(Map<String, Object> query, ActiveUser user) {
        // 缺省值处理
        if (StringUtil.isNotEmpty(getDefaultType())) {
            // Only the codes 1 to 4 are handled; any other defaultType leaves defaultValue as
            // configured. defaultFormat means something different in each branch: a date pattern,
            // a session property name, a query key or an inner-code key.
            switch (getDefaultType()) {
                case "1": // now
                    // An empty format falls back to yyyy-MM-DD, and the replace below turns DD
                    // into dd, so the pattern actually used is yyyy-MM-dd.
                    String format = StringUtil.isEmpty(getDefaultFormat()) ? "yyyy-MM-DD" : getDefaultFormat();
                    // The date part comes from the system work date, not the clock, while the time
                    // of day comes from the current clock, so the default is the business date at
                    // the current time.
                    Date workDate = DateUtil.strToDateTime(AdminUtil.queryWorkDateStr() + new SimpleDateFormat(" HH:mm:ss").format(new Date()));
                    setDefaultValue(DateUtil.dateToStr(workDate, format.replace("DD", "dd")));
                    break;
                case "2": // session
                    try {
                        // The getter name is get plus toInitial of defaultFormat, looked up on
                        // ActiveUser and invoked on the current user; any reflection failure,
                        // including a missing getter, is reported as a ServiceException naming the
                        // parameter.
                        Method method = ActiveUser.class.getMethod("get" + toInitial(getDefaultFormat()));
                        setDefaultValue(String.valueOf(method.invoke(user)));
                    } catch (Exception e) {
                        throw new ServiceException("获取Session参数[" + getDefaultFormat() + "]异常");
                    }
                    break;
                case "3": // query
                    Object queryValue = query.get(getDefaultFormat());
                    // A missing or null query entry leaves the default null; any other value is
                    // stored as its string form, e.g. Integer 5 becomes "5".
                    setDefaultValue(queryValue == null ? null : String.valueOf(queryValue));
                    break;
                case "4": // 内码
                    try {
                        // Counts the SYS_INNERCODE rows registered under defaultFormat; the count
                        // comes back as a string, so zero is compared as "0".
                        String num = DBExecutor.doQuery("SELECT count(1) as num FROM SYS_INNERCODE WHERE SYSINCODE='" + getDefaultFormat()+"'");
                        if (!num.equals("0")) {
                            setDefaultValue(AdminUtil.getNextId(getDefaultFormat()));
                        } else {
                            // This throw is caught by the catch below and rethrown with the same
                            // message, so an unregistered key and a query failure look the same to
                            // the caller.
                            throw new ServiceException("获取内码[" + getDefaultFormat() + "]异常");
                        }
                    } catch (Exception e) {
                        throw new ServiceException("获取内码[" + getDefaultFormat() + "]异常");
                    }

                    break;
            }
        }
        // Returns the same mutated instance, so the caller and subclasses keep working on one
        // object.
        return this;
    }

    @Override
    public String xmlTagName() {
        return "text";
    }
}
