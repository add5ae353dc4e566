/*
 * A maintenance-area input item that adds date formatting and detection of "non-normal" defaults
 * to InputTypeDomain. A default is non-normal when its type is "5", or when its type is "1" and
 * its format contains hours, minutes or seconds, unless an initDefaultval entry was already
 * resolved. Such defaults render as empty here. defaultValHandle collects them, and
 * getDefaultVal(data, params) resolves them later when the incoming value is empty. formatDate
 * rewrites front-end timestamps into the item's own date format.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.util.DateUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.SDInputProps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 维护区配置-维护项配置
 */
public class DataItemDomain extends InputTypeDomain {
    /**
     * Shared by every instance and not thread safe, so parsing below synchronizes on it. The
     * quoted 'T' and 'Z' are matched as literal text, so the trailing Z is not read as a zone and
     * the default zone applies.
     */
    private static SimpleDateFormat frontDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    @Override
    public SDInputProps render(String analType) {
        return super.render(analType);
    }

    @Override
    public SDInputProps render(String analType, Map<String, Object> params, SDInputProps props) {
        return super.render(analType, params, props);
    }

    @Override
    public String getDefaultVal(String dfttype, String dftval, String dftformat, Map<String, Object> params) {
        if (isNotNormalVal(dfttype, dftformat)) {
            return "";
        }
        return super.getDefaultVal(dfttype, dftval, dftformat, params);
    }

    public String getDefaultVal(Object data, Map<String, Object> params) {
        // Returns a computed default only when the value is missing or empty and the default is
        // non-normal; null tells the caller to keep the data as it is.
        if ((data == null || "".equals(data)) && isNotNormalVal(getDefaulttype(), getDefaultformat())) {
            // Calls the parent version directly, because this class's override would return "" for
            // exactly these defaults.
            return super.getDefaultVal(getDefaulttype(), getDefaultval(), getDefaultformat(), params);
        }
        return null;
    }

    /**
     * 时间格式化
     * @param dataMap
     */
    public void formatDate(Map<String, Object> dataMap) {
        String dataType = getType();
        if ("time".equals(dataType)) {
            formatOneDate(dataMap, getId());
        }else if ("timeInterval".equals(dataType)) {
            // A time interval stores its bounds under "_min_" and "_max_" plus the id, and each
            // bound is formatted separately.
            formatOneDate(dataMap, "_min_" + getId());
            formatOneDate(dataMap, "_max_" + getId());
        }
    }

    private void formatOneDate(Map<String, Object> dataMap, String dataId){
        Object data = dataMap.get(dataId);
        if (data == null || "".equals(data)) {
            return;
        }else{
            try {
                Date date;
                synchronized (frontDateFormat) {
                    date = frontDateFormat.parse(data.toString());
                }
                String dateFormat = getDateFmt();
                if (StringUtil.isEmpty(dateFormat)) {
                    // Without a configured format, dates are written as date-only text.
                    dateFormat = "yyyy-MM-dd";
                }
                dataMap.put(dataId,DateUtil.dateToStr(date, dateFormat));
            } catch (ParseException e) {
                // An unparseable value is logged and left unchanged in the map.
                logger.error("信息项["+dataId+"]的值["+data+"]不符合默认日期格式，无法进行格式化");
            }
            return;
        }
    }

    public boolean isNotNormalVal(String dfttype, String dftformat){
        Object initDefaultval = getOTHERMAP().get("initDefaultval");
        if (initDefaultval!=null && StringUtil.isNotEmpty(initDefaultval.toString())){ //解析过公式，也不归为非正常默认值
            return false;
        }
        // && binds tighter than ||, so this is (type "1" with H/m/s in the format) or type "5".
        // For example, format "yyyy-MM-dd HH:mm" with type "1" gives true, and "yyyy-MM-dd" gives
        // false.
        return  "1".equals(dfttype) && Pattern.matches(".*?(HH|mm|ss).*?", dftformat)
                || "5".equals(dfttype);
    }

    /**
     * 默认值配置封装
     * @param list
     * @param id
     * @param dfttype
     * @param dftval
     * @param dftformat
     */
    private void defaultValMap(List<Map<String,String>> list,String id,String dfttype,String dftval,String dftformat){
        if (isNotNormalVal(dfttype, dftformat)){
            Map<String,String> map = new HashMap<>();
            map.put("id",id);
            map.put("dfttype",dfttype);
            map.put("dftval",dftval);
            map.put("dftformat",dftformat);
            list.add(map);
        }
    }
    /**
     * 收集含时分秒格式或类型为5的默认值配置
     */
    public void defaultValHandle(List<Map<String,String>> list){
        defaultValMap(list, getId(), getDefaulttype(), getDefaultval(), getDefaultformat());
        // The range-end id adds a second entry with its own default settings only when idend is
        // set.
        if (!isEmpty(getIdend())) {
            defaultValMap(list, getIdend(), getDefaulttypeend(), getDefaultvalend(), getDefaultformatend());
        }
    }

    @Override
    public String xmlTagName() {
        return "dataItem";
    }
}
