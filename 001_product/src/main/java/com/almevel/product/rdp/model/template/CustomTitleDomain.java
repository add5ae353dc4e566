/*
 * Custom title CDATA element; its tag name is null while ischeck is unset, otherwise
 * "customtitle".
 */
package com.almevel.product.rdp.model.template;

/**
 * 自定义标题配置
 *
 */
public class CustomTitleDomain extends XmlCdataDomain {

    @Override
    public String xmlTagName() {
        if (getIscheck()==null) {
            return null;
        }
        return "customtitle";
    }
}
