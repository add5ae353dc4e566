/*
 * Describes one tab of a tab frame and turns it into tab props. The value of prod_code inside
 * funurl becomes the tab's product code, and the query parameters after it become initial
 * parameters. The tab name and the loadonce mode ("first" by default) are passed along as they
 * are.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.SDChildProps;

import java.util.HashMap;
import java.util.Map;

public class TabDomain extends XmlBaseDomain {

    private String name = "";
    private String funurl = "";
    private String loadonce = "first";

    @Override
    public SDChildProps render() {
        SDChildProps props = new SDChildProps();
        // funurl must contain "prod_code=". The text after it, up to the first "&", is the code,
        // e.g. "page?prod_code=P1&a=1&b=" gives "P1".
        String tmpFunUrl = this.getFunurl().substring(this.getFunurl().indexOf("prod_code=") + "prod_code=".length());
        //截取到第一个"&"之前
        tmpFunUrl = tmpFunUrl.indexOf("&") == -1 ? tmpFunUrl : tmpFunUrl.substring(0, tmpFunUrl.indexOf("&"));
        Map<String, String> initParams = new HashMap<>();
        // What remains after the code is either empty or starts with "&", which substring(1)
        // drops; the example leaves "a=1&b=".
        String paramStr = this.getFunurl().substring(this.getFunurl().indexOf("prod_code=") + "prod_code=".length() + tmpFunUrl.length());
        if (StringUtil.isNotEmpty(paramStr)) {
            String[] paramArr = paramStr.substring(1).split("&");
            for (String param : paramArr) {
                String[] kv = param.split("=");
                if (null != kv && kv.length > 0 && StringUtil.isNotEmpty(param)) {
                    // The key is the text before the first "=" and the value is everything after
                    // it, so "q=x=y" gives q→"x=y" and "b=" gives b→"". Empty segments from "&&"
                    // are skipped, and a repeated key keeps its last value.
                    String k = param.indexOf("=") == -1 ? param : param.substring(0, param.indexOf("="));
                    String v = kv.length > 1 ? param.substring(param.indexOf("=") + 1) : "";
                    initParams.put(k, v);
                }
            }
        }
        props.setLabel(this.getName());
        props.setProdCode(tmpFunUrl);
        props.setInitParams(initParams);
        props.setLoadonce(getLoadonce());
        return props;
    }

    @Override
    public String xmlTagName() {
        return "tab";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFunurl() {
        return funurl;
    }

    public void setFunurl(String funurl) {
        this.funurl = funurl;
    }

    public String getLoadonce() {
        return loadonce;
    }

    public void setLoadonce(String loadonce) {
        this.loadonce = loadonce;
    }
}
