/*
 * A template whose page holds tabs. render() creates an empty page model and stores it.
 * render(params, functionInfo, state) then adds one tab entry per TabDomain before running the
 * shared TemplateDomain completion. The no-argument render must run first, because the second
 * method uses the stored model without checking it.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.util.AutoArrayList;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.anal.RdpPageModel;
import com.almevel.product.rdp.model.anal.props.SDChildProps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabFrameTemplateDomain extends TemplateDomain {

    private List<TabDomain> tabs = new AutoArrayList<>(TabDomain.class);

    @Override
    public RdpPageModel render() {
        RdpPageModel render = new RdpPageModel();
        this.setPageModel(render);
        return render;
    }

    @Override
    public RdpPageModel render(Map<String, List<Map<String, Object>>> params, RdpFunctionInfoModel functionInfo, String state) {
        RdpPageModel props = this.getPageModel();

        List<SDChildProps> tabDomains = new ArrayList<>();
        for (TabDomain tab : this.tabs) {
            SDChildProps tabProps = tab.render();
            // Each tab's prod code is looked up to find its template type; an unknown code throws
            // ServiceException and stops the whole render.
            RdpFunctionInfoModel tabInfo = this.getFunctionInfo(tabProps.getProdCode(), state);
            tabProps.setTemplateType(tabInfo.getTcode());
            tabDomains.add(tabProps);
        }
        props.setTabs(tabDomains);

        return super.render(params, functionInfo, state);
    }

    @Override
    public String xmlTagName() {
        return "tabFrameTemplate";
    }

    public List<TabDomain> getTabs() {
        return this.tabs;
    }

    public void setTabs(List<TabDomain> tabs) {
        this.tabs = tabs;
    }

}
