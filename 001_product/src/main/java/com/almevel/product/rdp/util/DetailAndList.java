/*
 * Holds one detail object of type K and a list of child items of type V, so that both can be
 * submitted together in one request body.
 */
package com.almevel.product.rdp.util;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(title="用于封装一次性提交的详细信息和子(节点/产品/..)信息")
public class DetailAndList<K, V> {

    @Schema(title="详细信息")
    private K detail;

    @Schema(title="子信息列表")
    private List<V> childList;

    public K getDetail() {
        return detail;
    }

    public void setDetail(K detail) {
        this.detail = detail;
    }

    public List<V> getChildList() {
        return childList;
    }

    public void setChildList(List<V> childList) {
        this.childList = childList;
    }

}
