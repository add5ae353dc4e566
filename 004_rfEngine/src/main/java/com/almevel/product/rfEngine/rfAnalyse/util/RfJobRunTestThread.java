/*
 * Runs rule-flow tests for one tester and records their progress in the database. A caller sets
 * userid, systemcode, version and testType, plus the matching inputs (paramls and cyclecnt, or
 * inputStream), the request and RfJobRunTestService, and then calls run(). run() picks one of four
 * paths: a single run from fixed parameters, repeated runs with random parameters, one batch run
 * over generated parameters, or a run read from an uploaded Excel workbook. Each path first clears
 * the tester's earlier RF_JOBTEST rows and resets rf_jobteststatus to '0'. It ends by setting that
 * status to '1', or to '2' on failure. The single, simulated and Excel paths also store each run's
 * input and output through insJobRunInfo.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.rfEngine.rfAnalyse.model.RfParameter;
import com.almevel.product.rfEngine.rfAnalyse.service.RfJobRunTestService;

import jakarta.servlet.http.HttpServletRequest;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RfJobRunTestThread{
	private static Logger logger = LoggerFactory.getLogger(RfJobRunTestThread.class);
	/**
	 * Selects the path in run(): "single", "simulatetoTest", "flinkTest" or "exceltoTest". Any
	 * other value makes run() do nothing beyond binding the request.
	 */
	private String testType = "";
	/**
	 * Written into the status row and into every run record stored through the service.
	 */
	private int version = 0;
	private String systemcode = "";
    /**
     * Run state handed to the rule flow by the single and simulated paths. The Excel path passes
     * "modifying" instead and overwrites this field with the run's outcome, "1" or "2".
     */
    private String state;
    private String userid = "";
    private Integer cyclecnt; //模拟测试次数
    private List<RfParameter> paramls = new ArrayList<RfParameter>(); //测试参数
    private RfJobRunTestService rfjobruntestservice;
    private InputStream inputStream;
    /**
     * Counter for parameters with busitype "4". Each generated map takes the current value, and
     * the field then grows by one. It keeps counting across all iterations on one object, starting
     * at 1.0.
     */
    private Double Since = 1d;
    /**
     * Bound to RequestFilter.requestthreadLocal at the start of run().
     */
    private HttpServletRequest request;
    
    public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
	
    public RfJobRunTestService getRfjobruntestservice() {
		return rfjobruntestservice;
	}

	public void setRfjobruntestservice(RfJobRunTestService rfjobruntestservice) {
		this.rfjobruntestservice = rfjobruntestservice;
	}

	/**
	 * Runs the rule flow once, with paramls turned into a code-to-value map. If the rule flow
	 * itself fails, the run is recorded with state "2" and an empty output map. A failure anywhere
	 * else sets the status to "2" and surfaces as a BusinessException. The state argument is what
	 * the rule flow receives; the same local is then reused to hold the outcome.
	 */
	public void dealSingle(List<RfParameter> paramls,int modelid,String systemcode,String state,String userid, String checkflag) throws BusinessException, Exception
    {
    	Map<String, Object> returnmap = new HashMap<String, Object>();
        try
        {
            Map<String, Object> parammap = ListToMap(paramls);
            deleteTest(userid); //删除原有信息 重新测试
            //记录当前状态信息   0  开始
            updateJobRunState();
            //记录开始时间
           	String starttime = getNowDateTime();
            try{
            	returnmap = RuleFlowAnalyticIF.startAutoRuleflow(parammap,systemcode,state);
                state = "1";
            }
            catch(Exception ex){
            	state = "2";
                System.out.println("--------error-----------");
            	ex.printStackTrace();
            }
           	//插入测试输入输出
           	insJobRunInfo(starttime,state,returnmap);
            //记录当前状态信息   1  结束
            updateJobRunState1("1");
        }catch(Exception ex) {
        	updateJobRunState1("2");
        	ex.printStackTrace();
        	throw new BusinessException("测试失败");
        }
    }
	
    /**
     * 描述：模拟多次测试
     */  
    public void dealSimulate(List<RfParameter> paramls,int modelid,String systemcode,String state,String userid ,String checkflag, int cyclecnt) throws BusinessException, SQLException
    {
        // simulateListDeal must run first, because it sets each parameter's difference, noun list
        // and enum array, which simulateListToMap draws from. Each of the cyclecnt iterations
        // draws a fresh random map, runs it and records it. A failed iteration is stored with
        // runstate "2" and the loop goes on. A cyclecnt of zero or less records no runs but still
        // ends with status "1".
        try
        {
        	List<RfParameter> paramlist = simulateListDeal(paramls);
            deleteTest(userid); //删除原有信息 重新测试
            //记录当前状态信息   0  开始
            updateJobRunState();
            //循环测试次数
            for(int i=0;i<cyclecnt;i++){
                //记录开始时间
               	String starttime = getNowDateTime();
               	//模拟测试
               	Map<String, Object> map = simulateListToMap(paramlist);
               	Map<String, Object> returnmap = new HashMap<String, Object>();
               	String runstate = "1";
                try{
                	//模拟调用
                	returnmap = RuleFlowAnalyticIF.startAutoRuleflow(map,systemcode,state);
                }
                catch(Exception ex){
                	System.out.println("--------error-----------");
                	runstate = "2";
                }
               	//插入测试输入输出
               	insJobRunInfo(starttime,runstate,returnmap);
            }
            //记录当前状态信息   1  结束
            updateJobRunState1("1");
        }catch(Exception ex) {
        	updateJobRunState1("2");
        	ex.printStackTrace();
        	throw new BusinessException("测试失败");
        }
    }

    /**
     * flink测试：批量生成模拟参数后批量运行规则
     */
    private void dealFlink(List<RfParameter> paramls, int modelid, String systemcode, String state, String userid, String checkflag, int cyclecnt) throws BusinessException, SQLException {
        // Unlike dealSimulate, all cyclecnt parameter maps are generated up front and handed to
        // batchRunRule in one call. The results are only logged, and no per-run rows are inserted
        // here.
        try {
            List<RfParameter> paramlist = simulateListDeal(paramls);
            deleteTest(userid); //删除原有信息 重新测试
            //记录当前状态信息   0  开始
            updateJobRunState();
            //循环测试次数
            //模拟测试
            List<Map<String, Object>> paramMaps = new ArrayList<>();
            for (int i = 0; i < cyclecnt; i++) {
                Map<String, Object> map = simulateListToMap(paramlist);
                paramMaps.add(map);
            }

            int paramSize = paramMaps.size();
            logger.debug("待处理数据量：" + paramSize);
            logger.debug("前10条数据如下：");
            for (int i = 0; i < 10 && i < paramSize; i++) {
                logger.debug(JsonUtil.toJSONString(paramMaps.get(i)));
            }
            // The tail is logged only from 20 items up, so the first ten and the last ten never
            // overlap. With 11 to 19 items, only the first ten appear.
            if (paramSize >= 20) {
                logger.debug("最后10条数据如下：");
                for (int i = paramSize - 10; i < paramSize; i++) {
                    logger.debug(JsonUtil.toJSONString(paramMaps.get(i)));
                }
            }
            //模拟调用
            List<String> resultMaps = getRfjobruntestservice().getRfBatchAnalyze().batchRunRule(paramMaps, systemcode);
            int resultSize = resultMaps.size();
            logger.debug("处理结果数据量：" + resultSize + "，前10条结果如下：");
            for (int i = 0; i < 10 && i < resultSize; i++) {
                logger.debug(resultMaps.get(i));
            }
            if (resultSize >= 20) {
                logger.debug("最后10条结果如下：");
                for (int i = resultSize - 10; i < resultSize; i++) {
                    logger.debug(resultMaps.get(i));
                }
            }
            //记录当前状态信息   1  结束
            updateJobRunState1("1");
        } catch (Exception ex) {
            updateJobRunState1("2");
            ex.printStackTrace();
            throw new BusinessException("测试失败");
        }

    }

    /**
     * 读取Excel中的测试参数并运行：第一个sheet为普通参数，其余sheet为循环组参数
     */
    public void dealExcelRunTest(InputStream inputStream) throws BusinessException, SQLException
    {
    	// Unlike the other paths, failures here are not rethrown; they are printed and the status
    	// is set to "2". Parameters come from the workbook, and the rule flow always receives the
    	// run state "modifying".
    	Map<String, Object> returnmap = new HashMap<String, Object>();
        Workbook wk = null; //工作簿对象    
        try{
	        InputStream in = null;
	        in = inputStream;
	        // Parsed as the binary .xls format only.
	        wk = new HSSFWorkbook(in);//新建工作簿对象
	        int sheetNum = wk.getNumberOfSheets();
	        Sheet sh = wk.getSheetAt(0);
        	deleteTest(userid); //删除原有信息 重新测试
            //记录当前状态信息   0  开始
            updateJobRunState();
            Map<String, Object> parammapList = null;
            Map<String, Object> parammap = new HashMap<String, Object>();
            
	        // Extra sheets are read when there is more than one sheet, or when the only sheet is
	        // not named "Sheet1". In that second case the loop finds nothing, and parammapList
	        // stays an empty, non-null map, which still allows a run when the first sheet has no
	        // value rows.
	        if(sheetNum > 1 || !"Sheet1".equals(sh.getSheetName().trim())){
	        	parammapList = new HashMap<String, Object>();
	        	for(int i = 1; i < sheetNum; i++) {
	        		Sheet curSheet = wk.getSheetAt(i);
	        		Row firstRow = curSheet.getRow(0);
	        		// A sheet name of the form "label(code)" yields the text after the last "("
	        		// with the final character dropped. For example, "Orders(orderList)" gives
	        		// orderList.
	        		String paramname = 
	        				curSheet.getSheetName().substring(curSheet.getSheetName().lastIndexOf("(") + 1, curSheet.getSheetName().length() - 1);
	        		List<Map<String,String>> listmap = new ArrayList<Map<String,String>>();
	        		// Row 0 of a group sheet holds the field codes, and every later row becomes
	        		// one map of code to trimmed cell text. Missing rows are skipped. A sheet
	        		// whose name yields an empty code, or that has no rows, is left out.
	        		for(int j = 1;j <= curSheet.getLastRowNum();j++){
	        			Row otherRow = curSheet.getRow(j);
	        			if(otherRow == null){
	        				continue;
	        			}
	        			Map<String,String> map = new HashMap<String,String>();   	
	        			for(int k=0;k < firstRow.getLastCellNum();k++){
	        				String paramlistcode = RfPoiUtil.getCellValue(firstRow.getCell(k)).trim();
	        				map.put(paramlistcode, RfPoiUtil.getCellValue(otherRow.getCell(k)).trim());
	        			}
	        			if(map!=null&&map.size()>0){
	        				listmap.add(map);
	        			}
	        		}
	        		if(StringUtils.isNotEmpty(paramname) && listmap.size() > 0) {
	        			parammapList.put(paramname, listmap);
	        		}
	        	}
	        }
	        
	        // getLastRowNum is zero-based, so a rowCount above zero means a header row plus at
	        // least one value row.
	        int rowCount = sh.getLastRowNum();
	        if(rowCount>0){
	        	Row firstRow = sh.getRow(0);
	        	Row secondRow = sh.getRow(1);
	            // First-sheet header cells use the same "label(code)" form. Each code maps to the
	            // untrimmed cell in row 1 below it, and reading stops at the first empty header
	            // cell.
	            for(int j=0;j<firstRow.getLastCellNum();j++){  
	            	String Cestr = RfPoiUtil.getCellValue(firstRow.getCell(j)).trim();
	            	if(StringUtils.isEmpty(Cestr)){
	            		break;
	            	}
	            	String paramcode = Cestr.substring(Cestr.lastIndexOf("(") + 1, Cestr.length() - 1);
	    			parammap.put(paramcode,RfPoiUtil.getCellValue(secondRow.getCell(j)));
	            } 
	            if(parammapList != null) {
	            	// Group entries are added last, so a group name equal to a first-sheet code
	            	// replaces that code's value.
	            	parammap.putAll(parammapList);
	            }
	            //记录开始时间
               	 String starttime = getNowDateTime();
                 try{
                	//调用
                	returnmap = RuleFlowAnalyticIF.startAutoRuleflow(parammap, systemcode, "modifying");
                	state = "1";
                }
                catch(Exception ex){
                	state = "2";
                	System.out.println("--------error-----------");
                }
               	//插入测试输入输出
               	insJobRunInfo(starttime,state,returnmap);
               	//记录当前状态信息   1  结束
                updateJobRunState1("1");
	        }else {
	        	// With rowCount zero, a run happens only if group sheets were read. In every other
	        	// case the status becomes "2" and no run is recorded.
	        	if(rowCount == 0 && parammapList != null) {
	        		parammap.putAll(parammapList);
	        		//记录开始时间
	               	 String starttime = getNowDateTime();
	                 try{
	                	//调用
	                	 returnmap = RuleFlowAnalyticIF.startAutoRuleflow(parammap,systemcode,"modifying");
	                	state = "1";
	                }
	                catch(Exception ex){
	                	state = "2";
	                	System.out.println("--------error-----------");
	                }
	               	//插入测试输入输出
	               	insJobRunInfo(starttime,state,returnmap);
	               	//记录当前状态信息   1  结束
	                updateJobRunState1("1");
	        	}else {
	        		updateJobRunState1("2");
	        	}
	        }
        }catch(Exception ex) {
        	updateJobRunState1("2");
        	ex.printStackTrace();
        }
    }

    /**
     * 转义单引号，用于拼接SQL字符串常量
     */
    private static String escapeSql(String value){
    	// Doubles every single quote so the value fits inside a quoted SQL literal; for example,
    	// a'b becomes a''b. Null stays null, and concatenation then writes it as the text null.
    	return value == null ? null : value.replace("'", "''");
    }
	
    /**
     * 描述：删除测试数据
     */  
    public int deleteTest(String userid){
    	// Returns the affected row count from DBExecutor.doModify. It uses the argument, while the
    	// status methods use the userid field.
    	return DBExecutor.doModify("delete from RF_JOBTEST where tester='"+escapeSql(userid)+"'");
    }
    
    /**
     * 描述：重置测试状态为0（开始）
     */ 
    public void updateJobRunState(){
    	// The delete followed by the insert replaces any earlier status row for this tester with
    	// one reset to '0', carrying the current systemcode and version.
    	DBExecutor.doModify(" delete from rf_jobteststatus where tester='"+escapeSql(userid)+"'");
    	DBExecutor.doModify(" insert into rf_jobteststatus (tester,systemcode,version,state) values('"+escapeSql(userid)+"','"+escapeSql(systemcode)+"','"+version+"','0') ");
    }
    
    /**
     * 描述：修改测试状态
     */ 
    public void updateJobRunState1(String state) throws SQLException{
    	// Changes only the state column of the row that updateJobRunState created, so
    	// updateJobRunState must run first or no row matches.
    	DBExecutor.doModify("update rf_jobteststatus set state='"+escapeSql(state)+"' where tester='"+escapeSql(userid)+"'");
    }
    
    /**
     * 描述：将ParamerList转为Map
     */
    public Map<String, Object> ListToMap(List<RfParameter> paramls) throws BusinessException {
    	// Later parameters with the same code overwrite earlier ones.
    	Map<String, Object> map = new HashMap<String, Object>();
    	for(RfParameter rfp :paramls){
    		map.put(rfp.getParamcode(), rfp.getDatavalue());
    	}
    	return map;
    }
    
    /** 
	 * 计算 day1 到 day2 相差的天数
	 */                 
	public Double daydiff(String day1, String day2) throws Exception {  
		SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd");
        // The millisecond difference is divided as a long, so partial days are dropped. A day1
        // three days before day2 gives 3.0, and a day1 after day2 gives a negative value.
        return Double.valueOf(
        		(sdf.parse(day2).getTime()  
                        - sdf.parse(day1).getTime())/24/60/60/1000);
	}  
	
	/** 
	 * 在day1的基础上增加day天
	 */                 
	public String addDay(String day1, int day) throws Exception {  
		SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd");
		// The 24L keeps the product in long arithmetic, so large day counts do not overflow int.
		Date date=new Date(sdf.parse(day1).getTime() + day * 24L * 60 * 60 * 1000);

        return sdf.format(date);
	}  
	
	/**
     * 获取当前时间(精确到毫秒)
     */
   private  String getNowDateTime(){
		// Millisecond precision, with a colon before the milliseconds. This string is the start
		// time stored with each run.
		SimpleDateFormat  df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		return df.format(new Date());
	}
   
    /**
     * 描述：根据参数配置随机生成一组模拟参数
     */
    public Map<String, Object> simulateListToMap(List<RfParameter> paramls) throws Exception {
    	// Builds one random map from parameters prepared by simulateListDeal. Integer parameters
    	// take datavalue plus 0 to difference minus 1, so a range of 5 to 8 yields 5, 6 or 7. A
    	// difference of zero or less always yields datavalue.
    	Map<String, Object> map = new HashMap<String, Object>();
    	Integer rdint = 0;
    	Double rdble = 0.0;
    	Random rd = new Random();
    	for(RfParameter rfp :paramls){
    		// The difference is truncated to int, and zero or less becomes 1, so nextInt always
    		// gets a positive bound.
    		rdint = (int)rfp.getDifference();
    		//差异小于零的情况
    		if(rdint<=0){
    			rdint = 1;
    		}
    		if("1".equals(rfp.getDatatype())){
    			//字符串
    			if("1".equals(rfp.getBusitype())){
    				//名词
    				if(rdint>1){
    					// Picks an index from 0 to rdint minus 1, where rdint equals the noun
    					// count set by simulateListDeal. For example, 4 nouns give indexes 0 to 3.
    					map.put(rfp.getParamcode(), rfp.getNounls().get(rd.nextInt(rdint)));
    				}
    				else if(rdint==1 && !rfp.getNounls().isEmpty()){
    					map.put(rfp.getParamcode(), rfp.getNounls().get(0));
    				}
    				else{
    					map.put(rfp.getParamcode(), "");
    				}
    			}else if("2".equals(rfp.getBusitype())){
    				//日期
    				if(rdint>0){
    					// Adds 0 to rdint days inclusive, so start and end dates five days apart
    					// give offsets of 0 to 5. A same-day range gives rdint 1, so the offset is
    					// 0 or 1.
    					map.put(rfp.getParamcode(), addDay(rfp.getDatavalue(),rd.nextInt(rdint+1)));
    				}else{
    					map.put(rfp.getParamcode(), rfp.getDatavalue());
    				}
    			}else if("3".equals(rfp.getBusitype())){
    				//枚举
    				if(rdint>0){
    					map.put(rfp.getParamcode(), rfp.getArray()[rd.nextInt(rdint)]);
    				}else{
    					map.put(rfp.getParamcode(), rfp.getDatavalue());
    				}
    			}else if("4".equals(rfp.getBusitype())){
    				//自增Since序号 
    					map.put(rfp.getParamcode(), Since++);
    			}
    		}else if("2".equals(rfp.getDatatype())){
    			//浮点型
    			rdble = Double.valueOf(rfp.getDatavalue())+rd.nextDouble()*rfp.getDifference();
    			// The float is datavalue plus up to difference. For example, a range of 10 to 20
    			// draws from 10 upward, then the result is rounded half-up to six decimals and
    			// stored as text.
    			BigDecimal bg = new BigDecimal(rdble);
    			rdble = bg.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    			map.put(rfp.getParamcode(), String.valueOf(rdble));
    		}else if("3".equals(rfp.getDatatype())){
    			//整型
    			map.put(rfp.getParamcode(), String.valueOf(Integer.valueOf(rfp.getDatavalue())+rd.nextInt(rdint)));
    		}
    		//循环组
    		else if("4".equals(rfp.getDatatype())){
    			//循环组参数信息
    			/**
    			 * 1.取"@__@"分割的第一个值作为循环组的记录行数listsize，第二个值为各字段的生成规则
    			 * 2.按style为每一行的各字段取值，结果保存在truevalue中
    			 *   1：从逗号分隔的枚举值中随机取一个
    			 *   3：在"~"分隔的范围内随机取浮点数
    			 *   2：在初始值基础上按行号递增
    			 * 3.每一行存入newlist集合
    			 */
    			String templist = rfp.getDatavalue();
                // datavalue holds a row count and a JSON list of field rules, separated by "@__@".
                // For example, 3@__@ followed by the rules produces three rows.
                int listsize = Integer.parseInt(templist.split("@__@")[0]);
    			List<Map<String,String>> templistparam = JsonUtil.jsonToMapList(templist.split("@__@")[1]);
    			List<Map<String,String>> newlist = new ArrayList<Map<String,String>>();
    			for(int i=0;i<listsize;i++){
    				Map<String,String> tempmap = new HashMap<String,String>();
    				for(int j=0;j<templistparam.size();j++){
    					Map<String,String> tempparammap = new HashMap<String,String>();
    					tempparammap = templistparam.get(j);
    					// A missing key becomes the text null through String.valueOf.
    					String key = String.valueOf(tempparammap.get("name"));
                        String style = String.valueOf(tempparammap.get("style"));
                        String value = String.valueOf(tempparammap.get("value"));
                        String truevalue = "";
    					if("1".equals(style)){
    						// Style 1 picks one of the comma-separated values at random.
    						truevalue = value.split(",")[rd.nextInt(value.split(",").length)];
    					}else if("3".equals(style)){
    						// Style 3 reads value as "low~high" and draws a float from low toward
    						// high, rounded to six decimals as in the float case.
    						Double a = Double.valueOf(value.split("~")[1])-Double.valueOf(value.split("~")[0]);
    						rdble = Double.valueOf(value.split("~")[0])+rd.nextDouble()*a;
    						BigDecimal bg = new BigDecimal(rdble);
    		    			rdble = bg.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    						truevalue = rdble+"";
    					}else if("2".equals(style)){
    						// Style 2 adds the row index, so a value of 100 gives 100.0, 101.0 and
    						// 102.0 for three rows. Any other style leaves the field empty.
    						truevalue = String.valueOf(Double.parseDouble(value)+i);
    					}
                        tempmap.put(key, truevalue);
    				}
    				newlist.add(tempmap);
    			}
    			// Stored as the list's toString text, for example [{a=1}, {a=2}], not as JSON.
    			map.put(rfp.getParamcode(), newlist.toString());
    		}
    	}
    	return map;
    }
    
    /**
     * 描述：得到模拟参数的两两差值
     */
   public List<RfParameter> simulateListDeal(List<RfParameter> paramls) throws Exception {
   		// Prepares the parameters in place for simulateListToMap and returns the same list. For
   		// strings, difference becomes the noun count, the days between datavalue and datavalue1,
   		// or the enum count. For floats and integers it becomes datavalue1 minus datavalue. Nouns
   		// are appended to each parameter's existing list, so a second call on the same objects
   		// adds them again.
   		for(RfParameter rfp :paramls){
    		if("1".equals(rfp.getDatatype())){
    			//字符串
    			if("1".equals(rfp.getBusitype())){
    				//名词
    				List<Map<String, Object>> ls = DBExecutor.doQueryMapList("select nounvalue from sys_noun where nounsuper like '"+escapeSql(rfp.getDatavalue())+"%'");
    		        // The nouns are those whose nounsuper starts with datavalue, read under the
    		        // upper-case key NOUNVALUE.
    		        for (Map<String, Object> map : ls) {
    		        	rfp.getNounls().add((String)map.get("NOUNVALUE"));
    		        }
    		        rfp.setDifference(Double.valueOf(ls.size()));
    			}else if("2".equals(rfp.getBusitype())){
    				//日期
    				rfp.setDifference(daydiff(rfp.getDatavalue(),rfp.getDatavalue1()));
    			}else if("3".equals(rfp.getBusitype())){
    				//枚举
    				rfp.setArray(rfp.getDatavalue().split(","));
    				rfp.setDifference(Double.valueOf(rfp.getArray().length));
    			}
    		}else if("2".equals(rfp.getDatatype())){
    			//浮点型
    			rfp.setDifference(Double.valueOf(rfp.getDatavalue1())-Double.valueOf(rfp.getDatavalue()));
    		}else if("3".equals(rfp.getDatatype())){
    			//整型
    			rfp.setDifference(Double.valueOf(rfp.getDatavalue1())-Double.valueOf(rfp.getDatavalue()));
    		}
    	}
   		return paramls;
   }
   
    /**
     * 插入单次运行输入输出
     */  
    public void insJobRunInfo(String starttime,String state,Map<String, Object> returnmap){
		// Passes this object's userid, systemcode and version to the service, so
		// rfjobruntestservice must be set before any run.
		rfjobruntestservice.insertJobRunInfo(starttime, state, returnmap, userid, systemcode, version);
    }
    public void setVersion(int version) {
		this.version = version;
	}

	public void run(){
		// Bound before any path runs, so the request is reachable through
		// RequestFilter.requestthreadLocal by everything called on this thread.
		RequestFilter.requestthreadLocal.set(request);
		try{
		    // Exceptions from any path, including BusinessException, end up in the catch below and
		    // are only printed.
		    if("single".equals(testType)){
                dealSingle(paramls, version, systemcode, state, userid,"");
            }
            else if("simulatetoTest".equals(testType)){
                dealSimulate(paramls, version, systemcode, state, userid,"",cyclecnt);
            }
            else if("flinkTest".equals(testType)){
                dealFlink(paramls, version, systemcode, state, userid,"",cyclecnt);
            }
            else if("exceltoTest".equals(testType)){
		        dealExcelRunTest(inputStream);
            }

		}catch(Exception ex){
			System.out.println("---------------error-----------------");
			ex.printStackTrace();
		}
	}

    public void setTestType(String testType) {
        this.testType = testType;
    }

	public void setSystemcode(String systemcode) {
		this.systemcode = systemcode;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setParamls(List<RfParameter> paramls) {
		this.paramls = paramls;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCyclecnt(Integer cyclecnt) {
		this.cyclecnt = cyclecnt;
	}
}
