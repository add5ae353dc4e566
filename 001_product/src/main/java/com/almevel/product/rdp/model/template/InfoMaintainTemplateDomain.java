/*
 * Builds the front-end page model for a maintenance-style page from its configured areas and
 * buttons, in two passes. The no-argument render gathers the detail, table, multi-table,
 * child-function, chart and title areas into one list and decides the auto-float flag. If the flag
 * is set it sorts the areas by top position, then renders each area's static props and the bottom
 * buttons and stores both the area list and the page model on this object. The render that takes a
 * parameter map reuses that stored list and model to fill each area with data, so it must run
 * after the first, and it ends by handing over to the parent template.
 */
package com.almevel.product.rdp.model.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.anal.RdpPageModel;
import com.almevel.product.rdp.model.anal.props.BaseProps;
import com.almevel.product.rdp.model.anal.props.SDButtonProps;
import com.almevel.product.rdp.model.anal.props.SDChildProps;
import com.almevel.product.rdp.util.ConfMessCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InfoMaintainTemplateDomain extends TemplateDomain {

	/**
	 * 页面标题
	 */
	private TitleReareaDomain pageTitle = new TitleReareaDomain();
	/**
	 * 结果区域配置
	 **/
	private List<TitleReareaDomain> titleReareas = new AutoArrayList(TitleReareaDomain.class);
	/**
	 * 结果区域配置
	 **/
	private List<DetailTableAreaDomain> detailTableAreas = new AutoArrayList(DetailTableAreaDomain.class);
	/**
	 * 结果区域配置
	 **/
	private List<TableReareaDomain> tableReareas = new AutoArrayList(TableReareaDomain.class);
	/**
	 * 结果区域配置
	 **/
	private List<MultiTableAreaDomain> multiTableAreas = new AutoArrayList(MultiTableAreaDomain.class);
	/**
	 * 结果区域配置
	 **/
	private List<ChartReareaDomain> chartReareas = new AutoArrayList(ChartReareaDomain.class);
	/**
	 * 扩展区域配置
	 **/
	private List<ExpandAreaDomain> expandAreas = new AutoArrayList(ExpandAreaDomain.class);
	/**
	 * 子功能区域配置
	 **/
	private List<ChildFunAreaDomain> childFunAreas = new AutoArrayList(ChildFunAreaDomain.class);
	/**
	 * 按钮数据
	 **/
	private List<ButtonDomain> bottomButtons = new AutoArrayList(ButtonDomain.class);
	/**
	 * 画布宽度
	 **/
	private String canvasWidth = "";
	/**
	 * 画布高度
	 **/
	private String canvasHeight = "";
	private String notavailableAreas = "";
	
	/**
	 * Kept out of JSON by Jackson; render() fills it with the ordered areas and the data render
	 * reads it back, so calling the data render before render() loops over a null list.
	 */
	@JsonIgnore
	private List<ReareaDomain> areaList = null;
	
	/**
	 * 渲染成前段对象，规则生成
	 */
	@Override
	public RdpPageModel render(){
		List<ReareaDomain> allArea=null;
		// The order of this array is the area order kept when the auto-float flag stays empty;
		// expand areas and the page title are not part of it, so this method renders neither.
		List<ReareaDomain>[] areas= new List[]{getDetailTableAreas(),
											   getTableReareas(),
				 							   getMultiTableAreas(),
				 							   getChildFunAreas(),
				 							   getChartReareas(),
				 							   getTitleReareas()};
		allArea=new LinkedList<ReareaDomain>();
		for(List<ReareaDomain> areaList : areas) {
			allArea.addAll(areaList);
		}
		// A page made of exactly one child-function area takes its auto-float flag from that
		// child's template, but only when the child's function info has ftype "1" and its flag is
		// non-empty; otherwise the flag stays as configured.
		if(allArea.size()==1&&allArea.get(0) instanceof ChildFunAreaDomain) {
			ChildFunAreaDomain childFunc = (ChildFunAreaDomain)allArea.get(0);
			String childProdCode = getChildFuncProdCode(childFunc.getFunurl());
			if(StringUtil.isNotEmpty(childProdCode)) {
				RdpFunctionInfoModel func = ConfMessCacheManager.getInstance().getFunctionInfo(childProdCode, getState());
				if("1".equals(func.getFtype())) {
					TemplateDomain xmlDomain = func.getXmldomain();
					String isChildAutoFloatLeft = xmlDomain.getIsAutoFloatLeft();
					if(StringUtil.isNotEmpty(isChildAutoFloatLeft)) {
						setIsAutoFloatLeft(isChildAutoFloatLeft);
					}
				}
			}
		}else {
			// With several areas, or a single area that is not a child area, the flag becomes "on"
			// as soon as a child-function area points at a function with a maintain-template row
			// at its current version; the loop stops at the first such child.
			for(ChildFunAreaDomain childFun : getChildFunAreas()) {
				String childProdCode = getChildFuncProdCode(childFun.getFunurl());
				if(StringUtil.isNotEmpty(childProdCode)) {
					StringBuffer existMainTainChildFunc = new StringBuffer();
					int prod_version = ProductUtil.queryVersion("rdp",childProdCode, getState());
					// Single quotes in the product code are doubled before it goes into the SQL
					// literal, so a code O'X is queried as 'O''X'.
					existMainTainChildFunc.append("SELECT COUNT(*) FROM RDP_FUNCTIONINFO WHERE FCODE = '").append(childProdCode.replace("'", "''")).append("' AND FVERNO = ").append(prod_version).append(" AND TCODE = 'maintain' ");
					String sum = DBExecutor.doQuery(existMainTainChildFunc.toString());
					if(!"0".equals(sum)) {
						setIsAutoFloatLeft("on");
						break;
					}
				}
			}
		}
		int length = allArea.size();
		// A non-empty flag triggers a pairwise swap sort into ascending top order; each top must
		// be a number with an optional % sign, or Double.valueOf throws. Example: tops 30%, 10%,
		// 20% become 10, 30, 20 after i=0 and 10, 20, 30 after i=1.
		if(StringUtil.isNotEmpty(getIsAutoFloatLeft())) {
			for(int i = 0;i < length; i++) {
				for(int j = i + 1;j < length; j++) {
					Double iTop = Double.valueOf(String.valueOf(allArea.get(i).getTop()).replace("%", ""));
					Double jTop = Double.valueOf(String.valueOf(allArea.get(j).getTop()).replace("%", ""));
					if(iTop>jTop) {
						ReareaDomain temp = allArea.get(i);
						allArea.set(i, allArea.get(j));
						allArea.set(j, temp);
					}
				}
			}
		}
		// Stored before the areas render so the data render walks the same ordered list and finds
		// the props each area's render() prepared.
		setAreaList(allArea);
		for(ReareaDomain area:allArea){
			area.render();
		}
		RdpPageModel render = new RdpPageModel();
		render.setLayout(getLayout());
		List<SDButtonProps> buttons = new ArrayList<>();
		// Bottom buttons go into the page's button list; see extButtonProps for the save and close
		// cases.
		extButtonProps(bottomButtons, render, buttons);
		render.setButtons(buttons);
		String jsLogic = getFuncs().getCdata();
		render.setJsLogic(jsLogic);
		// This stored model is the one the data render reads back and completes.
		setPageModel(render);
		return render;
	}
	
	@Override
	public RdpPageModel render(Map<String, List<Map<String, Object>>> paramMap, RdpFunctionInfoModel functionInfo,
			String state) {
		// A null map is replaced by an empty one, so the areas and the parent render always
		// receive a map.
		if(paramMap == null) {
			paramMap = new HashMap<>();
		}
		List<ReareaDomain> allArea = getAreaList();
		RdpPageModel render = getPageModel();
		List<BaseProps> areaDatas = new ArrayList<>();
		for(ReareaDomain area:allArea){
			BaseProps areaProps = area.render(paramMap);
			// Areas returning null props add nothing to the page data; a missing data value
			// becomes an empty map.
			if (areaProps == null)
				continue;
			if(areaProps.getData() == null) {
				areaProps.setData(new HashMap<>());
			}
			// Child-function areas get the template code of the function they embed, looked up by
			// product code for the given state; other areas are added unchanged.
			if(ReareaDomain.REA_TYPE_CHILD.equals(areaProps.getReaType())) {
				SDChildProps childProps = (SDChildProps)areaProps;
				List<Map<String, Object>> queryCond = paramMap.get("queryCond");
				RdpFunctionInfoModel childInfo = getFunctionInfo(childProps.getProdCode(), state);
				childProps.setTemplateType(childInfo.getTcode());
				areaDatas.add(childProps);
			}else {
				areaDatas.add(areaProps);
			}
		}
		render.setAreaDatas(areaDatas);
		// An existing extension-button list is replaced by an empty one, so the loop below appends
		// to a fresh list rather than to buttons left from an earlier call on the same model.
		if (render.getExpButtons() != null) {
			render.setExpButtons(new ArrayList<>());
		}
		/* 处理多表页面可展开表格拓展按钮 */
		for (MultiTableAreaDomain domain : multiTableAreas) {
			List<ButtonDomain> expandButtons = domain.getExpandButtons();
			if (expandButtons.size() > 0) {
				// Each multi-table's expand buttons are rendered and appended to the stored page
				// model's list, created when null, so buttons from several multi-tables gather in
				// one list.
				RdpPageModel pageModel = getPageModel();
				if (pageModel == null) {
					pageModel = new RdpPageModel();
				}
				List<SDButtonProps> expButtons = pageModel.getExpButtons();
				if (expButtons == null) {
					expButtons = new ArrayList<>();
				}
				for (ButtonDomain btnDomain : expandButtons) {
					expButtons.add(btnDomain.render());
				}
				pageModel.setExpButtons(expButtons);
				setPageModel(pageModel);
			}
		}
		return super.render(paramMap, functionInfo, state);
	}
	
	/**
	 * 获取按钮配置
	 * @param buttons
	 * @param render 
	 * @param buttonProps
	 */
	private void extButtonProps(List<ButtonDomain> buttons, RdpPageModel render, List<SDButtonProps> buttonProps) {
		// Every button is rendered; a "save" button is also kept as the page's save props and
		// still listed, while a "closeBtn" is rendered but left out of the list.
		for (ButtonDomain domain : buttons) {
			SDButtonProps btnProps = null;
			btnProps = domain.render();
			if ("save".equals(domain.getType())) {
				render.setSaveProps(btnProps);
			}
			if("closeBtn".equals(domain.getType())) {
				continue;
			}
			buttonProps.add(btnProps);
		}
	}

	@Override
	public String xmlTagName() {
		return "infoMaintainTemplate";
	}
	
	/**
	 * Returns the prod_code value of an analFunc.do URL, or "" for any other URL. It cuts from
	 * "prod_code=", drops those 10 characters and stops before the next &, so
	 * analFunc.do?prod_code=A01&x=1 gives A01. An analFunc.do URL must contain prod_code=, or
	 * substring(-1) throws.
	 */
	private String getChildFuncProdCode(String childFuncUrl) {
		if(childFuncUrl.indexOf("analFunc.do") == -1) {
			return "";
		}
		childFuncUrl = childFuncUrl.substring(childFuncUrl.indexOf("prod_code="));
		String prod_code = childFuncUrl.substring(10);
		if(prod_code.indexOf("&") != -1) {
			prod_code = prod_code.substring(0, prod_code.indexOf("&"));
		}
		return prod_code;
	}
	
	public TitleReareaDomain getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(TitleReareaDomain pageTitle) {
		this.pageTitle = pageTitle;
	}

	public List<TitleReareaDomain> getTitleReareas() {
		return titleReareas;
	}

	public void setTitleReareas(List<TitleReareaDomain> titleReareas) {
		this.titleReareas = titleReareas;
	}

	public List<DetailTableAreaDomain> getDetailTableAreas() {
		return detailTableAreas;
	}

	public void setDetailTableAreas(List<DetailTableAreaDomain> detailTableAreas) {
		this.detailTableAreas = detailTableAreas;
	}

	public List<ButtonDomain> getBottomButtons() {
		return bottomButtons;
	}

	public void setBottomButtons(List<ButtonDomain> bottomButtons) {
		this.bottomButtons = bottomButtons;
	}

	public String getCanvasWidth() {
		return canvasWidth;
	}

	public void setCanvasWidth(String canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public String getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(String canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public List<TableReareaDomain> getTableReareas() {
		return tableReareas;
	}

	public void setTableReareas(List<TableReareaDomain> tableReareas) {
		this.tableReareas = tableReareas;
	}

	public List<MultiTableAreaDomain> getMultiTableAreas() {
		return multiTableAreas;
	}

	public void setMultiTableAreas(List<MultiTableAreaDomain> multiTableAreas) {
		this.multiTableAreas = multiTableAreas;
	}

	public List<ExpandAreaDomain> getExpandAreas() {
		return expandAreas;
	}

	public void setExpandAreas(List<ExpandAreaDomain> expandAreas) {
		this.expandAreas = expandAreas;
	}

	public List<ChildFunAreaDomain> getChildFunAreas() {
		return childFunAreas;
	}

	public void setChildFunAreas(List<ChildFunAreaDomain> childFunAreas) {
		this.childFunAreas = childFunAreas;
	}

	public List<ChartReareaDomain> getChartReareas() {
		return chartReareas;
	}

	public void setChartReareas(List<ChartReareaDomain> chartReareas) {
		this.chartReareas = chartReareas;
	}

	public String getNotavailableAreas() {
		return notavailableAreas;
	}

	public void setNotavailableAreas(String notavailableAreas) {
		this.notavailableAreas = notavailableAreas;
	}

	public List<ReareaDomain> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<ReareaDomain> areaList) {
		this.areaList = areaList;
	}

}
