/*
 * Holds chart settings and data and turns parts of them into JavaScript literal text for a
 * HighCharts-style chart configuration. Callers fill it through setters, then read the built
 * strings from getXdataStr, getSeriesStr, getEventStr and getDataPoiPriKeyInfMapStr. Series text
 * comes from ydata when that is set, otherwise from seriesData, and is kept in seriesStr once it
 * is non-empty, so later calls return that first result. Null or empty data values are filled
 * according to missValue by shared private helpers.
 */
package com.almevel.product.rdp.util;

import com.almevel.product.rdp.model.anal.props.BaseProps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONSerializer;

/**
 * 图形配置和数据封装
 */
public class ChartData extends BaseProps {
	private boolean initStatus = true; //首次加载状态
	private String renderTo = ""; //生成图形控件加载到的节点唯一标识
	private String xtitle = ""; //x轴标题
	private String[] xdata; //X轴数据
	private String ytitle = ""; //y轴标题
	private String tooltip = ""; //提示框样式
	/**
	 * Maps an event name to a JavaScript function body; getEventStr wraps each body in a
	 * function(e) literal.
	 */
	private HashMap<String,String> eventMap = new HashMap<String,String>();
	private String[] ydata; //series中的data数据
	/**
	 * Each map is one series; getSeriesStr reads only the first key from its key set as the series
	 * name and that key's value, a String[] or String[][], as its data.
	 */
	private List<HashMap<String,?>> seriesData = new ArrayList<HashMap<String,?>>();
	private String missValue="2"; //缺失值，默认为2：1代表以null替代，2代表以0替代，其他值代表不替换
	private String unit = ""; //与单位有关的
	private HashMap<String,Object> dataPoiPriKeyInfMap = new HashMap<String,Object>(); //与X轴数据项所对应的数据点主键相关信息
	private String yaLabelFormatter;

	public String getYaLabelFormatter() {
		return yaLabelFormatter;
	}
	public void setYaLabelFormatter(String yaLabelFormatter) {
		this.yaLabelFormatter = yaLabelFormatter;
	}
	public boolean isInitStatus() {
		return initStatus;
	}
	public void setInitStatus(boolean initStatus) {
		this.initStatus = initStatus;
	}
	public String getRenderTo() {
		return renderTo;
	}
	public void setRenderTo(String renderTo) {
		this.renderTo = renderTo;
	}
	public String getTooltip() {
		return tooltip;
	}
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	public String getMissValue() {
		return missValue;
	}
	public void setMissValue(String missValue) {
		this.missValue = missValue;
	}
	public String getXtitle() {
		return xtitle;
	}
	public void setXtitle(String xtitle) {
		this.xtitle = xtitle;
	}
	/**
	 * Joins xdata as single-quoted, comma-separated values with missing entries filled per
	 * missValue; e.g. {"A","",null} with missValue "2" gives 'A','0','0'. A null xdata gives an
	 * empty string.
	 */
	public String getXdataStr() {
		return handleStringAry(xdata);
	}
	public String[] getXdata() {
		return xdata;
	}
	public void setXdata(String[] xdata) {
		this.xdata = xdata;
	}
	public String getYtitle() {
		return ytitle;
	}
	public void setYtitle(String ytitle) {
		this.ytitle = ytitle;
	}
	public String[] getYdata() {
		return ydata;
	}
	public void setYdata(String[] ydata) {
		this.ydata = ydata;
	}
	public List<HashMap<String, ?>> getSeriesData() {
		return seriesData;
	}
	public void setSeriesData(List<HashMap<String, ?>> seriesData) {
		this.seriesData = seriesData;
	}
	public HashMap<String, String> getEventMap() {
		return eventMap;
	}
	public void setEventMap(HashMap<String, String> eventMap) {
		this.eventMap = eventMap;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	/**
	 * 获取事件字符串
	 * @return
	 */
	public String getEventStr(){
		// Each entry becomes key:function(e){body}, followed by a comma even after the last one,
		// so {click -> "alert(1)"} gives click:function(e){alert(1)},. A null or empty map gives
		// an empty string; entry order follows HashMap iteration.
		StringBuffer returnData = new StringBuffer();
		if(eventMap!=null&&!eventMap.isEmpty()){
			Iterator<String> keys = eventMap.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				returnData.append(key+":function(e){");
				returnData.append(eventMap.get(key));
				returnData.append("},");
			}
		}
		return returnData.toString();
	}
	
	/**
	 * 获取seriesStr的值，如果seriesStr的值不存在，那么根据数据生成seriesStr的最终的值
	 */
	public String getSeriesStr() {
		// A non-empty seriesStr, whether set by setSeriesStr or built by an earlier call, is
		// returned as is, so later changes to ydata or seriesData do not alter the result.
		if(seriesStr!=null&&!seriesStr.equals("")){
			return seriesStr;
		}
		// ydata takes priority over seriesData and yields one unnamed series; e.g. {"3",""} with
		// missValue "2" gives {data:[3,0]}.
		if(ydata!=null){
			seriesStr = "{data:["+handleString2IntAry(ydata)+"]}";
		}else if(seriesData!=null){
			for(HashMap<String,?> map : seriesData){
				// Empty maps are skipped and add no separator.
				if(map.isEmpty()){
					continue;
				}
				String key = map.keySet().iterator().next();
				Object value = map.get(key); 
				// The data format is chosen by the value's canonical class name, so the value must
				// not be null; a value of any other type still produces an entry, with empty data.
				String valueClass = value.getClass().getCanonicalName();
				// A comma, newline and tabs come before every series after the first, e.g.
				// {name:'a',...},\n\t\t\t\t{name:'b',...}.
				seriesStr +=(!"".equals(seriesStr)?",\n\t\t\t\t":"");
				// The key is placed between single quotes without escaping.
				seriesStr += "{name:'"+key+"',\n\t\t\t\tdata:[";
				if("java.lang.String[]".equals(valueClass)){
					seriesStr += this.handleString2IntAry((String[]) value);
				}else if("java.lang.String[][]".equals(valueClass)){
					seriesStr += this.handleStringAry((String[][])value);
				}
				seriesStr += "]}";
			}
		}
		return seriesStr;
	}
	
	/**
	 * 根据指取及缺失值填充标志位处理缺失值
	 * @param str
	 * @return
	 */
	private String handleMissValue(String str) {
		// A non-empty str is returned unchanged; only null or empty input is replaced: missValue
		// "1" gives the text null, "2" gives 0, and any other setting returns the input itself, so
		// a null becomes the text null once it is concatenated by a caller.
		String replaceValue = "";
		if("1".equals(missValue)){ //替换为null
			replaceValue = "null";
		}else if("2".equals(missValue)){ //替换为0
			replaceValue = "0";
		}else{
			replaceValue = str; //不替换
		}
		return (str!=null&&!"".equals(str)?str:replaceValue);
	}

	/**
	 * 处理字符串数据为数字
	 * @param ary
	 * @return
	 */
	private String handleString2IntAry(String[] ary) {
		// Values are joined by commas without quotes, so they read as numbers in the output; e.g.
		// {"1",null,"4"} with missValue "1" gives 1,null,4.
		String returnData = "";
		if(ary!=null){
			for(String str : ary) {
				returnData +=(!"".equals(returnData)?",":"")+handleMissValue(str);
			}
		}
		return returnData;
	}
	
	/**
	 * 处理字符串数组，使之符合HighCharts图形格式
	 * @param ary
	 * @return
	 */
	private String handleStringAry(String[] ary) {
		// Unlike the numeric variant, each value is wrapped in single quotes, so a gap filled with
		// null under missValue "1" becomes the string 'null'.
		String returnData = "";
		if(ary!=null){
			for(String str : ary){
				returnData +=(!"".equals(returnData)?",":"")+"'"+handleMissValue(str)+"'";
			}
		}
		return returnData;
	}
	
	/**
	 * 二维数组处理
	 * @param ary
	 * @return
	 */
	private String handleStringAry(String[][] ary) {
		// Each row needs at least two elements: row[0] is quoted as the label and row[1] is filled
		// per missValue and left unquoted; e.g. {{"a","5"},{"b",""}} with missValue "2" gives
		// ['a',5],['b',0].
		String returnData = "";
		if(ary!=null){
			for(String[] str : ary){
				returnData +=(!"".equals(returnData)?",":"")+"['"+str[0]+"',"+handleMissValue(str[1])+"]";
			}
		}
		return returnData;
	}
	/**
	 * Serializes the map into JSON object text with json-lib's JSONSerializer.
	 */
	public String getDataPoiPriKeyInfMapStr() {
		return JSONSerializer.toJSON(dataPoiPriKeyInfMap).toString();
	}
	public HashMap<String, Object> getDataPoiPriKeyInfMap() {
		return dataPoiPriKeyInfMap;
	}
	public void setDataPoiPriKeyInfMap(HashMap<String, Object> dataPoiPriKeyInfMap) {
		this.dataPoiPriKeyInfMap = dataPoiPriKeyInfMap;
	}

	private String unit2="";//副y轴单位
	private String subtitle="";//副标题
	/**
	 * Starts empty so that getSeriesStr builds it on first use; the empty string is what marks it
	 * as not yet built.
	 */
	private String seriesStr="";
	private String legendx = "0";//图例x坐标
	private String legendy = "0";//图例y坐标
	private String legendlayout = "";//图例布局 垂直 vertical  水平 horizontal
	private String legendAlign="";
	private String legendVerticalAlign="";
	private String yaxisMin="";//y轴最小值
	private String yaxisMin2="";//副y轴最小值
	private String yaxisMax="";//y轴最大值
	private String yaxisMax2="";//副y轴最大值
	private String xaxisOtherStr="";//x轴信息
	private String yaxisOtherStr="";//y轴信息
	private String yaxisOtherStr2="";//副y轴信息
	private String otherStr="";//其他信息
	private Boolean polar=false;//极坐标控制
	private String ytitle2 = "";//副y轴标题
	private String charttype="";
	private String chartObjName="";//图配置生成后的指向对象名称
	private Integer yaxisDecimals1;
	private Integer yaxisDecimals2;
	private String chartCfgHandleJs="";
	private String relateyaxis;
	private String indicator;
	private String clickevent;
	private String analyMode;
	private String isSplitLineShow; //y轴网格线
	private String isSplitLineShow2; //副y轴网格线

	public Integer getYaxisDecimals1() {
		return yaxisDecimals1;
	}
	public void setYaxisDecimals1(Integer yaxisDecimals1) {
		this.yaxisDecimals1 = yaxisDecimals1;
	}
	public Integer getYaxisDecimals2() {
		return yaxisDecimals2;
	}
	public void setYaxisDecimals2(Integer yaxisDecimals2) {
		this.yaxisDecimals2 = yaxisDecimals2;
	}
	public String getCharttype() {
		return charttype;
	}
	public void setCharttype(String charttype) {
		this.charttype = charttype;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getLegendx() {
		return legendx;
	}
	public void setLegendx(String legendx) {
		this.legendx = legendx;
	}
	public String getLegendy() {
		return legendy;
	}
	public void setLegendy(String legendy) {
		this.legendy = legendy;
	}
	public String getLegendlayout() {
		return legendlayout;
	}
	public void setLegendlayout(String legendlayout) {
		// Choosing "vertical" also sets legendAlign to right and legendVerticalAlign to middle,
		// overwriting any earlier values; a later setLegendAlign or setLegendVerticalAlign call
		// still overrides them, and other layouts leave both untouched.
		if("vertical".equals(legendlayout)){
			setLegendAlign("right");
			setLegendVerticalAlign("middle");
		}
		this.legendlayout = legendlayout;
	}
	public String getYaxisMin() {
		return yaxisMin;
	}
	public void setYaxisMin(String yaxisMin) {
		this.yaxisMin = yaxisMin;
	}
	public String getYaxisMax() {
		return yaxisMax;
	}
	public void setYaxisMax(String yaxisMax) {
		this.yaxisMax = yaxisMax;
	}
	public String getXaxisOtherStr() {
		return xaxisOtherStr;
	}
	public void setXaxisOtherStr(String xaxisOtherStr) {
		this.xaxisOtherStr = xaxisOtherStr;
	}
	public String getYaxisOtherStr() {
		return yaxisOtherStr;
	}
	public void setYaxisOtherStr(String yaxisOtherStr) {
		this.yaxisOtherStr = yaxisOtherStr;
	}
	public String getOtherStr() {
		return otherStr;
	}
	public void setOtherStr(String otherStr) {
		this.otherStr = otherStr;
	}
	public String getYtitle2() {
		return ytitle2;
	}
	public void setYtitle2(String ytitle2) {
		this.ytitle2 = ytitle2;
	}
	public String getUnit2() {
		return unit2;
	}
	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}
	public String getYaxisMin2() {
		return yaxisMin2;
	}
	public void setYaxisMin2(String yaxisMin2) {
		this.yaxisMin2 = yaxisMin2;
	}
	public String getYaxisMax2() {
		return yaxisMax2;
	}
	public void setYaxisMax2(String yaxisMax2) {
		this.yaxisMax2 = yaxisMax2;
	}
	public String getYaxisOtherStr2() {
		return yaxisOtherStr2;
	}
	public void setYaxisOtherStr2(String yaxisOtherStr2) {
		this.yaxisOtherStr2 = yaxisOtherStr2;
	}
	public String getLegendAlign() {
		return legendAlign;
	}
	public void setLegendAlign(String legendAlign) {
		this.legendAlign = legendAlign;
	}
	public String getLegendVerticalAlign() {
		return legendVerticalAlign;
	}
	public void setLegendVerticalAlign(String legendVerticalAlign) {
		this.legendVerticalAlign = legendVerticalAlign;
	}
	public Boolean getPolar() {
		return polar;
	}
	public void setPolar(Boolean polar) {
		this.polar = polar;
	}
	/**
	 * A non-empty value set here is returned by getSeriesStr in place of text built from ydata or
	 * seriesData.
	 */
	public void setSeriesStr(String seriesStr) {
		this.seriesStr = seriesStr;
	}
	public String getChartObjName() {
		return chartObjName;
	}
	public void setChartObjName(String chartObjName) {
		this.chartObjName = chartObjName;
	}
	public String getChartCfgHandleJs() {
		return chartCfgHandleJs;
	}
	public void setChartCfgHandleJs(String chartCfgHandleJs) {
		this.chartCfgHandleJs = chartCfgHandleJs;
	}
	public String getRelateyaxis() {
		return relateyaxis;
	}
	public void setRelateyaxis(String relateyaxis) {
		this.relateyaxis = relateyaxis;
	}
	public String getIndicator() {
		return indicator;
	}
	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}
	public String getClickevent() {
		return clickevent;
	}
	public void setClickevent(String clickevent) {
		this.clickevent = clickevent;
	}
	public String getAnalyMode() {
		return analyMode;
	}
	public void setAnalyMode(String analyMode) {
		this.analyMode = analyMode;
	}
	public String getIsSplitLineShow() {
		return isSplitLineShow;
	}
	public void setIsSplitLineShow(String isSplitLineShow) {
		this.isSplitLineShow = isSplitLineShow;
	}
	public String getIsSplitLineShow2() {
		return isSplitLineShow2;
	}
	public void setIsSplitLineShow2(String isSplitLineShow2) {
		this.isSplitLineShow2 = isSplitLineShow2;
	}
}
