/*
 * Defines the title-selection tab-page area, which names its own XML tag and draws its page
 * through the parent area domain's render(). The overload that takes query conditions returns
 * null.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.exception.ServiceException;
import com.almevel.product.rdp.model.anal.props.BaseProps;

import java.util.List;
import java.util.Map;

/**
 * 标题选择 标签页
 * 
 */
public class TitleReareaDomain extends ReareaDomain{
	/**
	 * @return "titilerearea"
	 */
	public String xmlTagName(){
		return "titilerearea";
	}

	/**
	 * 绘制【开发平台】画面
	 */
	public BaseProps render() {
		BaseProps baseProps = new BaseProps();
		setAreaProps(baseProps);
		return super.render();
	}

	@Override
	public BaseProps render(Map<String, List<Map<String, Object>>> queryCondMap) throws ServiceException {
		return null;
	}
	
}
