/*
 * Scores and classifies records from model definitions that arrive as nested maps and lists.
 * lineModelCalculatedetail adds up each index's weighted grade score and then applies a scale and
 * an intercept. lineModelCalculate squashes that total into the range 0 to 1, and levelMaping maps
 * a numeric score onto a level by range. makeDecision picks one leaf of a decision tree from the
 * grade positions that the indexes hit, while the three free-decision methods run script
 * conditions on the one shared engine. In every method, a grade condition that contains a bracket
 * or parenthesis is a range checked with RangeUtil, and any other condition must equal the value
 * as a string.
 */
package com.almevel.product.rfEngine.PublicComponent.BaseSystem;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.RangeUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.RfBigDecimalUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.RfJSParserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Title:<br>
 * ModelComponent<br>
 * <br>
 * 模型相关的构件<br>
 *
 */
public class ModelComponent extends LogBaseComponent {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ModelComponent.class);

	/**
	 * Hands this class's static logger to the base class through its getLogger hook.
	 */
	@Override
	protected Logger getLogger() {
		return LOGGER;
	}
	
	/**
	 * One engine is created at class load and shared by every instance and every call of the
	 * free-decision methods; ScriptEngineManager returns null here when the runtime has no
	 * JavaScript engine installed.
	 */
	private static final ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
	/**
	 * 级别映射构件
	 * @param map
	 * @return
	 */
	public Map<String, String> levelMaping(Map<String,Object> map) {
		// Picks the level of the first mapping entry whose scoreSection range contains the score,
		// so overlapping ranges resolve by list order. A missing score becomes the text null and
		// fails parsing. An empty mapingDetail, or a score outside every range, leaves flag false
		// and raises the BusinessException.
		boolean flag = false;
		int i =0;
		Map<String,String> retmap = new HashMap<>();
		String score = "";
		String level = "";
		String scoreSection = "";
		score = String.valueOf(map.get("score"));
		List<Map<String,Object>> mapingDetail = (List<Map<String,Object>>) map.get("mapingDetail");
		for(i=0;i<mapingDetail.size();i++) {
			Map<String,Object> tempmap = mapingDetail.get(i);//单条分数段级别明细
			scoreSection=String.valueOf(tempmap.get("scoreSection"));
			flag = RangeUtil.inRange(Double.valueOf(score), scoreSection);
			if(flag) {
				level =(String) tempmap.get("level");
				break;
			}
		}
		if(!flag) {
			throw new BusinessException("没有符合要求的等级");
		}
		retmap.put("level", level);
		return retmap;
	}
	
	/**
	 * 线性模型计算构件，得分转换为 1/(1+exp(score))
	 * @param map
	 * @return
	 */
	public Map<String,Object> lineModelCalculate (Map<String,Object> map){
		Map<String,Object> retmap = lineModelCalculatedetail(map);
		String score = String.valueOf(retmap.get("score"));
		// Example: a detail score of 0 gives exp 1, so the result is 1/(1+1) = 0.5; larger detail
		// scores push the result toward 0 and negative ones push it toward 1.
		String exp = String.valueOf(Math.exp(Double.parseDouble(score)));
		String expAddOne = RfBigDecimalUtil.doubleAdd("1", exp);
		retmap.put("score", RfBigDecimalUtil.doubleDivide("1", expAddOne));
		return retmap;
	}
	
	/**
	 * 线性模型计算构件（计算明细）
	 * @param map
	 * @return
	 */
	public Map<String,Object> lineModelCalculatedetail (Map<String,Object> map){
		String scaling = "";//线性模型比例系数
		String intercept = "";//线性模型截距
		String gradeFormula = "";
		String gradeScore = "";//级别基础分值
		String indexCode = "";//单个指标编码
		String indexWeight = "";//单个指标权重
		String defaultValue = "";//线性结果非正常值处理默认分值
		String modelid = "";
		String indexchinese = "";
		String gradeLevel = "";
		String gradePercent = "";
		String nounsuper = "";
		String nounname = "";
		String nounid = "";
		String nounvalue = "";
		String score = "0";
		String tempscore="0";
		List<Map<String,Object>> indexs = (List<Map<String,Object>>) map.get("indexlist");
		scaling = (String) map.get("scaling");
		intercept = (String) map.get("intercept");
		modelid = String.valueOf(map.get("modelid"));
		boolean flag = false;
		Map<String,Object> retmap = new HashMap<>();
		List<Map<String, String>> scorelist = new ArrayList<Map<String, String>>();
		int i = 0;
		int j = 0;
		// Each index adds exactly one row to scorelist, so indexorder equals the index's position
		// in indexlist. Example: two indexes with weights 0.4 and 0.6 that hit grades scoring 80
		// and 50 add 32 and 30 to score, giving 62.
		for(i=0;i<indexs.size();i++) {
			Map<String, String> retsubmap = new HashMap<>();
			Map<String,Object> tempmap = indexs.get(i);//单个指标
			indexWeight=String.valueOf(tempmap.get("indexWeight"));
			defaultValue=String.valueOf(tempmap.get("defaultValue"));
			indexCode = String.valueOf(tempmap.get("indexcode"));
			indexchinese = String.valueOf(tempmap.get("indexchinese"));
			List<Map<String,Object>> templist= JsonUtil.jsonToMapList(String.valueOf(tempmap.get("paramvalue")));//指标参数列表
			// Despite its name, indexcode holds the value being graded, since it is compared with
			// each grade's nounvalue. The empty string, the text null and a quoted null all count
			// as having no value.
			if(!StringUtil.isEmpty(indexCode)&&!"null".equals(indexCode)&&!indexCode.equals("\"null\"")) {//区分有指标值和无指标值的处理
				//标准型处理
				flag = false;
				for(j=0;j<templist.size();j++) {//单指标单等级
					Map<String,Object> tempsubmap = templist.get(j);
					gradeFormula = String.valueOf(tempsubmap.get("nounvalue"));
					gradeScore = String.valueOf(tempsubmap.get("gradeScore"));
					gradeLevel = String.valueOf(tempsubmap.get("gradeLevel"));
					gradePercent = String.valueOf(tempsubmap.get("gradePercent"));
					nounid = String.valueOf(tempsubmap.get("nounid"));
					nounname = String.valueOf(tempsubmap.get("nounname"));
					nounsuper = String.valueOf(tempsubmap.get("nounsuper"));
					nounvalue = String.valueOf(tempsubmap.get("nounvalue"));
					
					// The first matching grade wins, and its gradeScore times indexWeight is
					// added. A range condition needs a numeric indexcode, otherwise Double.valueOf
					// throws.
					if(gradeFormula.contains("(") || gradeFormula.contains(")") || gradeFormula.contains("[") || gradeFormula.contains("]")) {
						flag = RangeUtil.inRange(Double.valueOf(indexCode), gradeFormula);//等级区间判断指标是否满足区间条件
					}else {
						flag = indexCode.equals(gradeFormula);//非区间时按值相等判断
					}
					if(flag) {
						tempscore = RfBigDecimalUtil.doubleMultiply(gradeScore, indexWeight);
						score = RfBigDecimalUtil.doubleAdd(score, tempscore);
						retsubmap.put("name", indexchinese);
						retsubmap.put("code", indexCode);
						retsubmap.put("score", tempscore);
						retsubmap.put("gradelevel", gradeLevel);
						retsubmap.put("gradepercent", gradePercent);
						retsubmap.put("nounsuper", nounsuper);
						retsubmap.put("nounid", nounid);
						retsubmap.put("nounvalue", nounvalue);
						retsubmap.put("nounname", nounname);
						retsubmap.put("indexweight", indexWeight);
						retsubmap.put("gradescore", gradeScore);
						retsubmap.put("indexorder", String.valueOf(scorelist.size()));
						scorelist.add(retsubmap);
						break;
					}
				}
				// When no grade matches, defaultValue is added as is, without the weight. The row
				// keeps only nounsuper from the first grade, and with an empty grade list that
				// field becomes the text null.
				if(!flag) {
					score = RfBigDecimalUtil.doubleAdd(score, defaultValue);
					Map<String,Object> tempsubmap = templist.isEmpty() ? new HashMap<String,Object>() : templist.get(0);
					retsubmap.put("name", indexchinese);
					retsubmap.put("code", indexCode);
					retsubmap.put("score", defaultValue);
					retsubmap.put("gradelevel", "");
					retsubmap.put("gradepercent", "");
					retsubmap.put("nounsuper", String.valueOf(tempsubmap.get("nounsuper")));
					retsubmap.put("nounid", "");
					retsubmap.put("nounvalue", "");
					retsubmap.put("nounname", "");
					retsubmap.put("indexweight", indexWeight);
					retsubmap.put("gradescore", "");
					retsubmap.put("indexorder", String.valueOf(scorelist.size()));
					scorelist.add(retsubmap);
				}
			}else {//无指标值处理：取最低分值等级的信息，得分取默认分值
				// With no value, the grade with the lowest gradeScore is reported, and ties keep
				// the earliest. The score added is still the unweighted defaultValue.
				for(j=0;j<templist.size();j++) {//单指标单等级
					Map<String,Object> tempsubmap = templist.get(j);
					if(j>0) {
						String tempgradeScore = String.valueOf(tempsubmap.get("gradeScore"));
						if(Double.parseDouble(tempgradeScore)<Double.parseDouble(gradeScore)) {
							gradeFormula = String.valueOf(tempsubmap.get("nounvalue"));
							gradeScore = String.valueOf(tempsubmap.get("gradeScore"));
							gradeLevel = String.valueOf(tempsubmap.get("gradeLevel"));
							gradePercent = String.valueOf(tempsubmap.get("gradePercent"));
							nounid = String.valueOf(tempsubmap.get("nounid"));
							nounname = String.valueOf(tempsubmap.get("nounname"));
							nounsuper = String.valueOf(tempsubmap.get("nounsuper"));
							nounvalue = String.valueOf(tempsubmap.get("nounvalue"));
						}
					}else {
						gradeFormula = String.valueOf(tempsubmap.get("nounvalue"));
						gradeScore = String.valueOf(tempsubmap.get("gradeScore"));
						gradeLevel = String.valueOf(tempsubmap.get("gradeLevel"));
						gradePercent = String.valueOf(tempsubmap.get("gradePercent"));
						nounid = String.valueOf(tempsubmap.get("nounid"));
						nounname = String.valueOf(tempsubmap.get("nounname"));
						nounsuper = String.valueOf(tempsubmap.get("nounsuper"));
						nounvalue = String.valueOf(tempsubmap.get("nounvalue"));
					}
				}
				score = RfBigDecimalUtil.doubleAdd(score, defaultValue);
				retsubmap.put("name", indexchinese);
				retsubmap.put("code", "");
				retsubmap.put("score", defaultValue);
				retsubmap.put("gradelevel", gradeLevel);
				retsubmap.put("gradepercent", gradePercent);
				retsubmap.put("nounsuper", nounsuper);
				retsubmap.put("nounid", nounid);
				retsubmap.put("nounvalue", nounvalue);
				retsubmap.put("nounname", nounname);
				retsubmap.put("indexweight", indexWeight);
				retsubmap.put("gradescore", gradeScore);
				retsubmap.put("indexorder", String.valueOf(scorelist.size()));
				scorelist.add(retsubmap);
			}
		}
		// The weighted sum is scaled and shifted: with a sum of 62, scaling 0.1 and intercept -3,
		// the score is 6.2 - 3 = 3.2. scaling and intercept are cast to String, so they must be
		// supplied as text.
		score = RfBigDecimalUtil.doubleAdd(RfBigDecimalUtil.doubleMultiply(score, scaling), intercept);
		retmap.put("modelid", modelid);
		retmap.put("scorelist", scorelist);
		retmap.put("score", score);
		return retmap;
	}
	
	/**
	 * 决策树构件
	 * @param map
	 * @return
	 */
	public Map<String,Object> makeDecision(Map<String,Object> map){
		// Finds the 1-based position of the first grade that each index's indexvalue meets. It
		// then treats those positions as digits of a mixed-radix number, with the first index most
		// significant, to select one entry of decisiontree. That list must therefore hold one leaf
		// per combination of grades, ordered so that the last index varies fastest.
		int i=0;
		int j=0;
		int resultnum=0;
		int tempnum=0;
		String indexvalue = "";
		String gradeFormula = "";
		boolean flag=false;
		List<Integer> resultlist = new ArrayList<Integer>();
		Map<String,Object> retmap = new HashMap<>();
		Map<String,Object> inputmap=(Map<String,Object>) map.get("decision");
		try {
			List<Map<String,Object>> indexs = (List<Map<String,Object>>) inputmap.get("index");//决策指标列表
			List<Map<String,Object>> decision = (List<Map<String,Object>>) inputmap.get("decisiontree");
			for(i=0;i<indexs.size();i++) {
				Map<String,Object> tempmap = indexs.get(i);//单个指标
				indexvalue=String.valueOf(tempmap.get("indexvalue"));
				List<Map<String, Object>> templist = (List<Map<String, Object>>) tempmap.get("indexdetail");
				for(j=0;j<templist.size();j++) {
					Map<String,Object> tempsubmap = templist.get(j);
					gradeFormula = String.valueOf(tempsubmap.get("NOUNVALUE"));
					if(gradeFormula.contains("(") || gradeFormula.contains(")") || gradeFormula.contains("[") || gradeFormula.contains("]")) {
						flag = RangeUtil.inRange(Double.valueOf(indexvalue), gradeFormula);//等级区间判断指标是否满足区间条件
					}else {
						flag = indexvalue.equals(gradeFormula);//非区间时按值相等判断
					}
					if(flag) {
						resultlist.add(j+1);
						break;
					}
				}
			}
			// resultlist gets at most one entry per index, so equal sizes mean every index
			// matched. Otherwise the BusinessException below is raised and, like any other failure
			// here, the catch wraps it into a ServiceException.
			if(resultlist.size()==indexs.size()) {
				//按各指标命中位置计算决策树叶子节点序号
				for(i=0;i<resultlist.size();i++) {
					if(i!=resultlist.size()-1) {
						// tempnum becomes the product of the grade counts of all later indexes,
						// restarting at the first later one. Example: counts 2, 3, 2 and hits 2,
						// 1, 2 give (2-1)*6 + (1-1)*2 + 2 = 8.
						for(j=i+1;j<indexs.size();j++) {
							if(j==i+1) {
								Map<String,Object> tempmap = indexs.get(j);
								List<?> templist = (List<?>) tempmap.get("indexdetail");
								tempnum = templist.size();
							}else {
								Map<String,Object> tempmap = indexs.get(j);
								List<?> templist = (List<?>) tempmap.get("indexdetail");
								tempnum = tempnum*templist.size();
							}
						}
						resultnum=resultnum+((resultlist.get(i)-1)*tempnum);
					}else {
						resultnum=resultnum+resultlist.get(i);
					}
				}
				// Position 8 selects decision.get(7). The returned map is that list element
				// itself, so changes to it show in the input.
				retmap = decision.get(resultnum-1);
			}else {
				throw new BusinessException("解析决策树出错，没有符合条件的指标！");
			}
			return retmap;
		} catch (Exception e) {
			throw new ServiceException("执行决策树构件出错！",e);
		}
	}
	
	/**
	 * 自由决策构件
	 * @param map
	 * @return
	 */
	public Map<String,Object> freedecision(Map<String,Object> map){
		// Evaluates each decisionformula through RfJSParserUtil on the shared engine and collects,
		// in list order under result, every entry whose outcome is true. A state of "1" stops at
		// the first hit, while any other or missing state collects all, and no hit yields an empty
		// list. An outcome that is null or not a Boolean fails the cast and is rethrown as
		// ServiceException.
		String state="";
		String decisionformula="";
		List<Map<String,Object>> retlist = new ArrayList<>();
		boolean flag=false;
		Map<String,Object> retmap = new HashMap<>();
		try {
			state=String.valueOf(map.get("state"));
			List<Map<String,Object>> decisionlist = (List<Map<String, Object>>) map.get("decisionlist");
			for(int i=0;i<decisionlist.size();i++) {
				Map<String,Object> tempmap = decisionlist.get(i);
				decisionformula=String.valueOf(tempmap.get("decisionformula"));
				flag = (boolean) RfJSParserUtil.toParse(engine, decisionformula, true, false);
				if(flag) {
					retlist.add(tempmap);
					if("1".equals(state)) {
						break;
					}
				}
			}
			retmap.put("result", retlist);
			return retmap;
		} catch (Exception e) {
			throw new ServiceException("执行自由决策构件出错",e);
		}
	}
	/**
	 * 自由决策构件（新）
	 * @param map
	 * @return
	 */
	public Map<String, Object> freeDecisionNew(Map<String, Object> map) {
		// Same steps and result shape as freedecision; only the wrapping error message differs.
		String state = "";//为"1"时只取第一个命中结果
		String decisionformula = "";
		List<Map<String, Object>> retlist = new ArrayList<>();
		boolean flag = false;
		Map<String, Object> retmap = new HashMap<>();
		try {
			state = String.valueOf(map.get("state"));
			List<Map<String, Object>> decisionlist = (List<Map<String, Object>>) map.get("decisionlist");
			for (int i = 0; i < decisionlist.size(); i++) {
				Map<String, Object> tempmap = decisionlist.get(i);

				decisionformula = String.valueOf(tempmap.get("decisionformula"));
				flag = (boolean) RfJSParserUtil.toParse(engine, decisionformula, true, false);
				if (flag) {
					retlist.add(tempmap);
					if ("1".equals(state)) {
						break;
					}
				}
			}
			retmap.put("result", retlist);
			return retmap;
		} catch (Exception e) {
			throw new ServiceException("执行自由决策New构件出错", e);
		}

	}
	/**
	 * 自由决策构件（单个结果直接执行，无中间参数）
	 * @param map
	 * @return
	 */
	public Map<String,String> freedecisionsimple(Map<String,Object> map){
		// Returns the code, name, formula and result of the first entry whose formula evaluates
		// true. Each is turned to text, so a missing key becomes the string null, and if no
		// formula is true the map is empty.
		String decisionformula="";
		boolean flag=false;
		Map<String,String> retmap = new HashMap<>();
		try {
			List<Map<String,Object>> decisionlist = (List<Map<String, Object>>) map.get("decisionlist");
			for(int i=0;i<decisionlist.size();i++) {
				Map<String,Object> tempmap = decisionlist.get(i);
				decisionformula=String.valueOf(tempmap.get("decisionformula"));
				flag = (boolean) RfJSParserUtil.toParse(engine, decisionformula, true, false);
				if(flag) {
					retmap.put("decisioncode",String.valueOf(tempmap.get("decisioncode")));
					retmap.put("decisionname",String.valueOf(tempmap.get("decisionname")));
					retmap.put("decisionformula",String.valueOf(tempmap.get("decisionformula")));
					retmap.put("decisionresult",String.valueOf(tempmap.get("decisionresult")));
					break;
				}
			}
			return retmap;
		} catch (Exception e) {
			throw new ServiceException("执行自由决策构件出错",e);
		}
	}
}
