/*
 * Holds the extension buttons of an expand area. render() installs plain BaseProps before calling
 * the parent render, and render(paramMap) returns null, so the area adds nothing in the data
 * phase.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.util.AutoArrayList;
import com.almevel.product.rdp.model.anal.props.BaseProps;

import java.util.List;
import java.util.Map;

/**
 * 扩展区域->扩展按钮配置
 */
public class ExpandAreaDomain extends ReareaDomain {

    /**
     * Configuration only; neither render method in this class reads this list.
     */
    private List<ButtonDomain> expandButtons = new AutoArrayList(ButtonDomain.class);

    @Override
    public BaseProps render() {
        BaseProps props = new BaseProps();
        setAreaProps(props);
        return super.render();
    }

    @Override
    public BaseProps render(Map<String, List<Map<String, Object>>> paramMap) {
        return null;
    }

    public List<ButtonDomain> getExpandButtons() {
        return expandButtons;
    }

    public void setExpandButtons(List<ButtonDomain> expandButtons) {
        this.expandButtons = expandButtons;
    }
}
