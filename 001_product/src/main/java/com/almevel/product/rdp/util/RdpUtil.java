/*
 * Helpers for report data. getMainSql returns the text left under a select root after its child
 * elements are removed. genCtype maps a SQL type word to a control type. The parameter methods
 * build one String map from the request parameters and the current user's getter values, with the
 * user keys prefixed by curUser.
 */
package com.almevel.product.rdp.util;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.LogUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RdpUtil {
    /**
     * 解析select报文，去掉根节点下的所有子元素，
     * 返回剩余的主sql文本；根节点不是select或解析失败时返回空串
     * */
    public static String getMainSql(String lbody) {

        String returnValue = "";
        // Null or blank input returns "" without any parsing.
        if (lbody == null) return returnValue;
        lbody = lbody.trim();
        if ("".equals(lbody)) return returnValue;
        try {
            // 禁止DOCTYPE，防止外部实体注入
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = reader.read(new StringReader(lbody));
            // 获取根节点
            Element rootElt = doc.getRootElement();

            // Any other root name leaves the result "". Only text directly under select survives
            // the removal, so <select>a<if>b</if>c</select> yields "ac".
            if ("select".equals(rootElt.getName())) {
                List<Element> eles = rootElt.elements();
                for (Element childElement : eles) {
                    rootElt.remove(childElement);
                }
                returnValue = rootElt.getStringValue();
            }

        } catch (Exception e) {
            returnValue = "";
            // Parse errors, including a rejected DOCTYPE, are logged and give "".
            LogUtil.logger.error("自动填充数据项出错", e);
        }
        return returnValue;
    }

    /**
     * 根据sql类型转化为控件类型
     */
    public static String genCtype(String sqlType) {
        // A null sqlType throws NullPointerException, because a String switch hashes it. "decimal"
        // gives "money", and an unknown word such as varchar gives "".
        switch (sqlType) {
            case "digit":
            case "integer":
                return "integer";//数字
            case "numeric":
            case "number":
            case "decimal":
                return "money";//金额
            default: return "";
        }
    }
    
    /**
     * 生成所有要传递的参数 = 生成所有请求参数+所有当前登录人信息的参数
     * */
    public static Map<String, String> getAllUserParam(HttpServletRequest request) {
        Map<String, String> param = new HashMap<>();
        param.putAll(getRequestParam(request));//生成所有请求参数
        // User values are added second, so a request parameter that uses the same curUser-prefixed
        // key is overwritten by the login user's value.
        param.putAll(getCurUserParam(ActiveUserService.readActiveUser()));//所有当前登录人信息的参数

        return param;
    }

    /**
     * 生成请求参数
     * */
    public static Map<String, String> getRequestParam(HttpServletRequest request) {
        Map<String, String> param = new HashMap<>();//map的key值需要和sql里的数据项对应，值是页面传递过来的
        for (Object key : request.getParameterMap().keySet()) {
            // getParameter returns only the first value of a multi-valued parameter.
            param.put(key.toString(), request.getParameter(key.toString()));
        }
        return param;
    }

    /**
     * 生成当前登录人信息的参数
     * */
    public static Map<String, String> getCurUserParam(ActiveUser user) {
        Map<String, String> param = new HashMap<>();//map的key值需要和sql里的数据项对应，值是当前登录人属性值
        Class cls = ActiveUser.class;
        Field[] fields = cls.getDeclaredFields();
        for (Field fd : fields) {
            // Capitalises the field name to build both the getter and the key: field userName
            // gives getUserName and key curUserUserName.
            String paramFileName = fd.getName().substring(0, 1).toUpperCase() + fd.getName().substring(1);
            String fieldGetName = "get" + paramFileName;  //方法名
            Method fieldGetMet = null; //方法

            try {
                // Only public no-argument getters starting with get are found. Fields without one,
                // such as those with an is-getter, are skipped silently.
                fieldGetMet = cls.getMethod(fieldGetName);
            } catch (NoSuchMethodException e) {
            }
            if (fieldGetMet != null) {
                try {
                    // A null getter result becomes "". A failing call, such as an instance getter
                    // on a null user, is logged and leaves that key out.
                    param.put("curUser"+paramFileName,
                            fieldGetMet.invoke(user) == null ? "" : fieldGetMet.invoke(user).toString());
                } catch (Exception e) {
                    LogUtil.logger.warn("获取ActiveUser 的属性["+ paramFileName + "]值失败", e);
                }
            }
        }
        return param;
    }
}
