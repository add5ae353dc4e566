/*
 * Holds chart settings and turns them into an ECharts option map in fillOption. setChartType
 * derives the axis, toolbox and tooltip flags from the chart type, and fillOption reads those
 * flags, so the chart type must be set before filling; setter calls for those flags made before
 * setChartType are overwritten by it. getTitle and setTitle are overridden to use this class's own
 * title field, so the title inherited from BaseProps is neither read nor written through them.
 */
package com.almevel.product.rdp.model.anal.props;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDChartsProps extends BaseProps{
	//图表主标题
	private String title;
	//副标题
	private String subTitle;
	//图表分析工具用哪个type，  g2 | echarts | bi
	private String analyMode;
	//图表类型 bar | pie | line ...
	private String chartType; 
	
	//公共参数 是否显示轴坐标
	private boolean axisShow;
	//x轴title
	private String xaxisTitle;
	//x轴 数据，格式为集合
	private List<Object> xaxisDatas;
	//y轴title
	private String yaxisTitle;
	//y轴title 2
	private String yaxisTitle2;
	//y轴是否显示
	private boolean yAxisShow;
	//是否显示切换按钮
	private boolean magicType;
	//tooltip触发方式
	private String tooltipTrigger;
	//tooltip类型
	private String tooltipType;
	
	//complex 辅助轴分割线是否显示
	private boolean ysplitLineShow;
	//complex 辅助轴分割线是否显示2
	private boolean ysplitLineShow2;
	//echarts图表原始参数
	private Map<String, Object> option;
	
	/****************************自动填充************************************************************/
	
	public Map<String, Object> fillOption(){
		// Builds a new map on each call and never stores it in the option field; for any analyMode
		// other than exactly "echarts", null included, the map is returned empty.
		Map<String, Object> option = new HashMap<>();
		//处理 echarts
		if("echarts".equals(this.analyMode)){
			// The title block always uses a black, bold, size-14 style centred horizontally; text
			// and subtext are null when no titles were set.
			Map<String, Object> title = new HashMap<>();
			Map<String, String> textStyle = new HashMap<>();
			textStyle.put("color", "black");
			textStyle.put("fontWeight","bold");
			textStyle.put("fontSize", "14");
			title.put("textStyle", textStyle);
			title.put("text", this.getTitle());
			title.put("subtext", this.getSubTitle());
			title.put("left", "center");
			option.put("title", title);
			
			Map<String, Object> xAxis = new HashMap<>();
			xAxis.put("show", this.isAxisShow());
			xAxis.put("name", this.getXaxisTitle());
			// The x-axis data list is placed by reference, so later changes to xaxisDatas show up
			// in this option map.
			xAxis.put("data", this.getXaxisDatas());

			Map<String,Object> xAxisLabel = new HashMap<>();
			// No x-axis data (a pie or item chart) counts as none.
			int len = this.getXaxisDatas() == null ? 0 : this.getXaxisDatas().size();
			// Label rotation grows with the number of x values: 8 values give 0, 12 give -45, 18
			// give -60, 25 give -70 and 40 give -75.
			xAxisLabel.put("rotate", len<=10?0:(len>10&&len<=15?-45:len>15&&len<=20?-60:len>20&&len<=30?-70:-75));
			xAxis.put("axisLabel", xAxisLabel);
			option.put("xAxis",xAxis);
			
			List<Map<String,Object>> yAxis = new ArrayList<>();
			// Builds exactly two y axes. Index 0 reads axisShow, yaxisTitle and ysplitLineShow;
			// index 1 reads yAxisShow, yaxisTitle2 and ysplitLineShow2 and also gets the "option"
			// entry. After setChartType("bar") the first axis is shown and the second hidden;
			// after "complex" both are shown.
			for(int i=0;i<2;i++){
				Map<String, Object> tmpYAxis = new HashMap<>();
				tmpYAxis.put("show", i==0?this.isAxisShow():this.isyAxisShow() );
				tmpYAxis.put("name", i==0?this.getYaxisTitle():this.getYaxisTitle2());
				tmpYAxis.put("splitLine", i==0?this.isYsplitLineShow():this.isYsplitLineShow2() ); 

				Map<String,Object> yAxisLabel = new HashMap<>();
				tmpYAxis.put("axisLabel", yAxisLabel);
				
				if(i!=0){
					tmpYAxis.put("option","right");
				}
				yAxis.add(tmpYAxis);
			}
			
			option.put("yAxis",yAxis);

			//模式选择器 : 折线/柱状/堆叠/tiled 
			Map<String, Object> toolbox = new HashMap<>();
			// The toolbox itself is always shown, and so is saveAsImage, which is added to the
			// same feature map below; only the magic-type switcher follows isMagicType.
			toolbox.put("show",true);
			Map<String, Object> feature = new HashMap<>();
			Map<String, Object> magicType = new HashMap<>();
			magicType.put("show", this.isMagicType());
			magicType.put("type",new String[]{"line","bar","stack","tiled"});
			feature.put("magicType", magicType);
			toolbox.put("feature",feature);
			
			Map<String, Object> saveAsImage = new HashMap<>();
			saveAsImage.put("show", true);
			feature.put("saveAsImage", saveAsImage);
			option.put("toolbox", toolbox);
			
			Map<String,Object> tooltip = new HashMap<>();
			// Trigger and axis-pointer type come from setChartType; if it was never called, both
			// are null.
			tooltip.put("trigger", this.getTooltipTrigger());
			Map<String, Object> axisPointer = new HashMap<>();
			axisPointer.put("type", this.getTooltipType());
			tooltip.put("axisPointer", axisPointer);
			option.put("tooltip", tooltip);
			
			// series is always an empty list here; this method adds no data series.
			List<Map<String,Object>> series = new ArrayList<>();
			option.put("series", series);
			
			Map<String,Object> legend = new HashMap<>();
			legend.put("left","0");
			legend.put("top", "0");
			legend.put("orient", "horizontal");
			option.put("legend",legend);
			
			
			if(!this.ysplitLineShow&&!this.ysplitLineShow2){}
		}
		return option;
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getAnalyMode() {
		return analyMode;
	}

	public void setAnalyMode(String analyMode) {
		this.analyMode = analyMode;
	}

	public String getChartType() {
		return chartType;
	}

	/**
	 * Overwrites axisShow, magicType, tooltipTrigger, yAxisShow and tooltipType on every call, so
	 * set any of them by hand only after the chart type. For "pie" the axes are hidden, magic type
	 * is off and the trigger is "item"; for "line" the axes are shown and the trigger is "axis".
	 */
	public void setChartType(String chartType) {
		this.chartType = chartType;
		// A null chartType is stored first, and then this equals call throws NullPointerException,
		// leaving the derived flags as they were.
		if(chartType.equals("bar")||chartType.equals("line")||chartType.equals("column")||chartType.equals("complex")){
			this.axisShow=true;
			this.magicType=true;
			this.tooltipTrigger="axis";
		}else{
			this.axisShow=false;
			this.magicType=false;
			this.tooltipTrigger="item";
		}
		if(chartType.equals("complex")){
			this.yAxisShow = true;
		}else{
			this.yAxisShow=false;
		}
		// Only "line" gives "line" and only "complex" gives "cross"; every other type, "bar" and
		// "column" included, gets "shadow".
		this.tooltipType = chartType.equals("line")? "line":(chartType.equals("complex")?"cross":"shadow");
	}

	public boolean isYsplitLineShow() {
		return ysplitLineShow;
	}

	public void setYsplitLineShow(boolean ysplitLineShow) {
		this.ysplitLineShow = ysplitLineShow;
	}

	public boolean isYsplitLineShow2() {
		return ysplitLineShow2;
	}

	public void setYsplitLineShow2(boolean ysplitLineShow2) {
		this.ysplitLineShow2 = ysplitLineShow2;
	}

	public boolean isAxisShow() {
		return axisShow;
	}

	public void setAxisShow(boolean axisShow) {
		this.axisShow = axisShow;
	}

	public String getXaxisTitle() {
		return xaxisTitle;
	}

	public void setXaxisTitle(String xaxisTitle) {
		this.xaxisTitle = xaxisTitle;
	}

	public List<Object> getXaxisDatas() {
		return xaxisDatas;
	}

	public void setXaxisDatas(List<Object> xaxisDatas) {
		this.xaxisDatas = xaxisDatas;
	}

	public String getYaxisTitle() {
		return yaxisTitle;
	}

	public void setYaxisTitle(String yaxisTitle) {
		this.yaxisTitle = yaxisTitle;
	}

	public String getYaxisTitle2() {
		return yaxisTitle2;
	}

	public void setYaxisTitle2(String yaxisTitle2) {
		this.yaxisTitle2 = yaxisTitle2;
	}

	public boolean isyAxisShow() {
		return yAxisShow;
	}

	public void setyAxisShow(boolean yAxisShow) {
		this.yAxisShow = yAxisShow;
	}

	public boolean isMagicType() {
		return magicType;
	}

	public void setMagicType(boolean magicType) {
		this.magicType = magicType;
	}

	public String getTooltipTrigger() {
		return tooltipTrigger;
	}

	public void setTooltipTrigger(String tooltipTrigger) {
		this.tooltipTrigger = tooltipTrigger;
	}

	public String getTooltipType() {
		return tooltipType;
	}

	public void setTooltipType(String tooltipType) {
		this.tooltipType = tooltipType;
	}

	public Map<String, Object> getOption() {
		return option;
	}

	/**
	 * Stores a caller-supplied option map; fillOption neither reads nor updates this field.
	 */
	public void setOption(Map<String, Object> option) {
		this.option = option;
	}

}
