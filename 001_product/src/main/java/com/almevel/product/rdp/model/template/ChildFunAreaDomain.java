/*
 * Turns a configured function-component URL into child-area props. The no-argument render assigns
 * an id if none is set, installs fresh SDChildProps marked with the child area type, and defers to
 * the parent render. The map-taking render must run after it, because it casts the stored area
 * props. That second call resolves formulas in the URL against the parameter map, then splits out
 * the prod_code value and the query pairs that follow it as initial parameters.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.SDChildProps;
import com.almevel.product.rdp.util.IdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能区域->功能组件配置
 */
public class ChildFunAreaDomain extends ReareaDomain {
    /** 功能组件调用地址 */
    private String funurl = "";

    @Override
    public SDChildProps render() {
        // Keeps a configured id; otherwise the id becomes "Child_" plus a generated primary key.
        setId(StringUtil.isNotEmpty(getId())?getId():"Child_"+IdUtils.getPrimaryKey());
        SDChildProps props = new SDChildProps();
        props.setReaType(ReareaDomain.REA_TYPE_CHILD);
        setAreaProps(props);
        return (SDChildProps) super.render();
    }

    @Override
    public SDChildProps render(Map<String, List<Map<String, Object>>> paramMap) {
        SDChildProps props = (SDChildProps) getAreaProps();
        String parsedUrl;
        try {
            // The parsed result is kept locally, so funurl stays the configured formula for later
            // calls.
            parsedUrl = parseFormula(funurl, paramMap);
        } catch (Exception e) {
            throw new ServiceException("解析公式失败", e);
        }
        // Points just past "prod_code=". For "a?prod_code=X1&k=v", indexOf gives 2, so codeStart
        // is 12 and the substring is "X1&k=v".
        int codeStart = parsedUrl.indexOf("prod_code=")+"prod_code=".length();
        String tmpFunUrl = parsedUrl.substring(codeStart);
        tmpFunUrl = tmpFunUrl.indexOf("&")==-1?tmpFunUrl:tmpFunUrl.substring(0, tmpFunUrl.indexOf("&"));
        props.setProdCode(tmpFunUrl);
        Map<String,String> params = new HashMap<>();
        // Whatever follows the code, here "&k=v", is treated as extra parameters; pairs placed
        // before prod_code are never collected.
        String paramStr = parsedUrl.substring(codeStart+tmpFunUrl.length());
        if (StringUtil.isNotEmpty(paramStr)){
            // substring(1) drops the "&" that separates the code from the rest, leaving "k=v".
            String[] paramArr = paramStr.substring(1).split("&");
            for (String param : paramArr) {
                String[] kv = param.split("=");
                // A pair without "=" maps to an empty value. For "k=a=b" the split gives three
                // parts, and only "a" is kept.
                if (kv.length==1){
                    params.put(kv[0],"");
                }else{
                    params.put(kv[0],kv[1]);
                }
            }
        }

        props.setInitParams(params);
        return props;
    }

    public String getFunurl() {
        return funurl;
    }

    public void setFunurl(String funurl) {
        this.funurl = funurl;
    }
}
