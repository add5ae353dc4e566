/*
 * Turns logic bodies stored in the database into MyBatis statements when the bean is built, and
 * then runs them by statement id. The constructor loads every logic through dnyAnaAllLogicSqlMap.
 * For each row it picks the body written for the current database type, registers it with the
 * SqlSessionFactory through DynSqlParser, and records the row's error text in the static
 * sqlErrorMap. The sel/ins/del/upd methods run a registered id through DBExecutor. On failure they
 * turn the id back into a logic code and use sqlErrorMap to build a readable message.
 * dnyAnaLogicSqlMap can also be called for a single code and version.
 */
package com.almevel.product.rdp.rdpanalysis.service;

import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.rdp.logicmanage.mapper.RdpLogicInfoMapper;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.util.DynSqlParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * SqlMap动态解析Service
 */
@Service
@DependsOn("systemUtil")
public class DnyAnaSqlMapService {

    @Autowired
	private  RdpLogicInfoMapper<RdpLogicInfoModel> logicmapper;

    /**
     * Static, so one map from logic code to custom error text is shared by every instance. Keys
     * are the code without its version, so a later row with the same code replaces the earlier
     * message.
     */
    private static Map<String,String> sqlErrorMap=new HashMap<String,String>();
    
    @Autowired
    private  RdpAnalysisService rdpAnalysisService;
	
	@Autowired
	private  SqlSessionFactory sqlSessionFactory;




	public  RdpLogicInfoMapper<RdpLogicInfoModel> getMapper()
			throws ServiceException {
		return logicmapper;
	}


	public static Map<String, String> getSqlErrorMap() {
		return sqlErrorMap;
	}


	/**
	 * Replaces the whole map at once, which every instance and every error lookup below then sees.
	 */
	public static void setSqlErrorMap(Map<String, String> sqlErrorMap) {
		DnyAnaSqlMapService.sqlErrorMap = sqlErrorMap;
	}
	
	
	
	/**
	 * Runs a list query for a registered statement id. On failure the logic code is cut from the
	 * id: the characters after the 13-character prefix autoSql.logic, up to the last '['. For
	 * example, autoSql.logicABC[2]queryPage gives ABC. Unlike the other runners, this one throws
	 * NoRollbackException.
	 */
	public List<?> selSqlmapForMapList(Map<String, ?> map,String sqlMapId) throws NoRollbackException{
		try{
			return DBExecutor.doQueryObjectList(sqlMapId, map);
		}
		catch(Exception e){
			int endnum = sqlMapId.lastIndexOf("[");
			String id = sqlMapId.substring(13, endnum);
			String msg =sqlErrorMap.get(id);
			// A missing or empty custom message falls back to a default text followed by the code.
			if("".equals(msg) || msg==null){
				msg="\u89e3\u6790\u67e5\u8be2SqlMap\u5217\u8868\u5931\u8d25,\u903b\u8f91\u7f16\u53f7\u4e3a:"+id;
			}
			throw new NoRollbackException(msg,e);
		}
	}
	/**
	 * Uses the same error handling as selSqlmapForMapList, but returns one row as a map and throws
	 * ServiceException.
	 */
	public Map<String, Object> selSqlmapForMap(Map<String, ?> map,String sqlMapId) throws ServiceException{
		try{
			return DBExecutor.doQueryMap(sqlMapId, map);
		}
		catch(Exception e){
			int endnum = sqlMapId.lastIndexOf("[");
			String id = sqlMapId.substring(13, endnum);
			String msg =sqlErrorMap.get(id);
			if("".equals(msg) || msg==null){
				msg="\u89e3\u6790\u67e5\u8be2SqlMap\u5bf9\u8c61\u5931\u8d25,\u903b\u8f91\u7f16\u53f7\u4e3a:"+id;
			}
			throw new ServiceException(msg,e);
		}
	}
	/**
	 * Insert, delete and update all go through DBExecutor.doModify; only the fallback message
	 * differs among them.
	 */
	public Object insSqlmapForObject(Map<String, ?> map,String sqlMapId) throws ServiceException{
		try{
			return  DBExecutor.doModify(sqlMapId, map);
		}
		catch(Exception e){
			int endnum = sqlMapId.lastIndexOf("[");
			String id = sqlMapId.substring(13, endnum);
			String msg =sqlErrorMap.get(id);
			if("".equals(msg) || msg==null){
				msg="\u89e3\u6790\u65b0\u589eSqlMap\u5931\u8d25,\u903b\u8f91\u7f16\u53f7\u4e3a:"+id;
			}
			throw new ServiceException(msg,e);
		}
	}
	public int delSqlmapForInt(Map<String, ?> map,String sqlMapId) throws ServiceException{
		try{
			return DBExecutor.doModify(sqlMapId, map);
		}
		catch(Exception e){
			int endnum = sqlMapId.lastIndexOf("[");
			String id = sqlMapId.substring(13, endnum);
			String msg =sqlErrorMap.get(id);
			if("".equals(msg) || msg==null){
				msg="\u89e3\u6790\u5220\u9664SqlMap\u5931\u8d25,\u903b\u8f91\u7f16\u53f7\u4e3a:"+id;
			}
			throw new ServiceException(msg,e);
		}
	}
	public int updSqlmapForInt(Map<String, ?> map,String sqlMapId) throws ServiceException{
		try{
			return DBExecutor.doModify(sqlMapId, map);
		}
		catch(Exception e){
			int endnum = sqlMapId.lastIndexOf("[");
			String id = sqlMapId.substring(13, endnum);
			String msg =sqlErrorMap.get(id);
			if("".equals(msg) || msg==null){
				msg="\u89e3\u6790\u4fee\u6539SqlMap\u5931\u8d25,\u903b\u8f91\u7f16\u53f7\u4e3a:"+id;
			}
			throw new ServiceException(msg,e);
		}
	}
	
	/**
	 * Passes null code and version, so dnyAnaLogicSqlMap logs each failing row and carries on
	 * instead of stopping.
	 */
	public void dnyAnaAllLogicSqlMap() throws NoRollbackException{
		dnyAnaLogicSqlMap(null, null);
	}
	
	public DnyAnaSqlMapService() {
	}
	
	@Autowired
	public DnyAnaSqlMapService(RdpLogicInfoMapper<RdpLogicInfoModel> logicmapper,SqlSessionFactory sqlSessionFactory) throws NoRollbackException {
		this.logicmapper = logicmapper;
		this.sqlSessionFactory=sqlSessionFactory;
		dnyAnaAllLogicSqlMap();
	}
	
	public void dnyAnaLogicSqlMap(String prod_code,Integer prod_version) throws NoRollbackException{
		//加载逻辑
		String lid="";
		Map<String,Object> param=new HashMap<String,Object>();
		param.put("prod_code", prod_code);
		param.put("prod_version", prod_version);
		param.put("usecache", logicmapper.queryUseCache());
		//查询逻辑
		List<RdpLogicInfoModel> logicList = logicmapper.querySqlRdpLogicInfoList(param);
		if(logicList == null || logicList.size() == 0){
			return;
		}else{
			for(RdpLogicInfoModel logic:logicList){
				try{
					String lbody = "";
					// Checks DB2 first, then MySQL, and treats any other database as Oracle.
					if(SystemUtil.isUsingDB2()){ //DB2
						lbody = logic.getLbodyDbt();
					}else if("mysql".equals(SystemUtil.getDbType())){
						lbody = logic.getLbodyMysql();
					}else{	//ORACLE
						lbody = logic.getLbodyOra();
					}
					
					//对应数据库类型的逻辑体为空时使用通用逻辑体
					if(StringUtil.isEmpty(lbody)){
						lbody = logic.getLbody();
					}
					// Rows with no body in either column are skipped and get no error-message
					// entry.
					if(lbody==null  || "".equals(lbody))
						continue;
					// For example, code ABC version 2 gives lid ABC[2], statement id
					// autoSql.logicABC[2] and paging id autoSql.logicABC[2]queryPage.
					lid = logic.getProd_code()+"["+logic.getProd_version()+"]";
					
					String logicSqlMapId = "autoSql.logic"+lid;
					String logicSqlMapIdisPage = "autoSql.logic"+lid+"queryPage";
					// The statement type comes from the body's leading tag. Select bodies are
					// registered twice, the second time under the paging id. A body that starts
					// with any other text registers nothing but still stores its error message.
					if(lbody.startsWith("<select")){
						dnyAnaSqlMap(logicSqlMapId,lbody,"select");
						dnyAnaSqlMap(logicSqlMapIdisPage,lbody,"select");
					}else if(lbody.startsWith("<insert")){
						dnyAnaSqlMap(logicSqlMapId,lbody,"insert");
					}else if(lbody.startsWith("<update")){
						dnyAnaSqlMap(logicSqlMapId,lbody,"update");
					}else if(lbody.startsWith("<delete")){
						dnyAnaSqlMap(logicSqlMapId,lbody,"delete");
					}
					sqlErrorMap.put(logic.getProd_code(), logic.getErrormsg());
				}catch(Exception e){
					// When a single code is being loaded, the failure aborts the loop with
					// NoRollbackException. A full load logs the last lid and moves on to the next
					// row.
					if(StringUtil.isNotEmpty(prod_code)){
						throw new NoRollbackException(e.getMessage());
					}else{
						LogUtil.logger.error("\u903b\u8f91\u52a0\u8f7d\u5931\u8d25,\u903b\u8f91\u7f16\u53f7\u4e3a:"+lid);
					}
				}
			}
		}
	}
	
	/**
	 * Extracts the SQL from the body and adds it to the MyBatis configuration under sqlId with the
	 * given statement type.
	 */
	private void dnyAnaSqlMap(String sqlId,String sqlContent,String sqlType){
		try{
			DynSqlParser dsp = new DynSqlParser();
			dsp.addSqlToMybatis(sqlId, dsp.getLBodySql(sqlContent), sqlType, sqlSessionFactory);
		}catch(ServiceException se){
			throw new ServiceException(se.getMessage(),se);
		}
	}
}
