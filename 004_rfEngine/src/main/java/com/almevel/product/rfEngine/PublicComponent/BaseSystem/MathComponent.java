/*
 * Offers numeric helpers for rule evaluation: running a formula through a BeanShell interpreter,
 * formatting a number with rounding and grouping options, and taking the max, min or average of a
 * list. Each helper reads its inputs from a map and returns its answer under "result". Most
 * failures become a ServiceException. calculateSimpleFormula instead logs the failure and returns
 * an empty map.
 */
package com.almevel.product.rfEngine.PublicComponent.BaseSystem;

import bsh.EvalError;
import bsh.Interpreter;

import com.almevel.common.exception.ServiceException;
import com.almevel.product.rfEngine.rfAnalyse.util.RfBigDecimalUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.RfLogUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础数学计算构件
 */
public class MathComponent extends LogBaseComponent {

private static final Logger LOGGER = LoggerFactory.getLogger(MathComponent.class);
	
	@Override
	protected Logger getLogger() {
		return LOGGER;
	}
	
	
	
	/**
	 * 执行简单公式
	 * @param map
	 * @return
	 */
 	public Map<String,String> calculateSimpleFormula(Map<String,Object> map){
		// Logs any failure and returns an empty map, so callers see no "result" key instead of an
		// exception.
		Map<String, String> retmap = null;
		try {
		     retmap = calculateSimpleFormulaExp(map);
		} catch (Exception e) {
			RfLogUtil.error(null, null, null, e.getMessage(), e);
			retmap = new HashMap<String,String>();
		}
		return retmap;
	}
	
	
	
	/**
	 * 执行简单数学公式
	 * @return
	 */
 	public Map<String,String> calculateSimpleFormulaExp(Map<String,Object> map){
		String formula = "";
		String result = "";
		Interpreter bsh1 = new Interpreter();
		// The all-# pattern has no grouping and allows up to 18 fraction digits, so a double like
		// 1.0E10 prints as "10000000000".
		DecimalFormat df4 = new DecimalFormat("#######################.##################");
		formula = String.valueOf(map.get("formula"));
		Map<String,String> retmap = new HashMap<String,String>();
		try { 
			// The formula is run as BeanShell source with Java arithmetic rules, so "7/2" yields
			// 3. Only EvalError is converted to a ServiceException.
			Object obj = bsh1.eval(formula);
			//判断计算的结果是否是数字，如果是，则格式化下，防止科学计数法展示
			if(obj instanceof Number){
				result = df4.format(obj);
			}else{
				result = obj.toString();
			}
			
		} catch (EvalError e) {
			throw new ServiceException("规则解析：->执行公式：["+formula+"]失败！", e);
		}
		retmap.put("result",result);
		return retmap;
	}
	
	/**
	 * 格式化数据
	 * @return
	 */
	public Map<String,String> formatteddata(Map<String,Object> map){
		String inputnum = "";
		String groupused = "";
		String formatnum = "";
		String state = "";
		String result = "";
		int formatstate = 0;
		double num = 0;
		double tempnum = 0;
		DecimalFormat formater = new DecimalFormat();
		DecimalFormat formater1 = new DecimalFormat();
		Interpreter bsh1 = new Interpreter();
		Map<String,String> retmap = new HashMap<String,String>();
		try {
			inputnum = String.valueOf(map.get("inputnum"));//输入数据
			num = Double.parseDouble(inputnum);
			groupused=String.valueOf(map.get("groupingused")); //千分撇
			formatnum=String.valueOf(map.get("formatnum"));//保留小数位 ,负数取整
			state=String.valueOf(map.get("state")); //进位方式
			formatstate = Integer.parseInt(formatnum);//格式符
			//取整
			if(formatstate<0){
				//按取整位数缩放
				 tempnum = Double.parseDouble(String.valueOf(bsh1.eval(num+"*Math.pow(10,"+formatstate+")")));
				if("1".equals(state)){//1向上
					// CEILING and FLOOR go toward positive and negative infinity, so "up" on a
					// negative number moves toward zero. Any other state keeps DecimalFormat's
					// default half-even rounding.
					formater.setRoundingMode(RoundingMode.CEILING);
				}else if("2".equals(state)){ //2向下
					formater.setRoundingMode(RoundingMode.FLOOR);
				}
				formater.setMaximumFractionDigits(0);//最大0位小数
				// Grouping must be off here because the formatted text is parsed back with
				// Double.parseDouble.
				formater.setGroupingUsed(false); //取整不分千分 
				tempnum = Double.parseDouble(formater.format(tempnum));
				tempnum = Double.parseDouble(String.valueOf(bsh1.eval(tempnum+"/Math.pow(10,"+formatstate+")")));
				//千分撇
				if("1".equals(groupused)){
					formater1.setGroupingUsed(true);
				}else{
					formater1.setGroupingUsed(false);
				}
				// Zero fraction digits also round away any floating-point residue left by the
				// division.
				formater1.setMaximumFractionDigits(0);//最大0位小数
				result = formater1.format(tempnum);
			}else{
				//千分撇
				if("1".equals(groupused)){
					formater.setGroupingUsed(true);
				}else{
					formater.setGroupingUsed(false);
				}
				//进位方式
				if("1".equals(state)){ //1向上
					formater.setRoundingMode(RoundingMode.CEILING);
				}else if("2".equals(state)){ //2向下
					formater.setRoundingMode(RoundingMode.FLOOR);
				}
				// Fixed fraction width: 1234.5 with formatnum 2 and grouping gives "1,234.50".
				// State 1 turns 1.231 into "1.24".
				formater.setMaximumFractionDigits(Integer.parseInt(formatnum));//最大formatstate位小数
				formater.setMinimumFractionDigits(Integer.parseInt(formatnum)); //最小formatstate位小数
				result = formater.format(num); 
			}
		} catch (Exception e) {
			throw new ServiceException("执行格式化数据构件失败",e);
		}
		retmap.put("result",result);
		return retmap;
	}
	
	/**
	 * 数组数据处理
	 * @param map
	 * @return
	 */
	public Map<String,String> processingdata (Map<String,Object> map){
		String state = "";
		String result = "";
		Map<String,String> retmap = new HashMap<String,String>();
		List<Object> templist = new ArrayList<Object>();
		try {
			//处理的方式
			state = String.valueOf(map.get("state"));
			
			// Each entry's "data" is stringified, so a missing value becomes the text "null". That
			// text fails parsing once it is compared.
			List<Map<String, Object>> numlist = (List<Map<String, Object>>)map.get("inputlist");
			for(int i=0; i<numlist.size(); i++){
				Map<String,Object> temp = numlist.get(i);
				String tempstr=String.valueOf(temp.get("data"));
				templist.add(tempstr);
			}
			// The first element seeds the result, and a later one replaces it only when strictly
			// greater. The original text is returned, so a tie keeps the earlier form, and
			// "3","10","7.5" gives "10". An empty list leaves "".
			if("0".equals(state)){//最大值
				for(int i = 0;i < templist.size();i++){
					if(i == 0){
						result = String.valueOf(templist.get(i));
					}else{
						if(Double.parseDouble(String.valueOf(templist.get(i))) - Double.parseDouble(result)>0){
							 result =  String.valueOf(templist.get(i));
						}
					}
				}
			}else if("1".equals(state)){//最小值
				for(int i = 0;i < templist.size();i++){
					if(i == 0){
						result = String.valueOf(templist.get(i));
					}else{
						if(Double.parseDouble(String.valueOf(templist.get(i))) - Double.parseDouble(result)<0){
							result =  String.valueOf(templist.get(i));
						}
					}
				}
			}else if("2".equals(state)){//算平均
				// The sum is accumulated as a string and divided by the element count. An unknown
				// state leaves the result as "".
				String formula = "0";
				for(int i = 0;i < templist.size();i++){
						formula = RfBigDecimalUtil.doubleAdd(formula,String.valueOf(templist.get(i)));
				}
				result = RfBigDecimalUtil.doubleDivide(formula,String.valueOf(templist.size()));
			}
		} catch (Exception e) {
			throw new ServiceException("执行格式化数组构件出错", e);
		}
		retmap.put("result",result);
		return retmap;
	}
}
