/*
 * Page logic script CDATA element; its tag name is null while ischeck is unset, otherwise "funcs".
 */
package com.almevel.product.rdp.model.template;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "页面逻辑配置信息")
public class FuncsScriptDomain extends XmlCdataDomain {

    @Override
    public String xmlTagName() {
        if (getIscheck()==null) {
            return null;
        }
        return "funcs";
    }

}
