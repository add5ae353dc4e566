/*
 * Holds the input for a map chart and renders it as the strings GraphicUtil's template values read
 * through getters. Each data row is written as a three-item array whose last item is the colour of
 * the row's third field: the first GroupRule whose interval contains that value, or the template's
 * default colour. When no rule has a colour, getGroupList fills them in from the template
 * gradient, so the legend and data colours agree.
 */
package com.almevel.product.rdp.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONSerializer;

public class MapData {
	
	private String renderTo = "";

	private String mapSign = "";
	
	private String mapAreaPosition ="";
	
	private String mapAreaPositionflag ="";
	
	private String unitname="";


	/**
	 * getDataStr reads indexes 0, 1 and 2 of each row, so every row needs at least three entries.
	 */
	private String[][] data;

	/**
	 * getGroupList may set the colours of these rules in place.
	 */
	private List<GroupRule> groupList = new ArrayList<GroupRule>();
	
	private String backGroundColor ="";

	/**
	 * Template element used for colour lookups. There is no setter, so it stays "map".
	 */
	private String templateName = "map";
	
	/**
	 * Formats legend bounds to one decimal place, so 5 prints 5.0 and 12.34 prints 12.3.
	 */
	private DecimalFormat decFormat = new DecimalFormat("#0.0");
	
	private HashMap<String, String> eventMap = new HashMap<String, String>();
	
	private HashMap<String, Object> dataPoiPriKeyInfMap = new HashMap<String, Object>();
	
	/**
	 * Row {"A","x","7"}, with a rule covering 7 coloured #FF0000, gives ['A','x','#FF0000']. Rows
	 * are comma-joined, the trailing comma is cut, and null or empty data gives "".
	 */
	public String getDataStr() {
		StringBuffer returnData = new StringBuffer();
		if (data != null) {
			for (String[] ary : data) {
				returnData.append("['" + ary[0] + "','" + ary[1] + "','"
						+ getColor(ary[2]) + "'],");
			}
		}
		if (returnData.length() == 0) {
			return "";
		}
		return returnData.toString().substring(0, returnData.length() - 1);
	}
	/**
	 * Calls getGroupList first so that missing colours are filled before the swatches are written.
	 * The unit line goes before all group lines.
	 */
	public String getMapLegendDivStr(){
		String returnData = "";
		String mapLegendStr = 
				"\n<span style=\"background-color:${color};width:10px;height:10px;\">&nbsp;&nbsp;</span>" +
						"<span>&nbsp;${min}-${max}${remark}</span><br/>";
		List<GroupRule> groupList = getGroupList();
		for(GroupRule groupRule : groupList){
			returnData += mapLegendStr.replace("${color}", groupRule.getColor())
					.replace("${min}", decFormat.format(groupRule.getMin())+"")
					.replace("${max}", decFormat.format(groupRule.getMax())+"")
					.replace("${remark}",groupRule.getRemark());
		}
		returnData = "<span >单位："+unitname+"</span><br/>" + returnData;
		return returnData;
	}
	
	public String getRenderTo() {
		return renderTo;
	}

	public void setRenderTo(String renderTo) {
		this.renderTo = renderTo;
	}

	public String getMapSign() {
		return mapSign;
	}

	public void setMapSign(String mapSign) {
		this.mapSign = mapSign;
	}

	public String[][] getData() {
		return data;
	}

	public void setData(String[][] data) {
		this.data = data;
	}

	public List<GroupRule>getGroupList(){
		
		// Colours are generated only when every rule's colour is null or blank. If any rule has
		// one, all rules keep the colours they were given.
		if(groupList!= null && !groupList.isEmpty()){
			boolean bol = true;
			String color;
			for(GroupRule groupRule :groupList){
				color  =groupRule.getColor();
				if(null != color && !"".equals(color.trim())){
					bol = false;
					break;
				}
			}
			if(bol){
				String[] colors = null;
				try {
					colors = GraphicUtil.getTemplateColors(templateName, groupList.size());
				} catch (Exception e) {
					// On a template failure the trace is printed and colours stays null, so the
					// loop below assigns nothing.
					new Exception("请检查模板"+templateName+"颜色配置项").printStackTrace();
				}
				for(int i =0;colors != null && i<colors.length;i++){
					groupList.get(i).setColor(colors[i]);
				}
			}
			
		}
		return groupList;
	}

	public void setGroupList(List<GroupRule> groupList) {
		this.groupList = groupList;
	}
	/**
	 * A value that is not a number, or a failed default-colour lookup, returns "". Otherwise the
	 * first matching rule wins over the default colour.
	 */
	private String getColor(String str) {
		String color = "";
		try{
			double d = Double.parseDouble(str);
			color = getDefaultColor();
			for(GroupRule g:this.getGroupList()){
				boolean b = isInInterval(d,g.getMin(),g.getMinspace(),g.getMax(),g.getMaxspace());
				if(b){
					color = g.getColor();
					break;
				}
			}
		}catch(Exception e){
			return color;
		}
		return color;
	}

	private String getDefaultColor() throws Exception{
		return GraphicUtil.getRootElement().element(templateName).element("color").attributeValue("default");
	}

	/**
	 * Endpoints count only when their space flag is 1. For min=0, max=10, minspace=1, maxspace=0,
	 * the value 0 matches but 10 does not.
	 */
	private boolean isInInterval(double value, double min, int minspace,
			double max, int maxspace) {
		if(value>min && value<max){
			return true;
		}else if(value<min || value>max){
			return false;
		}else if((value==min && minspace !=1) || (value==max && maxspace !=1)){
			return false;
		}else
			return true;
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	
	public String getMapAreaPosition() {
		// Flags "1" and "2" overwrite the stored position with fixed CSS. Any other flag returns
		// what setMapAreaPosition stored.
		if("1".equals(mapAreaPositionflag)){
			mapAreaPosition ="top:165; left:460px";
		}else if("2".equals(mapAreaPositionflag)){
			mapAreaPosition ="top:130; left:350px";
		}
		
		return mapAreaPosition;
	}

	public void setMapAreaPosition(String mapAreaPosition) {
		this.mapAreaPosition = mapAreaPosition;
	}
	
	

	public String getMapAreaPositionflag() {
		return mapAreaPositionflag;
	}

	public void setMapAreaPositionflag(String mapAreaPositionflag) {
		this.mapAreaPositionflag = mapAreaPositionflag;
	}

	public String getBackGroundColor() {
		return backGroundColor;
	}
	public void setBackGroundColor(String backGroundColor) {
		this.backGroundColor = backGroundColor;
	}
	/**
	 * Uses the template's default colour, or white if the lookup throws.
	 */
	public void setBackGroundColorByDefault() {
		try {
			backGroundColor = getDefaultColor();
		} catch (Exception e) {
			backGroundColor = "#FFFFFF";
		}
	}
	
	public HashMap<String, String> getEventMap() {
		return eventMap;
	}
	
	public void setEventMap(HashMap<String, String> eventMap) {
		this.eventMap = eventMap;
	}
	
	/**
	 * Emits one area.bind statement per entry, in HashMap iteration order, with the key and
	 * handler text inserted unchanged.
	 */
	public String getEventStr() {
		StringBuffer returnData = new StringBuffer();
		if(null != eventMap && !eventMap.isEmpty()){
			Iterator<String> keys = eventMap.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				returnData.append("area.bind('").append(key).append("',function(){").append(eventMap.get(key)).append("});");
			}
		}
		return returnData.toString();
	}
	public String getDataPoiPriKeyInfMapStr() {
		return JSONSerializer.toJSON(dataPoiPriKeyInfMap).toString();
	}
	public HashMap<String, Object> getDataPoiPriKeyInfMap() {
		return dataPoiPriKeyInfMap;
	}
	public void setDataPoiPriKeyInfMap(HashMap<String, Object> dataPoiPriKeyInfMap) {
		this.dataPoiPriKeyInfMap = dataPoiPriKeyInfMap;
	}
	
	
	
}
