/*
 * Base model for configuration units that are serialised to XML. Its map builders reflect over the
 * runtime subclass's declared fields, walking up the superclass chain, to give ordered
 * name-to-kind or name-to-Field maps. getXmlStr hands the object to XmlBuilder, and a page variant
 * escapes quotes in that output. Subclasses also inherit helpers for ${...} placeholder
 * substitution, upper-casing a first letter and building a base-36 id, plus an operator-menu flag
 * cached in the static RdpConst.IS_OPERATOR_MENU.
 */
package com.almevel.product.newrdp.model.unit;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.newrdp.util.XmlBuilder;
import com.almevel.product.rdp.util.RdpConst;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 配置XMl解析类
 */
@Schema(title = "XML基础类")
public class XmlBaseModel implements Cloneable, Serializable {

    /** XML类型标识：Element-元素 */
    public static final String ELEMENT = "Element";
    /** XML类型标识：Elements-元素 */
    public static final String ELEMENTS = "Elements";
    /** XML类型标识：Attribute-属性 */
    public static final String ATTRIBUTE = "Attribute";
    /** XML类型标识：Tag_OtherAttribute-其他属性 */
    public static final String TAG_OTHERATTRIBUTE = "OTHER";
    public static final String CDATA = "CDATA";

    @Schema(title = "功能编号")
    private String prod_code = "";

    @Schema(title = "功能版本")
    private Integer prod_version = 0;

    @Schema(title = "状态")
    private String state = "";

    /**
     * Walks from the runtime class upward and stops at cls or at any class outside its hierarchy,
     * so fields declared in cls and its ancestors are left out. Subclass fields go in first; a
     * same-named superclass field later replaces the value but keeps the subclass's position. For
     * example, with B extends A extends XmlBaseModel, calling xmlBuilderMap() collects B's fields
     * and then A's.
     */
    public LinkedHashMap<String, String> xmlBuilderMap(Class<?> cls) {
        LinkedHashMap<String, String> xmlBuilderMap = new LinkedHashMap<>();
        Class<?> precls = this.getClass();
        while (cls.isAssignableFrom(precls) && !cls.equals(precls)) {
            xmlBuilderMap.putAll(claDecFields2Map(precls));
            precls = precls.getSuperclass();
        }
        return xmlBuilderMap;
    }

    /**
     * Same walk and ordering as xmlBuilderMap, but keeps the Field objects themselves rather than
     * an Element or Attribute tag.
     */
    public LinkedHashMap<String, Field> xmlFieldMap(Class<?> cls) {
        LinkedHashMap<String, Field> xmlBuilderMap = new LinkedHashMap<>();
        Class<?> precls = this.getClass();
        while (cls.isAssignableFrom(precls) && !cls.equals(precls)) {
            xmlBuilderMap.putAll(claFields2Map(precls));
            precls = precls.getSuperclass();
        }
        return xmlBuilderMap;
    }

    /**
     * Uses XmlBaseModel as the boundary, so prod_code, prod_version and state never appear in the
     * result.
     */
    public LinkedHashMap<String, String> xmlBuilderMap() {
        return xmlBuilderMap(XmlBaseModel.class);
    }
    public LinkedHashMap<String, Field> xmlFieldMap() {
        return xmlFieldMap(XmlBaseModel.class);
    }

    /**
     * @Description: 生成节点对应的xml字串
     */
    @JsonIgnore
    public String getXmlStr() {
        return new XmlBuilder(this).getXmlStr();
    }

    /**
     * @Description: 生成节点对应的xml字串（引号已转义，供页面使用）
     */
    @JsonIgnore
    public String getXmlStrForPage() {
        // replaceAll takes regex and replacement syntax, so each single quote becomes a backslash
        // followed by a single quote, and each double quote a backslash followed by a double
        // quote. The XML can then sit inside a quoted literal on the page.
        return new XmlBuilder(this).getXmlStr().replaceAll("\\'", "\\\\'").replaceAll("\"", "\\\\\"");
    }

    /**
     * @Description: 类申明的属性([name,Element],[name,Attribute])
     */
    private LinkedHashMap<String, String> claDecFields2Map(Class<?> cla) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (Field fd : cla.getDeclaredFields()) {
            String type = ATTRIBUTE;
            // Nested models and lists are tagged as child elements; every other type, String and
            // Integer included, is tagged as an attribute. getDeclaredFields also returns static
            // and private fields, so a subclass's static constants are listed too.
            if (XmlBaseModel.class.isAssignableFrom(fd.getType()) || List.class.isAssignableFrom(fd.getType())) {
                type = ELEMENT;
            }
            result.put(fd.getName(), type);
        }
        return result;
    }

    /**
     * @Description: 类属性
     */
    private LinkedHashMap<String, Field> claFields2Map(Class<?> cla) {
        LinkedHashMap<String, Field> result = new LinkedHashMap<>();
        for (Field fd : cla.getDeclaredFields()) {
            result.put(fd.getName(), fd);
        }
        return result;
    }

    /**
     * A formula without ${ is returned unchanged. If substitution against dataMap throws, the
     * first row of the queryCond list is tried as the parameter map instead. Every failure path,
     * including a missing queryCond or a null first row, ends in a ServiceException that carries
     * the first error, the formula and the data.
     */
    protected String parseFormula(String formula, Map<String, ?> dataMap) {
        try {
            if (!formula.contains("${")) {
                return formula;
            }
            return StringUtil.replaceParam(formula, dataMap);
        } catch (Exception e) {
            if (dataMap.get("queryCond") != null) {
                try {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> params = (List<Map<String, Object>>) dataMap.get("queryCond");
                    if (params != null && params.get(0) != null) {
                        return StringUtil.replaceParam(formula, params.get(0));
                    }
                } catch (Exception ee) {
                    throw new ServiceException("公式配置错误：[" + e.getMessage() + "]，公式：[" + formula + "]，数据：[" + dataMap + "]", e);
                }
            }
            throw new ServiceException("公式配置错误：[" + e.getMessage() + "]，公式：[" + formula + "]，数据：[" + dataMap + "]", e);
        }
    }

    /**
     * opt menu
     */
    @JsonIgnore
    public Boolean getIsOperatorMenu() {
        // Fills the shared static on first use; a failed or null lookup is stored as false. Later
        // calls return the stored value without querying again.
        if (null == RdpConst.IS_OPERATOR_MENU) {
            Boolean team;
            try {
                team = AdminUtil.queryParamBooleanValue("OPERATORMENU");
            } catch (Exception e) {
                team = null;
            }
            team = null == team ? false : team;
            RdpConst.IS_OPERATOR_MENU = team;
        }
        return RdpConst.IS_OPERATOR_MENU;
    }

    protected String toInitial(String str) {
        // replaceFirst treats the leading character as a pattern and replaces its first match,
        // which is index 0, so "name" becomes "Name". An empty string makes charAt(0) throw.
        return str.replaceFirst(str.charAt(0) + "", (str.charAt(0) + "").toUpperCase());
    }

    /**
     * 生成唯一的字符串
     */
    protected String  UUID(int randomLength){
        StringBuilder digits = new StringBuilder();
        // Appends randomLength - 2 random decimal digits, or none when randomLength is 2 or less.
        // The current epoch milliseconds follow, and the whole decimal number is re-expressed in
        // base 36. Leading zeros among the digits vanish when parsed: the digits 07 count as 7.
        for (int i = 2; i < randomLength; i++) {
            digits.append((int) (Math.random() * 10));
        }
        return new BigInteger(digits.toString() + System.currentTimeMillis()).toString(36);
    }


    public String getProd_code() {
        return prod_code;
    }

    public void setProd_code(String prod_code) {
        this.prod_code = prod_code;
    }

    public Integer getProd_version() {
        return prod_version;
    }

    public void setProd_version(Integer prod_version) {
        this.prod_version = prod_version;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns an empty tag name here; subclasses may override it.
     */
    public String xmlTagName() {
        return "";
    }
}
