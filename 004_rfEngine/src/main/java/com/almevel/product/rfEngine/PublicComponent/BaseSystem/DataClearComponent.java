/*
 * Cleans a list of parameter entries, choosing for each one either its actual value or its
 * configured default. The choice depends on two numeric codes: dataType (0 string, 1 number, 2
 * date, 3 boolean, anything else dictionary) and testRules (0 plain, 1 format, 2 length or range).
 * Results go into one map keyed by each entry's parametername. Any exception while processing an
 * entry is wrapped in a ServiceException, and the results for every entry are then lost.
 */
package com.almevel.product.rfEngine.PublicComponent.BaseSystem;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.exception.ServiceException;
import com.almevel.product.rfEngine.rfAnalyse.util.RangeUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据二次清洗
 */
public class DataClearComponent extends LogBaseComponent {

	private static final Logger LOGGER = LoggerFactory.getLogger(DataClearComponent.class);
	
	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	public Map<String,String> sOrMoreValToDefault (Map<String,Object> maps){
		Map<String,String> retmap = new HashMap<String,String>();
		String result = "";
		List<Map<String,Object>> list = (List<Map<String,Object>>)maps.get("input");
		try {
			for(int i = 0;i < list.size();i++){
				// Reset for each entry, so a code pair with no branch, such as dataType 0 with
				// testRules 1, stores an empty string.
				result = "";
				Map<String,Object> map = list.get(i);
				String dataType = (String)map.get("dataType");
				String testRules = (String)map.get("testRules");
				String defaultValue = (String)map.get("defaultValue");
				String lengthOrBoundary = (String)map.get("lengthOrBoundary");
				String parameter = (String)map.get("parameter");
				String parametername = (String)map.get("parametername");
				//字符串
				if(Integer.valueOf(dataType) == 0){
					//普通规则
					if(Integer.valueOf(testRules) ==0 ){
						//判断实参参数是否是空字符串,如果不是空字符串，传输实参，如果是空字符串，传输默认值
						if(!"".equals(parameter) && parameter != null && !"null".equals(parameter)){
							// Plain rule: empty, null or the literal text "null" all count as
							// missing and take defaultValue.
							result = parameter;
						}else{
							result = defaultValue;
						}
					}
				    //长度规则
					else if(Integer.valueOf(testRules) == 2){
						//对入参进行长度截取
						int num = Integer.valueOf(lengthOrBoundary);
						//判断该字符串长度是否超过定义长度，超过截取位字符串，没超传原值
						if(parameter.length()>num){
							// Truncates to lengthOrBoundary characters, e.g. limit "5" turns
							// "abcdefgh" into "abcde". A null parameter throws here and fails the
							// whole call.
							result = parameter.substring(0, num);
						}else{
							result = parameter;
						}
					}
				}
				//数值型
				else if(Integer.valueOf(dataType) == 1){
					//普通规则
					if(Integer.valueOf(testRules) ==0 ){
						//判断实参参数是否是空字符串,如果不是空字符串，传输实参，如果是空字符串，传输默认值
						if(!"".equals(parameter) && parameter != null && !"null".equals(parameter)){
							result = parameter;
						}else{
							result = defaultValue;
						}
					}
					//取值限制
					else if(Integer.valueOf(testRules) ==2 ){
						//判断是否在区间范围内，是传入实参，否传入默认
						if(RangeUtil.inRange(Double.valueOf(parameter), lengthOrBoundary)){
							// The parameter must parse as a double. Non-numeric text throws rather
							// than falling back to the default.
							result = parameter;
						}else{
							result = defaultValue;
						}
					}
					//数据格式
					else {
						// Any testRules other than 0 or 2 accepts only unsigned digits, so "-3",
						// "1.5" and "" all take the default.
						Pattern pattern = Pattern.compile("[0-9]+");
						Matcher isNum = pattern.matcher(parameter);
						if(!isNum.matches()){
						     result = defaultValue;
						}else{
							result = parameter;
						}
					}
		       }
				//日期型
				else if(Integer.valueOf(dataType) == 2){
					//普通规则
					if(Integer.valueOf(testRules) ==0 ){
						//判断实参参数是否是空字符串,如果不是空字符串，传输实参，如果是空字符串，传输默认值
						if(!"".equals(parameter) && parameter != null && !"null".equals(parameter)){
							result = parameter;
						}else{
							result = defaultValue;
						}
					}
					//数据格式
				    else if(Integer.valueOf(testRules) ==1){
				    	// Checks shape and digit ranges only, with years 1900 to 2099 and an
				    	// optional leading zero: "2024-2-5" matches, "1899-01-01" does not.
				    	String format="((19|20)[0-9]{2})-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])";
						Pattern pattern = Pattern.compile(format);
						Matcher matcher = pattern.matcher(parameter);
						//如果与格式不匹配,取默认值
						if(!matcher.matches()){
							result = defaultValue;
						}else{
							result = parameter;
						}
						
				    //取值限制
				    }else {
				    	// lengthOrBoundary is "start,end". Non-lenient parsing makes an invalid
				    	// date throw instead of defaulting. The comparison is strict, so a date
				    	// equal to either bound gets the default.
				    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						sdf.setLenient(false);
				    	String [] states = lengthOrBoundary.split(",");
				    	long paramterdate = sdf.parse(parameter).getTime();
				    	long begindate = sdf.parse(states[0]).getTime();
				    	long enddate = sdf.parse(states[1]).getTime();
				    	if(paramterdate>begindate && paramterdate<enddate){
							result = parameter;
						}else{
							result = defaultValue;
						}
					}
					
				}
				//布尔型
				else if(Integer.valueOf(dataType) == 3){
					//普通规则
					if(Integer.valueOf(testRules) == 0){
						//判断实参参数是否是空字符串,如果不是空字符串，传输实参，如果是空字符串，传输默认值
						if(!"".equals(parameter) && parameter != null && !"null".equals(parameter)){
							result = parameter;
						}else{
							result = defaultValue;
						}
					}
					//取值限制
					else if(Integer.valueOf(testRules) == 2){
						// Starts from the default and switches to the parameter on the first
						// exact, case-sensitive match. With "true,false", the value "TRUE" gets
						// the default.
						result = defaultValue;
						String [] states = lengthOrBoundary.split(",");
						for(int j = 0;j<states.length;j++){
							//如果与某一种枚举值相同，则取实参
							if(parameter.equals(states[j])){
								result = parameter;
								break;
							}	
						}
					}
				}
				//所有规则(普通和枚举)类型当普通处理
				else{
					//判断实参参数是否是空字符串,如果不是空字符串，传输实参，如果是空字符串，传输默认值
					if(Integer.valueOf(testRules) == 0 ){
						if(!"".equals(parameter) && parameter != null && !"null".equals(parameter)){
							result = parameter;
						}else{
							result = defaultValue;
						}
					}
					else if(Integer.valueOf(testRules) == 2){
						result = defaultValue;
						// For other data types, lengthOrBoundary is passed as the dictionary code.
						// The parameter is kept only if it equals some entry's id.
						Collection<DictContent> dictList = AdminUtil.queryDictList(lengthOrBoundary, null);
						Iterator<DictContent> it = dictList.iterator();
						while(it.hasNext()){
							DictContent dict = it.next();
							if(parameter.equals(dict.getId() )){
								result = parameter;
								break;
							}
						}
					}
				}
				// If two entries share a parametername, the later one overwrites the earlier.
				retmap.put(parametername,result);
			}	
		} catch (Exception e) {
			throw new ServiceException("执行数据清洗构件失败",e);
		}
		
		return retmap;
	}
	
}
