/*
 * Query condition item; rendering comes from InputTypeDomain, written under the "con" tag.
 */
package com.almevel.product.rdp.model.template;

/**
 * XML：表格自定义列配置 具体条件属性
 */
public class ConditionDomain extends InputTypeDomain {
    @Override
    public String xmlTagName() {
        return "con";
    }
}
