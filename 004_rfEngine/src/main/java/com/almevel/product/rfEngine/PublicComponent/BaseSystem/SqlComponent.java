/*
 * Runs rule-engine SQL requests, each taking its inputs from a parameter map and returning its
 * result in a new map. The single-query and list-query methods come in two forms: the "Exp" form
 * throws on a failure or an empty result, and the plain form logs the error and returns an empty
 * result. insertList and insertByExcel build one INSERT string per row, quoting values through
 * escapeLiteral. They queue the strings on a MyBatis batch session with auto-commit off, and
 * commit in chunks sized by getCursors. getExecContent gives the inherited logging a short text
 * for each call.
 */
package com.almevel.product.rfEngine.PublicComponent.BaseSystem;

import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.RfLogUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.RfPoiUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlComponent extends LogBaseComponent {

	private static final Logger LOGGER = LoggerFactory.getLogger(SqlComponent.class);
	@Override
	protected Logger getLogger() {
		return LOGGER;
	}
	/**
	 * Prefix for the BusinessException messages raised when a strict query returns nothing.
	 */
	private final String errormsg="规则解析-数据库构件";

	public Map<String,Object> queryForObjectExp(Map<String, Object> map){
		String sql = "";
		Map<String,Object> retmap = new HashMap<String, Object>();
		try{
			sql=(String)map.get("sql");
			retmap = DBExecutor.doQueryMap(sql);
		}catch(Exception e){
			// Reports the cause's message when there is one, because it usually holds the driver's
			// own error text.
			throw new ServiceException("规则解析：->执行SQL：["+sql+"]失败！原始错误："+(e.getCause()!=null?e.getCause().getMessage():e.getMessage()),e);
		}
		// A null result means no row matched; the strict form makes that an error rather than
		// returning null.
		if(retmap==null){
			throw new BusinessException(errormsg+"，查询无结果,执行SQL：["+sql+"]");
		}
		return retmap;
	}
	
	/**
	 * Lenient form: a failed query is logged and an empty map is returned, so callers always get a
	 * non-null map.
	 */
	public Map<String,Object> queryForObject(Map<String, Object> map){
		String sql = "";
		Map<String,Object> retmap = new HashMap<String, Object>();
		try{
			sql=(String)map.get("sql");
			retmap = DBExecutor.doQueryMap(sql);
		}catch(Exception e){
			 RfLogUtil.error(null,null,null,"规则解析：->执行SQL：["+sql+"]失败！", e);
			 // retmap is still the empty map created above, because the query threw before it
			 // could be assigned.
			 return retmap;
		}
		if(retmap==null){
			return new HashMap<String,Object>();
		}
		return retmap;
	}

	/**
	 * 数据库查询操作，返回结果集序列
	 * @param map
	 * @return
	 */
	public Map<String,Object> queryForListExp(Map<String, Object> map){
		String sql = "";
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> datalist = new ArrayList<Map<String,Object>>();
		try{
			sql = (String)map.get("sql");
			
			//执行查询
			datalist = DBExecutor.doQueryMapList(sql);
			list.addAll(datalist);
		}catch(Exception e){
			throw new ServiceException("规则解析：->执行SQL：["+sql+"]失败！", e);
		}
		// The rows are returned under the key "list"; an empty result raises a BusinessException.
		if(list==null||list.size()==0){
			throw new BusinessException(errormsg+"，查询无结果,执行SQL：["+sql+"]！");
		}
		Map<String,Object> retmap = new HashMap<String, Object>();
		retmap.put("list", list);
		return retmap;	
	}
	
	/**
	 * Lenient list query: on a failure or a null result, "list" holds an empty list.
	 */
	public Map<String,Object> queryForList(Map<String, Object> map){
		String sql = "";
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> retmap = new HashMap<String, Object>();
		try{
			sql = (String)map.get("sql");
			list = DBExecutor.doQueryMapList(sql);
		}catch(Exception e){
			RfLogUtil.error(null,null,null,"规则解析：->执行SQL：["+sql+"]失败！", e);
			list = new ArrayList<Map<String,Object>>();
		}finally {
			// Done in finally so the "list" key is always present, whether the query succeeded,
			// threw, or returned null.
			if(list==null){
				list = new ArrayList<Map<String,Object>>();
			}
			retmap.put("list", list);
		}
		
		return retmap;
	}
	/**
	 * 获取当前服务打开游标数
	 * @return
	 */
	private int getCursors(){
		// Sets the commit chunk size used by the batch inserts, capped at 10000.
		final int defCursors=10000;
		String cursor = "";
		// Only Oracle is asked for its open_cursors setting; every other database uses the cap.
		if ("oracle".equals(SystemUtil.getDbType().toLowerCase())){
			//获取当前打开游标数
			cursor=DBExecutor.doQuery("select value from v$parameter where name ='open_cursors'");
			if(StringUtils.isEmpty(cursor)){
				return defCursors;
			}
			int cursons=Integer.parseInt(cursor);
			// For example, open_cursors 300 gives 300, while 50000 gives 10000.
			return cursons < defCursors ? cursons:defCursors;
		}
		return defCursors;
	}

	/**
	 * 数据库批量插入
	 * 手动提交
	 * @param map
	 * @return
	 */
	public Map<String, Object> insertList(Map<String, Object> map) {
		Map<String, Object> retmap = new HashMap<String, Object>();
		// The batch session with auto-commit off queues statements, so nothing reaches the table
		// until a commit.
		SqlSessionFactory sqlSessionFactory = (SqlSessionFactory) ServiceAssistant.getServiceBean("sqlSessionFactory");
		SqlSession sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
		// 批处理条数
		try {
			int defCursors=getCursors();
			// 获取表名
			String tablename = (String) map.get("tablename");
			// 获取字段名集合
			List<Map<String, Object>> invokelist = (List<Map<String, Object>>) map.get("invokelist");
			// 获取数据集
			List<Map<String, Object>> inputlist = (List<Map<String, Object>>) map.get("inputlist");

			// Each invokelist entry maps a column ("dataname") to a key of the input row
			// ("listname"). For a row {id=1, nm=O'K} this builds insert into T(ID,NAME) values
			// ('1','O''K').
			for (int i = 0; i < inputlist.size(); i++) {
				Map<String, Object> tempmap = inputlist.get(i);
				String s1 = "";
				String s2 = "";
				for (int j = 0; j < invokelist.size(); j++) {
					Map<String, Object> tempmap1 = invokelist.get(j);
					// 组合字段名字符串
					s1 += tempmap1.get("dataname") + ",";
					// 组合字符串
					Object o = tempmap.get(tempmap1.get("listname"));
					String s3 = String.valueOf(o);
					// A missing key or an empty value becomes SQL null rather than the quoted text
					// 'null'.
					if (s3 == null || "".equals(s3) || "null".equals(s3)) {
						s2 += "null,";
						continue;
					}
					s2 += "'" + escapeLiteral(s3) + "',";
				}
				// Removes the trailing commas. An empty invokelist makes substring throw, which
				// surfaces as a ServiceException.
				s1 = s1.substring(0, s1.length() - 1);
				s2 = s2.substring(0, s2.length() - 1);
				// 组合插入语句
				String sql = "insert into " + tablename + "(" + s1 + ")"
						+ " values (" + s2 + ")";
				// SQL语句添加到容器中
				sqlSession.update(DBExecutor.class.getName()+ ".doModify", sql);
				// Commits every round(chunk*0.7) rows, which is 7000 with the default of 10000,
				// and clears the local cache. The finally block commits the remainder.
				if((i+1)%Math.round(defCursors*0.7)==0){
					// sql语句执行操作
					sqlSession.commit();
					//清除缓冲区
					sqlSession.clearCache();
				}
			}
			// Reports the full input size, since any failure throws instead of returning a partial
			// count.
			retmap.put("successnum", inputlist.size());
		} catch (Exception e) {
			sqlSession.rollback();
			throw new ServiceException("执行批量插入构件出错！", e);
		} finally {
			sqlSession.commit();
			if (sqlSession != null) {
				sqlSession.close();
			}
		}
		return retmap;

	}

	/**
	 * The "configType" value is JSON whose "result" list holds the locating values and whose own
	 * "configType" selects the source. All three sources feed contractSql.
	 */
	public Map<String,Object> insertByExcel(Map<String,Object> map)throws Exception{
		Map<String,Object> retmap = new HashMap<String,Object>();
		Map<String,Object> configMap = JsonUtil.jsonToMap((String)map.get("configType"));
		List<String> list = (List<String>)configMap.get("result");
		String configType = (String)configMap.get("configType");
		String tablename = (String)map.get("tablename");
		String startnum = (String)map.get("startnum");
		List invokelist = (List)map.get("invokelist");
		Workbook wk = null;
		int number=0;
		//读取配置数据
		if("1".equals(configType)){
			// For type "1", result[0] is the attachment function type. Its "ATTACHFUNCTYPE"
			// property decides between stored content (yes) and a file under ATTACHPATH.
			String functype = list.get(0);
			//获取附录管理配置类型
			String prop = AdminUtil.queryParamProp("ATTACHFUNCTYPE", functype);
			//从文件获取excel文件内容
			if("yes".equals(prop)){
				byte[] filecontent = AdminUtil.getFilecontent(functype,list.get(1),list.get(2),list.get(3));
				InputStream inputstream = new ByteArrayInputStream(filecontent);
				wk = WorkbookFactory.create(inputstream);
				number=this.contractSql(wk,invokelist,tablename,startnum);
			}else{
				//从配置文件读取路径地址,excel文件内容
				String path = AdminUtil.queryParamValue("ATTACHPATH");
				// The path is ATTACHPATH followed by the four result entries as directory and file
				// segments.
				String filepath = path+File.separator+list.get(0)+File.separator+list.get(1)+File.separator+list.get(2)+File.separator+list.get(3);
				File file = new File(filepath);
				try (InputStream inputStream = new FileInputStream(file)) {
					wk = WorkbookFactory.create(inputStream);
					number=this.contractSql(wk,invokelist,tablename,startnum);
					
				} catch (FileNotFoundException e) {
					throw new ServiceException("文件不存在！", e);
				}
			}
		}
		//直接从excel文件路径获取excel文件内容
		else if("3".equals(configType)){
			// For type "3", result[0] is a direct file path.
			String filepath = list.get(0);
			File file = new File(filepath);
			try (InputStream inputStream = new FileInputStream(file)) {
				wk = WorkbookFactory.create(inputStream);
				number=this.contractSql(wk,invokelist,tablename,startnum);
			} catch (FileNotFoundException e) {
				throw new ServiceException("文件不存在！", e);
			}
			
		}
		//从数据库得到Excel文件内容
		else{
			// For any other type, result[0] is a query whose returned row holds the workbook
			// bytes.
			String sql = list.get(0);
			Map<String,Object> resultmap = DBExecutor.doQueryMap(sql);
			byte[] filecontent = null;
			// Takes the value of the first map entry only, so with a single-column query that
			// entry is the file content.
			Iterator iterator = resultmap.entrySet().iterator();
			if(iterator.hasNext()){
				Map.Entry<String, Object> m = (Map.Entry<String, Object>) iterator.next();
				filecontent = (byte[])m.getValue();
			}
			InputStream inputstream = new ByteArrayInputStream(filecontent);
			wk = WorkbookFactory.create(inputstream);
			number=this.contractSql(wk,invokelist,tablename,startnum);
		}
		retmap.put("successnum", number);
		return retmap;
		
	}

	/**
	 * Reads only the first sheet. It builds the column list once, then one VALUES clause per row,
	 * and returns the number of rows queued.
	 */
	private int contractSql(Workbook wk,List invokelist,String tablename,String startnum){
			int count = 0;
			StringBuffer insertSql = new StringBuffer();
			String resultSql = null;
			//拼装SQL语句
			insertSql.append("insert into ");
			insertSql.append(tablename);
			insertSql.append("(");
			//批处理
			SqlSessionFactory sqlSessionFactory = (SqlSessionFactory) ServiceAssistant.getServiceBean("sqlSessionFactory");
			SqlSession sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
		try {
			//获取数据库当前打开游标数
			int defCursors=getCursors();
			//获取Excel文件
			Sheet sheet = wk.getSheetAt(0);
			//创建存储Excel列号的集合
			List<Integer> cellindex = new ArrayList<Integer>();
			//获取列号集合,并索引其转换为十进制数字
			for(int i = 0;i<invokelist.size();i++){
				// "excelname" is a column letter such as "C", turned into a 0-based cell index.
				// "dataname" is the target column.
				Map<String,Object> tempMap = (Map<String,Object>)invokelist.get(i);
				String xh = (String)tempMap.get("excelname");
				cellindex.add(excelColStrToNum(xh));
				//拼装SQL语句
				insertSql.append(tempMap.get("dataname"));
				insertSql.append(",");
				// On the last entry the trailing comma is replaced by the closing parenthesis.
				if(i==invokelist.size()-1){
					int index = insertSql.lastIndexOf(",");
					insertSql.deleteCharAt(index);
					insertSql.append(")");
					break;
				}
			}
			//得到Sheet下行标来计算行数
			int rowCount = sheet.getLastRowNum();
			//遍历行，和列，并拼装sql插入语句
			for(int i=Integer.valueOf(startnum)-1;i<=rowCount;i++){
				StringBuffer valueSql = new StringBuffer();
				valueSql.append(" values (");
				// Rows absent from the sheet are skipped and not counted.
				Row rowtemp = sheet.getRow(i);
				if(null != rowtemp){
					for(int j =0;j < cellindex.size();j++){
						String Cestr = null;
						// A missing cell is treated like an empty one and inserted as SQL null.
						if(null == rowtemp.getCell(cellindex.get(j))){
							Cestr = "null";
						}else{
							Cestr = RfPoiUtil.getCellValue(rowtemp.getCell(cellindex.get(j)));
						}
						if(Cestr == null||"".equals(Cestr)||"null".equals(Cestr)){
							valueSql.append("null");
						}else{
							valueSql.append("'"+escapeLiteral(Cestr)+"'");
						}
						valueSql.append(",");
						if(j==cellindex.size()-1){
							int index = valueSql.lastIndexOf(",");
							valueSql.deleteCharAt(index);
							valueSql.append(")");
							break;
						}
					}
					resultSql = insertSql.toString()+valueSql.toString();
					//SQL语句添加到容器中
					sqlSession.update(DBExecutor.class.getName()+ ".doModify", resultSql);
					// The left side is the 1-based position from startnum, with skipped rows
					// included. Chunks commit as in insertList.
					if((i+1-Integer.valueOf(startnum)+1)%Math.round(defCursors*0.7)==0){
						// sql语句执行操作
						sqlSession.commit();
						//清除缓冲区
						sqlSession.clearCache();
					}
					// Counts only rows actually queued.
					count++;
				}
			}
		
		} catch (Exception e) {
			sqlSession.rollback();
			throw new ServiceException("执行Excel插入数据库构件出错！", e);
		} finally {
			sqlSession.commit();
			if (sqlSession != null) {
				sqlSession.close();
			}
		}
			return count;
	}
	
	/**
	 * 数据库修改操作
	 * @param map
	 * @return
	 */
	public Map<String,Integer> updateByDBExecutor(Map<String,Object> map){
		String sql = "";
		try{
			sql=(String)map.get("sql");
			
			//执行增修删操作
			int count = DBExecutor.doModify(sql);
			// "updatenum" carries the affected-row count reported by DBExecutor.doModify.
			Map<String,Integer> map1 = new HashMap<String, Integer>();
			map1.put("updatenum", count);
			return map1;
		}catch(Exception e){
			throw new ServiceException("规则解析：->执行SQL：["+sql+"]失败！", e);
		}	
	}
	
	/**
	 * 执行数据库特殊字符转义构件
	 * @param map
	 * @return
	 */
	public Map<String,Object> dbSpecCharConv(Map map){
		String input=null;
		try{
			input=(String)map.get("input");
			// Doubles single quotes, so O'K becomes O''K. A null input throws here and is rethrown
			// with "null" in the message.
			String result = input.replace("'", "''");
			Map<String,Object> map1 = new HashMap<String, Object>();
			map1.put("result", result);
			return map1;
		}catch(Exception e){
			throw new ServiceException("规则解析：->执行数据库特殊字符转义构件失败,输入内容["+input+"]", e);
		}
		
	}
	
	/**
	 * 字符串常量转义
	 * @param value
	 * @return
	 */
	private String escapeLiteral(String value) {
		// Doubling quotes keeps a value inside a single-quoted SQL literal. MySQL also needs
		// doubled backslashes, because it treats backslash as an escape character.
		String escaped = value.replace("'", "''");
		if ("mysql".equals(SystemUtil.getDbType().toLowerCase())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}

	/** 
	 * Excel中列编号换算 如：A-0 B-1 C-2 AA-26 AB-27 AC-28... 
	 *  
	 * @param xh
	 *            Excel中的列编号AB
	 * @return 换算成十进制的结果
	 */
	private int excelColStrToNum(String xh) {
		// 这个是26个
		int num = 0;
		int result = 0;
		// Reads the letters right to left as base-26 digits with A=1. For example, "BA" gives 1 +
		// 2*26 = 53, and subtracting 1 yields index 52.
		for (int i = 0; i < xh.length(); i++) {
			char ch = xh.charAt(xh.length() - i - 1);
			num = (ch - 'A'+1);
			num *= Math.pow(26, i);
			result += num;
		}
		return result - 1;
	}	
	
	@Override
	protected String getExecContent(Map<String, Object> map, String funcName, String nodeName){
		//dbSpecCharConv
		if (funcName.endsWith(".dbSpecCharConv")){
			// For dbSpecCharConv only the node name is logged.
			return nodeName;
		}
		// Any call carrying "sql" is logged with its statement, and this check runs before the
		// insert checks.
		Object obj = map.get("sql");
		if (obj!= null){
			return nodeName+":"+obj.toString();
		}
		obj=map.get("tablename");
		// Batch inserts are logged with their table, and insertList also with its row count.
		if (funcName.endsWith(".insertList")){
			List<Map<String, Object>> inputlist = (List<Map<String, Object>>) map.get("inputlist");
			return nodeName+":数据条数"+inputlist.size()+",数据库表"+obj.toString();
		} else if (funcName.endsWith(".insertByExcel")){
			return nodeName+":数据库表"+obj.toString();
		}
		return nodeName;
		
	}
}
