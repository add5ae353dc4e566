/*
 * Rule-engine components that each take a parameter map and return a small map under a fixed
 * output key such as "result", "resultlist", "size", "outlist", "code" or "resultmap". Most of
 * them work on lists of row maps: wrapping, projecting, joining, filtering, aggregating, or adding
 * and removing columns, often by changing the caller's row maps in place. Filtering and
 * classifying build JavaScript expressions and evaluate them on one static script engine shared by
 * every instance. Other methods read a system parameter or a generated code through AdminUtil, or
 * run operating-system commands. The methods share no state apart from the engine and logger, so
 * they can be called in any order.
 */
package com.almevel.product.rfEngine.PublicComponent.BaseSystem;

import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.product.rfEngine.rfAnalyse.util.RfBigDecimalUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.RfJSParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseComponent extends LogBaseComponent {
    /**
     * Returned by getLogger so the inherited logging code writes under this class's name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseComponent.class);

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
    /**
     * Static, so every instance and call uses this one JavaScript engine, which listselect and
     * listclassify pass to RfJSParserUtil.
     */
    private static final ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");

    /**
     * String.valueOf turns a missing "input" into the text "null" rather than null.
     */
    public Map<String,String> setVariableValue(Map<String,Object> map){
        String str = String.valueOf(map.get("input"));
        Map<String,String> retmap = new HashMap<String,String>();
        retmap.put("result",str);
    	return retmap;
    }

    /**
     * Wraps the whole parameter map, not a value from it, as the single row of a new list.
     */
    public Map<String,List<Map<String,Object>>> assembleList(Map<String,Object> map){
    	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    	list.add(map);
    	Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
    	retmap.put("resultlist", list);
    	return retmap;
    }
    
    /**
     * Projects each row of "firstlist" onto the columns of the first row of "secondlist" and
     * appends it to that same second list. For example, a template {a,b} and a first-list row
     * {a:1,c:2} add {a:1}.
     */
    public Map<String,List<Map<String,Object>>> mergeList(Map<String,List<Map<String,Object>>> map){
    	
    	List<Map<String,Object>> firstlist = map.get("firstlist");
    	List<Map<String,Object>> secondlist = map.get("secondlist");
    	// With no usable second list, the first list is returned as is, which may itself be null.
    	if (secondlist==null||secondlist.size()==0){
    		secondlist = firstlist;
    	}else{
    		Map<String,Object> standardmap = secondlist.get(0);
    		if (firstlist!=null){
    			for (int i=0;i<firstlist.size();i++){
    				Map<String,Object> tempmap = firstlist.get(i);
    				Map<String,Object> temptruemap = new HashMap<String,Object>();
    				for (Entry<String, Object> entry : standardmap.entrySet()) {
    				    String key = entry.getKey();
    				    if (tempmap.containsKey(key)){
	    				    temptruemap.put(key, tempmap.get(key));
    				    }
    				}
    				// Rows sharing no column with the template are dropped instead of being
    				// appended as empty maps.
    				if (temptruemap.size()!=0){
    					secondlist.add(temptruemap);
    				}
    			}
    		}
    	}
    	Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
    	retmap.put("resultlist", secondlist);
    	
    	return retmap;
    }
    
    /**
     * Inner-joins two row lists on one or more comma-separated key columns. Each first-list row is
     * merged with at most one second-list row, the first whose key values are all equal.
     */
    public Map<String,List<Map<String,Object>>> listMapmerge(Map<String,Object> map){
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> firstlist = (List<Map<String, Object>>) map.get("firstlist");
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> secondlist = (List<Map<String, Object>>) map.get("secondlist");
    	if (firstlist==null||firstlist.size()==0){
    		throw new BusinessException("规则解析：->执行List[Map]根据key合并构件失败，第一条集合为空！");
    	}else if (secondlist==null||secondlist.size()==0){
    		throw new BusinessException("规则解析：->执行List[Map]根据key合并构件失败，第二条集合为空！");
    	}else{
    		String key = (String) map.get("key");
    		// Splitting "id,type" gives two keys, and both must match for rows to join.
    		String[] keyArr = key.split(",");
    		
    		Map<String,Object> firstTempMap = new HashMap<String,Object>();
    		// Both lists are checked up front so that a row without a key column fails with its
    		// 1-based position before any merging starts.
    		for(int i=0 ; i<firstlist.size() ; i++){
    			firstTempMap = firstlist.get(i);
    			for (int j=0 ; j<keyArr.length ; j++){
    				if (!firstTempMap.containsKey(keyArr[j])) {
    					throw new BusinessException("规则解析：->执行List[Map]根据key合并构件失败，第一条集合的第"+(i+1)+"条数据不包含key="+keyArr[j]+"的值！");
    				}
    			}
    		}
    		
    		Map<String,Object> secondTempMap = new HashMap<String,Object>();
    		for(int i=0 ; i<secondlist.size() ; i++){
    			secondTempMap = secondlist.get(i);
    			for (int j=0 ; j<keyArr.length ; j++){
    				if (!secondTempMap.containsKey(keyArr[j])) { 
    					throw new BusinessException("规则解析：->执行List[Map]根据key合并构件失败，第二条集合的第"+(i+1)+"条数据不包含key="+keyArr[j]+"的值！");
    				}
    			}
    		}
    		
    		List<Map<String,Object>> resultlist = new ArrayList<Map<String,Object>>();
    		boolean isMergeFlag = false;
    		for(int i = 0 ; i<firstlist.size() ; i++){
    			// A new map for each first-list row, so each result row is a separate map and the
    			// source rows are left unchanged.
    			Map<String,Object> retMap = new HashMap<String,Object>();
    			firstTempMap = firstlist.get(i);
    			for(int j = 0 ; j<secondlist.size() ; j++){
    				secondTempMap = secondlist.get(j);
    				// The flag ends true only when every key compares equal, since the first
    				// mismatch sets it false and leaves the loop.
    				for(int k = 0 ; k<keyArr.length ; k++){
	    				if (!firstTempMap.get(keyArr[k]).equals(secondTempMap.get(keyArr[k]))) { 
	    					isMergeFlag = false;
	    					break;
	    				}else{
	    					isMergeFlag = true;
	    				}
    				}
    				if (isMergeFlag) {
    					retMap.putAll(firstTempMap);
    					// Second-list values are put last, so they win on any shared non-key
    					// column.
    					retMap.putAll(secondTempMap);
    					resultlist.add(retMap);
    					// Stops at the first matching partner. First-list rows with no match
    					// produce no output row.
    					break;
    				}
    			}
    		}
	    	Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
	    	retmap.put("resultlist", resultlist);
	    	return retmap;
    	}
    }
    
    public Map<String,Object> getValueFromList(Map<String,Object> map){
    	Map<String,Object> retmap = new HashMap<String,Object>();
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> inputlist = (List<Map<String,Object>>)map.get("inputlist");
    	// "num" is a zero-based index and is parsed from its string form, so "2" picks the third
    	// row.
    	int num = Integer.parseInt(String.valueOf(map.get("num")));
    	Map<String,Object> tempmap = inputlist.get(num);
    	retmap.put("result", tempmap.get(map.get("field")));
    	return retmap;
    }

    public Map<String,Integer> getListsize(Map<String,Object> map){
    	Map<String,Integer> retmap = new HashMap<String,Integer>();
    	try{
	    	@SuppressWarnings("unchecked")
			List<Map<String,Object>> inputlist = (List<Map<String,Object>>)map.get("inputlist");
	    	int size = inputlist.size();
	    	retmap.put("size", size);
    	}catch(Exception e){
    		retmap.put("size", 0);
    	}
    	return retmap;
    }

    /**
     * Builds a lookup map from two columns: the "key" column's value of each row becomes a key and
     * the "value" column's value becomes its value. A later row with the same key overwrites an
     * earlier one.
     */
    public Map<String,String> changeListtoSingle(Map<String,Object> map){
    	Map<String,String> retmap = new HashMap<String,String>();
    	try{
    		@SuppressWarnings("unchecked")
			List<Map<String,Object>> inputlist = (List<Map<String,Object>>)map.get("inputlist");
	    	String key = String.valueOf(map.get("key"));
	    	String value = String.valueOf(map.get("value"));
	    	for (int i=0;i<inputlist.size();i++){
	    		String tempkey = "";
	    		String tempvalue = "";
	    		Map<String,Object> tempmap = inputlist.get(i);
	    		for (Entry<String, Object> entry : tempmap.entrySet()) {
	    			if (entry.getKey().equals(key)){
	    				tempkey = String.valueOf(entry.getValue());
	    			}
	    			if (entry.getKey().equals(value)){
	    				tempvalue = String.valueOf(entry.getValue());
	    			}
	    		}
	    		// Rows lacking either column keep the empty defaults and are skipped.
	    		if (!"".equals(tempkey)&&!"".equals(tempvalue)){
	    			retmap.put(tempkey, tempvalue);
	    		}
	    	}
    	}catch(Exception e){
    		throw new ServiceException("list转单值构件失败！",e);
    	}
    	return retmap;
    }

    /**
     * Sets one column to the same string value on every row. The rows are the caller's own maps,
     * so the input list sees the change too.
     */
    public Map<String,List<Map<String,Object>>> listadd(Map<String,Object> map){
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("inputlist");
    	String key = String.valueOf(map.get("key"));
    	String value = String.valueOf(map.get("value"));
    	List<Map<String,Object>> newlist = new ArrayList<Map<String,Object>>();
    	Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
    	if (list!=null&&list.size()!=0){
	    	for (int i=0;i<list.size();i++){
	    		Map<String,Object> tempmap = list.get(i);
	    		tempmap.put(key, value);
	    		newlist.add(tempmap);
	    	}
    	}
    	retmap.put("resultlist", newlist);
    	return retmap;
    }
    
    /**
     * Removes the named column from every row in place; rows without it pass through unchanged.
     */
    public Map<String,List<Map<String,Object>>> listremove(Map<String,Object> map){
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("inputlist");
    	String key = String.valueOf(map.get("key"));
    	List<Map<String,Object>> newlist = new ArrayList<Map<String,Object>>();
    	Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
    	if (list!=null&&list.size()!=0){
	    	for (int i=0;i<list.size();i++){
	    		Map<String,Object> tempmap = list.get(i);
	    		tempmap.remove(key);
	    		newlist.add(tempmap);
	    	}
    	}
    	retmap.put("resultlist", newlist);
    	return retmap;
    }
    
    /**
     * Each "paramlist" entry gives a column name and value, gathered into one map. On duplicate
     * names the later entry wins, and all of these columns are then written onto every input row
     * in place.
     */
    public Map<String,List<Map<String,Object>>> listbatchadd(Map<String,Object> map){
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("inputlist");
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> templist = (List<Map<String, Object>>) map.get("paramlist");
    	Map<String,String> newmap = new HashMap<String,String>();
    	if (templist!=null&&templist.size()!=0){
    		for (int j=0;j<templist.size();j++){
    	    	Map<String,Object> parammap = templist.get(j);
    	    	String key = String.valueOf(parammap.get("key"));
    	    	String value = String.valueOf(parammap.get("value"));
    	    	newmap.put(key, value);
    		}
	    }
    	List<Map<String,Object>> newlist = new ArrayList<Map<String,Object>>();
    	Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
    	if (list!=null&&list.size()!=0){
	    	for (int i=0;i<list.size();i++){
	    		Map<String,Object> tempmap = list.get(i);
	    		tempmap.putAll(newmap);
	    		newlist.add(tempmap);
	    	}
    	}
    	retmap.put("resultlist", newlist);
    	return retmap;
    }

    public Map<String,List<Map<String,Object>>> listupdate(Map<String,Object> map){
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("inputlist");
    	// Only a column the row already has can be updated. A bad index or an unknown column
    	// raises a BusinessException, and on success the same list object is returned.
    	int num = Integer.parseInt(String.valueOf(String.valueOf(map.get("num"))));
    	String key = String.valueOf(map.get("key"));
    	String value = String.valueOf(map.get("value"));
    	if (num>=0&&num<list.size()){
	    	Map<String,Object> tempmap = list.get(num);
	    	if (tempmap.containsKey(key)){
	    		tempmap.put(key, value);
	    		list.set(num, tempmap);
	    		Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
	        	retmap.put("resultlist", list);
	        	return retmap;
	    	}else{
	    		throw new BusinessException("列表中查无此列，请检查规则图设置！");
	    	}
    	}else{
    		throw new BusinessException("记录位置超出列表长度，请检查规则图设置！");
    	}
    }
    
    /**
     * Keeps the rows whose "name" column meets a condition chosen by the "state" code. Codes 1 and
     * 6 compare quoted strings for equality and containment, and codes 2 to 5 compare literals
     * with >, >=, < and <=.
     */
    public Map<String,List<Map<String,Object>>> listselect(Map<String,Object> map){
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("inputlist");
    	String name = String.valueOf(map.get("name"));
    	String state = String.valueOf(map.get("state"));
    	String condition = String.valueOf(map.get("condition"));
    	
    	String formula = "";
    	Boolean flag = false;
    	List<Map<String,Object>> newlist = new ArrayList<Map<String,Object>>();
    	if (list!=null&&list.size()!=0){
	    	for (int i=0;i<list.size();i++){
	    		Map<String,Object> tempmap = list.get(i);
	    		if (tempmap.containsKey(name)){
	    			if ("1".equals(state)) {
	    				formula = RfJSParserUtil.quote(tempmap.get(name))+"=="+RfJSParserUtil.quote(condition);
	    			} else if ("2".equals(state)) {
	    				formula = RfJSParserUtil.literal(tempmap.get(name))+">"+RfJSParserUtil.literal(condition);
	    			} else if ("3".equals(state)) {
	    				formula = RfJSParserUtil.literal(tempmap.get(name))+">="+RfJSParserUtil.literal(condition);
	    			} else if ("4".equals(state)) {
	    				formula = RfJSParserUtil.literal(tempmap.get(name))+"<"+RfJSParserUtil.literal(condition);
	    			} else if ("5".equals(state)) {
	    				formula = RfJSParserUtil.literal(tempmap.get(name))+"<="+RfJSParserUtil.literal(condition);
	    			} else if ("6".equals(state)) {
	    				// Containment is tested with indexOf, so the row value "abc" with the
	    				// condition "b" gives 1 >= 0 and the row is kept.
	    				formula = RfJSParserUtil.quote(tempmap.get(name))+".indexOf("+RfJSParserUtil.quote(condition)+")>=0";
	    			}
	    		}else{
	    			// A row without the column gets the constant expression "false", so it is
	    			// evaluated but never kept.
	    			formula = "false";
	    		}
	    		// The engine's result is cast to Boolean, so every built expression has to
	    		// evaluate to true or false.
	    		flag = (Boolean)RfJSParserUtil.toParse(engine, formula, true, false);
	    		if (flag){
	    			newlist.add(tempmap);
	    		}
	    	}
    	}
    	Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
    	retmap.put("resultlist", newlist);
    	return retmap;
    }
    
    /**
     * Aggregates one column over the list by "state": 1 is a sum, 2 the maximum, 3 the minimum and
     * 4 the mean. An unknown code returns an empty result.
     */
    public Map<String,String> listcalculate(Map<String,Object> map){
    	@SuppressWarnings("unchecked")
		List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("inputlist");
    	String name = String.valueOf(map.get("name"));
    	String state = String.valueOf(map.get("state"));
    	String formula = "0";
    	String result = "";
    	Map<String,String> retmap = new HashMap<String,String>();
    	try{
    		if ("1".equals(state)) {
    			for (int i=0;i<list.size();i++){
    				Map<String,Object> tempmap = list.get(i);
    				// Adds with RfBigDecimalUtil starting from "0", working on decimal strings
    				// rather than on doubles directly.
    				formula = RfBigDecimalUtil.doubleAdd(formula, String.valueOf(tempmap.get(name)));
    			}
    			// An empty list leaves the result "" instead of the starting "0".
    			if (list.size()>0){
    				result = formula;
    			}
    		} else if ("2".equals(state)) {
    			for (int i=0;i<list.size();i++){
    				Map<String,Object> tempmap = list.get(i);
    				if (i==0){
    					result = String.valueOf(tempmap.get(name));
    				}else{
    					// Compares as doubles but keeps the row's original text, so with "10" and
    					// "9.5" the result is "10" exactly as written.
    					if (Double.parseDouble(String.valueOf(tempmap.get(name)))>Double.parseDouble(result)){
    						result = String.valueOf(tempmap.get(name));
    					}
    				}
    			}
    		} else if ("3".equals(state)) {
    			for (int i=0;i<list.size();i++){
    				Map<String,Object> tempmap = list.get(i);
    				if (i==0){
    					result = String.valueOf(tempmap.get(name));
    				}else{
    					if (Double.parseDouble(String.valueOf(tempmap.get(name)))<Double.parseDouble(result)){
    						result = String.valueOf(tempmap.get(name));
    					}
    				}
    			}
    		} else if ("4".equals(state)) {
    			for (int i=0;i<list.size();i++){
    				Map<String,Object> tempmap = list.get(i);
    				formula = RfBigDecimalUtil.doubleAdd(formula, String.valueOf(tempmap.get(name)));
    			}
    			// The mean divides the decimal sum by the row count, so "1", "2" and "6" give 9
    			// divided by 3.
    			result = RfBigDecimalUtil.doubleDivide(formula, String.valueOf(list.size()));
    		}
    		retmap.put("result", result);
    		return retmap;
    	}catch(Exception e){
    		// Any failure, such as a non-numeric value or a missing list, is wrapped in a
    		// ServiceException.
    		throw new ServiceException("执行List计算构件出错！",e);
    	}
    }
    
    @SuppressWarnings("unchecked")
    public Map<String,List<Map<String,Object>>> listclassify(Map<String,Object> map){
    	String name = "";
    	String formula = "";
    	List<Map<String,Object>> inputlist = (List<Map<String, Object>>) map.get("inputlist");
    	String addname = String.valueOf(map.get("addname"));
    	List<Map<String,Object>> indexlist = (List<Map<String, Object>>) map.get("indexlist");
    	Map<String,List<Map<String,Object>>> retmap = new HashMap<String,List<Map<String,Object>>>();
    	Object addnameVal;
    	boolean flag = false;
    	List<Map<String,Object>> newlist = new ArrayList<Map<String,Object>>();
    	for (int i=0;i<inputlist.size();i++){
    		Map<String,Object> tempmap = inputlist.get(i);
    		flag = false;
    		for (int j=0;j<indexlist.size();j++){
    			Map<String,Object> tempindexmap = indexlist.get(j);
    			name = String.valueOf(tempindexmap.get("name"));
    			formula = String.valueOf(tempindexmap.get("formula"));
    			// replace #field# placeholders with the row's values
    	        formula = RfJSParserUtil.replaceParam(formula, '#', tempmap);
    	        name = RfJSParserUtil.replaceParam(name, '#', tempmap);
    	        // With no formula, the substituted name is itself evaluated as an expression.
    	        // Otherwise the formula is evaluated together with the name.
    	        if ("".equals(formula)){
    	        	addnameVal = RfJSParserUtil.toParse(engine, name);
    	        }else{
    	        	addnameVal = RfJSParserUtil.toParse(engine, formula,name,null);
    	        }
		        if (addnameVal!=null){
		        	tempmap.put(addname, addnameVal);
		        	flag = true;
		        	break;
		        }
    		}
    		// Rows that no rule matched still get the column, set to "".
    		if (!flag){
    			tempmap.put(addname, "");
    		}
    		newlist.add(tempmap);
    	}
    	// The output key here is "outlist", not the "resultlist" the other list components use.
    	retmap.put("outlist", newlist);
    	return retmap;
    }
    
    public Map<String,String> getinnercode(Map<String,Object> map){
    	Map<String,String> retmap = new HashMap<String,String>();
    	// The next id is produced by AdminUtil from the given "innercode" value.
    	retmap.put("code", AdminUtil.getNextId(String.valueOf(map.get("innercode"))));
    	return retmap;
    }

    /**
     * Runs one or more commands separated by ";" one after another and reports only the exit code
     * of the last one. Earlier exit codes are overwritten and do not stop the sequence.
     */
    public Map<String,String> executecommand(Map<String,Object> map){
    	String command = null;
    	Process proc = null;
    	int exitValue = 0;
    	Map<String,String> retmap = new HashMap<String,String>();
    	try {
			command = String.valueOf(map.get("input"));
			if (StringUtils.isEmpty(command.trim())) throw new BusinessException("命令配置为空！");
			Properties prop = System.getProperties();
			// "a b;c" runs ["a","b"] and then ["c"]. Arguments are split on whitespace only, so
			// quoting is not honoured.
			String cmdarr[] = command.split(";");
			for (int i=0;i<cmdarr.length;i++){
				command = cmdarr[i];
				if (prop.getProperty("os.name").toLowerCase().startsWith("win")) {
					// On Windows each command runs through "cmd /c", so shell built-ins work
					// there.
					command = "cmd /c "+command;
				}
				// Output and error are discarded and stdin is closed straight away, so a child
				// that waits for input sees end-of-stream instead of hanging.
				proc = new ProcessBuilder(command.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD)
						.redirectError(ProcessBuilder.Redirect.DISCARD).start();
				proc.getOutputStream().close();
				exitValue = proc.waitFor();
			}
		} catch (SecurityException e) {
			throw new ServiceException("文件读写失败，请检查文件权限是否正确",e);
		} catch (IOException e) {
			throw new ServiceException("文件读写失败，请检查文件路径、名称是否正确",e);
		} catch (InterruptedException e) {
			// If the wait is interrupted, the child process is killed before the error is
			// rethrown.
			proc.destroy();
			throw new ServiceException("文件执行中断",e);
		} catch (Exception e) {
			throw new ServiceException("执行命令失败！",e);
		}
		retmap.put("result", exitValue+"");
		return retmap;
    }
    
    @SuppressWarnings("unchecked")
	public Map<String,Object> getMapValue(Map<String,Object> map) {
    	Map<String, Object> jsonStr = (Map<String, Object>)map.get("jsonStr");
    	String key = String.valueOf(map.get("key"));
    	Object str = jsonStr.get(key);
    	Map<String,Object> retmap = new HashMap<String,Object>();
    	retmap.put("result", str);
		return retmap;
	}
    
    /**
     * Returns the whole parameter map unchanged under "resultmap".
     */
    public Map<String,Map<String,Object>> setMapValue(Map<String,Object> map) {
		Map<String,Map<String,Object>> retmap = new HashMap<String,Map<String,Object>>();
		retmap.put("resultmap", map);
		return retmap;
	}
    
    public Map<String,String> getSysParamValue(Map<String,Object> map){
    	String str = String.valueOf(map.get("input"));
    	Map<String,String> retmap = new HashMap<String,String>();
    	// Looks up the system parameter named by "input" through AdminUtil.
    	retmap.put("result", AdminUtil.queryParamValue(str));
    	return retmap;
    }
}
