/*
 * Builds low-code query-list and info-maintenance functions from a posted settings map, and
 * inspects tables or SQL text so a client can prepare those settings. queryDataSource and
 * queryTableColumns read column metadata and the #{}/${} names found in SQL. saveModalTemplate
 * turns query conditions, result, operation and hidden columns into a QueryListTemplateDomain plus
 * logic records, then stores the raw settings through saveQueryListTemplate. saveAddInfo lays out
 * a two-column detail form and calls sqlCreate, which saves select, check, delete and insert
 * logics and two logic flows. Stored settings are keyed by prod_code, and deletetempDefine clears
 * earlier rows before each save. The class-level @Transactional makes each public call through the
 * Spring proxy one transaction.
 */
package com.almevel.product.rdp.functionmanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.prodBase.model.ProductParamModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.functionmanage.mapper.RdpFunctionInfoMapper;
import com.almevel.product.rdp.functionmanage.mapper.RdpQueryListTemplateMapper;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.RdpFunctionParamModel;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.fastTemp.RdpQueryListTemplateDomain;
import com.almevel.product.rdp.model.template.ButtonDomain;
import com.almevel.product.rdp.model.template.ConareaDomain;
import com.almevel.product.rdp.model.template.ConditionDomain;
import com.almevel.product.rdp.model.template.DataItemDomain;
import com.almevel.product.rdp.model.template.DetailTableAreaDomain;
import com.almevel.product.rdp.model.template.FuncsScriptDomain;
import com.almevel.product.rdp.model.template.InfoMaintainTemplateDomain;
import com.almevel.product.rdp.model.template.InputTypeDomain;
import com.almevel.product.rdp.model.template.QueryListTemplateDomain;
import com.almevel.product.rdp.model.template.ResultDomain;
import com.almevel.product.rdp.model.template.TableReareaDomain;
import com.almevel.product.rdp.util.DetailAndList;
import com.almevel.product.rdp.util.RdpUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @note  功能管理--快速开发设置
 */
@Service
@Transactional
public class FastFunctionManageService extends BaseService<RdpFunctionInfoModel> {
	
	/**
	 * Used to persist the function record (insertFunc) and then its template settings
	 * (saveModelParamSetting).
	 */
	@Autowired
	private FunctionManageService functionManageService;
	
	/**
	 * Receives every logic body and logic-flow record built here, and links flows to their child
	 * logics through saveChildrenLogics.
	 */
	@Autowired
	private LogicManageService logicManageService;
	
	/**
	 * Function-info mapper handed to BaseService through getMapper.
	 */
	@Autowired
    private RdpFunctionInfoMapper<RdpFunctionInfoModel> mapper;
	
	/**
	 * Stores the quick-setup header (inserttempDefine) and its per-column detail rows, and answers
	 * the version and time-list lookups.
	 */
	@Autowired
    private RdpQueryListTemplateMapper<RdpFunctionInfoModel> rdpQueryListTemplateMapper;
	

	/**
	 * Gives BaseService the function-info mapper so its generic operations act on
	 * RdpFunctionInfoModel.
	 */
	@Override
    public RdpFunctionInfoMapper<RdpFunctionInfoModel> getMapper() {
        return mapper;
    }

	/**
	 * Converts the "fun", "logic" and "queryCond" maps into models by serialising each to JSON and
	 * parsing it back into the target class, so the map keys must match the model property names.
	 */
	public void queryListSave(Map<String,Object> map,HttpServletRequest request) {
		Map functionadefine=(Map)map.get("fun");
		RdpFunctionInfoModel rdpFunctionInfoModel=JsonUtil.analJSONString(JsonUtil.toJSONString(functionadefine),RdpFunctionInfoModel.class);
		DetailAndList<RdpFunctionInfoModel, RdpFunctionParamModel> model=new DetailAndList<RdpFunctionInfoModel, RdpFunctionParamModel>();
		// One generated id is set as the function's dftlid and as the logic's prod_code, which
		// ties the two records together.
		String id = AdminUtil.getNextId("rdpFunction");
		String Mcode = "_public";
		// The org code comes from the user bound to the request, while the account further down
		// uses the no-argument readActiveUser.
		String orgcode = ActiveUserService.readActiveUser(request).getOrgCode();
		int version = 1;
		String account = ActiveUserService.readActiveUser().getAccount();
		String date = DateUtil.getcurDate();
		String prod_name = rdpFunctionInfoModel.getProd_name();
		rdpFunctionInfoModel.setFtype("1");
		rdpFunctionInfoModel.setTcode("query");
		rdpFunctionInfoModel.setMcode(Mcode);
		rdpFunctionInfoModel.setDftlid(id);
		rdpFunctionInfoModel.setIsinit("1");
		rdpFunctionInfoModel.setCreator(account);
		rdpFunctionInfoModel.setCreatdate(date);
		functionManageService.saveAllFunctionInfo(model);
		Map logicdefine=(Map)map.get("logic");
		RdpLogicInfoModel rdpLogicInfoModel=JsonUtil.analJSONString(JsonUtil.toJSONString(logicdefine),RdpLogicInfoModel.class);
		// The logic record takes the function's generated id and its product name, with fixed
		// values for type "log", version 1, ltype "0" and sqlExecuteType "1".
		rdpLogicInfoModel.setProd_code(id);
		rdpLogicInfoModel.setProd_name(prod_name);
		rdpLogicInfoModel.setProd_type("log");
		rdpLogicInfoModel.setProd_version(version);
		rdpLogicInfoModel.setProd_orgCode(orgcode);
		rdpLogicInfoModel.setLtype("0");
		rdpLogicInfoModel.setSqlExecuteType("1");
		rdpLogicInfoModel.setSup_code("log");
		rdpLogicInfoModel.setSup_type("log");
		rdpLogicInfoModel.setSup_version(1);
		Map queryConddefine=(Map)map.get("queryCond");
		ConareaDomain conareaDomain=JsonUtil.analJSONString(JsonUtil.toJSONString(queryConddefine),ConareaDomain.class);
	}
	
//	 *功能 根据数据源类型获取数据内容
    public Map<String, List<Map<String,Object>>> queryDataSource( String type ,String datasource){
        // Always returns a map with two lists: "result" holds column descriptors and "query" holds
        // the distinct parameter names found in SQL text. Both lists stay empty when datasource is
        // null or empty.
        Map<String,List<Map<String,Object>>> map=new HashMap<String,List<Map<String,Object>>>();
        List<Map<String,Object>> result=new ArrayList<Map<String,Object>>();
        List<Map<String,Object>> queryparams=new ArrayList<Map<String,Object>>();
        try{
            // A null or empty datasource skips all work, so the caller gets two empty lists and no
            // database access takes place.
            if(null!=datasource&&!"".equals(datasource)){
                // "table" reads the database catalog for a table name. Any other type treats
                // datasource as SQL text and reads only the result-set metadata.
                if("table".equals(type)){
                    //表
                    datasource = datasource.toUpperCase();
                    // The name was upper-cased just above because DB2 and Oracle keep unquoted
                    // identifiers in upper case in their catalogs.
                    List<Map<String,Object>> cols;
                    // Each dialect query returns the same aliases. id is the lower-cased column
                    // name and type is always 'text'. datatype is 'money' for numeric types and
                    // 'text' otherwise, and datatype_name is the matching display label.
                    // data_length is the column length, and isKey is 'y' for any NOT NULL column.
                    // label is the column comment, or the lower-cased name when there is no
                    // comment. The Oracle query has two placeholders, so the table name is passed
                    // twice.
                    if("db2".equals(SystemUtil.getDbType())){
                 	   //db2
                 		cols = queryTableColumns("SELECT distinct * from (SELECT COLNO,LOWER(t.colname) as id,   'text' as type," +
                 				"CASE WHEN t.typename='DECIMAL'  OR   t.typename='INTEGER' THEN  'money' ELSE 'text' END  as datatype," +
                        "CASE WHEN t.typename='DECIMAL' THEN  '金额' ELSE '文本' END  as datatype_name," +
                 		"  t.length  as data_length, case when t.nulls ='N' then 'y' else 'n' end as isKey ," +
                 		"    case when t.remarks is null or t.remarks='' then  LOWER(t.colname) else  t.remarks end as label FROM SYSCAT.COLUMNS T " +
                 		"WHERE T.TABNAME =  ?   AND tabschema=current schema ) ORDER BY COLNO", datasource);//sql查询
                    }else if("oracle".equals(SystemUtil.getDbType())){
                 	   //oracle
                 		cols = queryTableColumns("select distinct  * from (SELECT column_id,LOWER(a.column_name) as id, 'text' as type, " +
                 				"CASE WHEN a.data_type='NUMBER' THEN  'money' ELSE 'text' END   as datatype," +
                        " CASE WHEN a.data_type='NUMBER' THEN  '金额' ELSE '文本' END   as datatype_name, " +
                 		"a.data_length as data_length , case when  a.nullable ='N' then 'y' else 'n' end as isKey,  " +
                 		"case when b.comments is null or  b.comments='' then LOWER(a.column_name) else b.comments end as label " +
                 		"from user_tab_columns a left join user_col_comments b on a.column_name=b.column_name  and b. table_name=?" +
                 		" where a.table_name=?  )order by column_id ", datasource, datasource);//sql查询
                    }else if("mysql".equals(SystemUtil.getDbType())){
                 	   //mysql
                 		cols = queryTableColumns("SELECT distinct  * from (SELECT ordinal_position,LOWER( COLUMN_NAME)  AS id,'text' as type," +
                 				" CASE WHEN DATA_TYPE='DECIMAL' THEN  'money' ELSE 'text' END  as     datatype," +
                        " CASE WHEN DATA_TYPE='DECIMAL' THEN  '金额' ELSE '文本' END  as datatype_name," +
                 		" CHARACTER_MAXIMUM_LENGTH as data_length,case when  IS_NULLABLE ='NO' then 'y' else 'n' end as isKey ," +
                 		" case when  COLUMN_COMMENT is null or COLUMN_COMMENT='' then   LOWER( COLUMN_NAME) else COLUMN_COMMENT end as label" +
                 		"  FROM INFORMATION_SCHEMA.COLUMNS where table_name  =?" +
                 		") aa  order by ordinal_position", datasource);//sql查询
                    }else{
                        // For any other database type, the upper-cased datasource string is passed
                        // unchanged to DBExecutor.doQueryMapList.
                        cols=DBExecutor.doQueryMapList(datasource);
                    }
                    // Keys are lower-cased because each dialect reports labels in its own case.
                    // For example, Oracle's "DATATYPE_NAME" becomes "datatype_name", so clients
                    // can read the same keys for every database.
                    for(Map<String, Object> col:cols){
                        Map<String, Object> newMap = new HashMap<String, Object>();
                        Set<String> keySet = col.keySet();
                        for(String key:keySet){
                    	   String newKey = key.toLowerCase();
                    	   newMap.put(newKey, col.get(key));
                       }
                        result.add(newMap);
                    }
                }else{
                    //sql
                    if("mysql".equals(SystemUtil.getDbType())){
                        // The SQL is wrapped so it returns no rows, because only metadata is
                        // needed. On MySQL an unset @ROWNUM is NULL and never equals 0. On Oracle
                        // the filter ROWNUM = 0 never matches. On DB2 the query is limited to one
                        // row. Other databases get no wrapper, and DB2 text that already ends in
                        // "only" is left unchanged and unwrapped.
                        datasource="<select>SELECT  t.* FROM ("+datasource+") t" +
                                " WHERE @ROWNUM = 0  </select>";
                        //mysql
                    }else if("db2".equals(SystemUtil.getDbType())){
                        //db2
                        if(!datasource.trim().toLowerCase().endsWith("only")){
                            // The lower-cased, trimmed text is tested so that an existing "FETCH
                            // FIRST n ROWS ONLY" is not added a second time.
                            datasource="<select>"+datasource+" FETCH FIRST 1 ROWS ONLY </select>";
                        }
                    }else if("oracle".equals(SystemUtil.getDbType())){
                        //oracle
                        datasource="<select> SELECT * FROM ("+datasource+") WHERE ROWNUM = 0  </select>";
                    }
                    //去除#{}字段
                    String[] start1 = datasource.split("#");
                    // Each piece after a '#' that starts with '{' is a #{name} placeholder. Its
                    // name is recorded once as both id and label, because contains compares the
                    // maps by value. Every occurrence is then replaced with null so the statement
                    // can be prepared without bindings. Example: "a=#{x} or b=#{x}" gives one
                    // entry {id:x, label:x} and becomes "a=null or b=null". A '{' with no closing
                    // '}' makes substring throw, which surfaces as the ServiceException below.
                    for(int j = 0 ; j < start1.length ; j++){
                        if(start1[j].startsWith("{")){
                            int num = start1[j].indexOf("}");
                            String param="#"+start1[j].substring(0,num+1);
                            Map<String,Object> queryparam=new HashMap<String, Object>();
                            queryparam.put("id", start1[j].substring(1,num));
                            queryparam.put("label", start1[j].substring(1,num));
                            if(!queryparams.contains(queryparam)){
                                queryparams.add(queryparam);
                            }
                            datasource = datasource.replace(param,"null");
                        }
                    }
                    //去除${}字段
                    String[] start2 = datasource.split("\\$");
                    // The ${} pass works the same way, but split needs the escaped "\\$" because
                    // '$' is a regex metacharacter. num2 is always 0 here, since the piece starts
                    // with '{'.
                    for(int j = 0 ; j < start2.length ; j++){
                        if(start2[j].startsWith("{")){
                            int num = start2[j].indexOf("}");
                            int num2 = start2[j].indexOf("{");
                            String param="$"+start2[j].substring(num2,num+1);
                            Map<String,Object> queryparam=new HashMap<String, Object>();
                            queryparam.put("id", start2[j].substring(num2+1,num));
                            queryparam.put("label", start2[j].substring(num2+1,num));
                            if(!queryparams.contains(queryparam)){
                                queryparams.add(queryparam);
                            }
                            datasource = datasource.replace(param,"null");
                        }
                    }
                    // The text returned by RdpUtil.getMainSql, not the wrapped string, is what
                    // gets prepared and executed.
                    datasource = RdpUtil.getMainSql(datasource);
    				// The SQL runs on the connection of the shared sqlSessionTemplate bean, and
    				// only its ResultSetMetaData is read.
    				SqlSessionTemplate sqlsession = (SqlSessionTemplate) ServiceAssistant.getServiceBean("sqlSessionTemplate");
    				ResultSet rs = sqlsession.getConnection().prepareStatement(datasource).executeQuery();
    				ResultSetMetaData rsMetaData = rs.getMetaData();
    				// JDBC column indexes start at 1, so the loop runs from 1 to getColumnCount
    				// inclusive.
    				for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
                        String columnName = rsMetaData.getColumnName(i).toLowerCase();
                        String typeName = rsMetaData.getColumnTypeName(i).toLowerCase();
                        // getColumnLabel returns the alias when the SQL gives one, so label can
                        // differ from id. For example, "code as c" yields id "code" and label "c".
                        String label = rsMetaData.getColumnLabel(i).toLowerCase();
                        int scale = rsMetaData.getScale(i);
                        // For decimals the scale is appended to the display size. For example, a
                        // display size of 14 with scale 2 gives "14:2", while other types give
                        // just the size, such as "20".
                        String columnSize = rsMetaData.getColumnDisplaySize(i) + 
                        ("decimal".equals(typeName) ? (":" + scale):(""));
                        Map<String, Object> col = new HashMap<String, Object>();
                        col.put("id", columnName);
                        col.put("label", label);
                        // This branch writes the keys type, type_name and size, whereas the table
                        // branch writes datatype, datatype_name and data_length. Callers have to
                        // read the keys that match the branch they triggered.
                        if ("decimal".equals(typeName)
                                || "number".equals(typeName)
                                || "integer".equals(typeName)) {
                            col.put("type", "money");
                            col.put("type_name", "金额");
                        } else {
                            col.put("type", "text");
                            col.put("type_name", "文本");
                        }
                        col.put("size", columnSize);
                        result.add(col);
                    }
                }
            }
        }catch(Exception e){
            // Any failure in either branch, including SQL errors and bad placeholder text, is
            // rethrown as ServiceException with the original cause attached.
            throw new ServiceException("查询数据源内容失败！",e);
        }
        map.put("result", result);
        map.put("query", queryparams);
        return map;
    }
	
	
	/**
	 * Binds each String argument to the placeholders in order, starting at index 1, and returns
	 * one map per row. Each map is keyed by the column label exactly as the driver reports it,
	 * which is why queryDataSource lower-cases the keys. The statement and result set are closed
	 * by try-with-resources.
	 */
	private List<Map<String,Object>> queryTableColumns(String sql, String... params) throws Exception {
		List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
		SqlSessionTemplate sqlsession = (SqlSessionTemplate) ServiceAssistant.getServiceBean("sqlSessionTemplate");
		try (PreparedStatement ps = sqlsession.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String,Object> row = new HashMap<String,Object>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
	
	/**
	 * Extracts the quoted values compared against nounitem in SQL text, returning each as an {id,
	 * text} map. It returns an empty list when the word does not appear, and a null argument
	 * throws.
	 */
	public List<Map<String,String>> queryNounitem(String datasource){
		String datasource2 = datasource.toLowerCase();
		int i = datasource2.indexOf("nounitem");
		List<Map<String,String>> nounmaps=new ArrayList<Map<String,String>>();
		if(i != -1 ){
			// The split token is the eight characters at the first case-insensitive match, kept in
			// their original case. Because split is case-sensitive, later occurrences only split
			// when they are written in that same case.
			String nounitem = datasource.substring(i,i+8);
			// Single quotes are turned into double quotes so both quoting styles are parsed by the
			// same rule. Example: "a.nounitem='SEX'" becomes the pieces "a." and "=\"SEX\"".
			String[] nounparam = datasource.replace("'", "\"").split(nounitem);
			for(int j = 0 ; j < nounparam.length ; j ++){
				Map map =new HashMap();
				// Only pieces that begin exactly with =" are taken, so forms with spaces, such as
				// nounitem = 'x', or operators like "in" are ignored. For "=\"SEX\"", num1 is 1,
				// num is 5 and num2 is 0, so substring(2,5) yields "SEX". Repeated values are
				// added each time they appear.
				if(nounparam[j].startsWith("=\"")){
					int num1 = nounparam[j].indexOf("\"");
					int num = nounparam[j].indexOf("\"",num1+1);
					int num2 = nounparam[j].indexOf("=\"");
					String param=nounparam[j].substring(num2+2,num);
					map.put("id",param);
					map.put("text",param);
					nounmaps.add(map);
				}
			}
		}
		return nounmaps;
	}
	
	//保存迅速开发查询列表模板的定义信息
    public void saveQueryListTemplate( Map<String, Object> map){
        // All four lists are read with size(), so each key ("queryCond", "resuleSet", "operSet",
        // "hidenSet") must be present, even if its list is empty.
        Map<String,String> fun = (Map<String, String>) map.get("fun");
        String prod_code = fun.get("prod_code");
        String prod_name = fun.get("prod_name");
        String pagingradio = fun.get("pagingradio");
        String reladressradio = fun.get("reladressradio");
        String temptype = fun.get("temptype");
        String date = DateUtil.getCurTime();
        //先删除之前的记录
        deletetempDefine(prod_code);
        // The header row is written after deletetempDefine has removed the earlier header and
        // detail rows for this prod_code, so saving again replaces the settings instead of
        // duplicating them.
        Map<String, Object> map2=new HashMap<String,Object>();
        map2.put("prod_code", prod_code);
        map2.put("prod_name", prod_name);
        map2.put("paging", pagingradio);
        map2.put("reladress", reladressradio);
        map2.put("createtime", date);
        map2.put("temptype", temptype);
    	rdpQueryListTemplateMapper.inserttempDefine(map2);
        // The generic casts are unchecked. insertQueryListTemplate treats every element as a Map,
        // which is what the parsed JSON lists contain. coltype marks the group: 1 for conditions,
        // 2 for results, 3 for operations and 4 for hidden columns.
        List<RdpQueryListTemplateDomain> queryConds = (List<RdpQueryListTemplateDomain>) map.get("queryCond");
        insertQueryListTemplate(prod_code,prod_name,pagingradio,reladressradio,
        		"1",date,queryConds);
        List resuleSet = (List) map.get("resuleSet");
        insertQueryListTemplate(prod_code,prod_name,pagingradio,reladressradio,
        		"2",date,resuleSet);
        List<RdpQueryListTemplateDomain> operSet = (List<RdpQueryListTemplateDomain>)map.get("operSet");
        insertQueryListTemplate(prod_code,prod_name,pagingradio,reladressradio,
        		"3",date,operSet);
        List<RdpQueryListTemplateDomain> hidenSet = (List<RdpQueryListTemplateDomain>)map.get("hidenSet");
        insertQueryListTemplate(prod_code,prod_name,pagingradio,reladressradio,
        		"4",date,hidenSet);
    }
    
    public void insertQueryListTemplate(String prod_code,String prod_name,String pagingradio,String reladressradio,
    		String coltype,String date,List list){
        // Writes directly into the caller's maps, adding prod_code, sort (the list index) and
        // coltype. Anyone reading the same maps afterwards sees these keys. Passing a null list
        // throws.
        for(int i = 0 ; i < list.size() ; i++){
            Map<String, Object> map2=(Map<String, Object>)list.get(i);
            map2.put("prod_code", prod_code);
            map2.put("sort", i);
            map2.put("coltype", coltype);
            // Operation rows get a generated id that overrides any posted one. For example,
            // prod_code "F01" with index 2 becomes "F01oper2".
            if("3".equals(coltype)){
            	map2.put("id", prod_code+"oper"+i);	
            }
            //判断保存逻辑的方式
            String dictype = (String)map2.get("dictype");
            // logic2 rows get functioncode = prod_code + id, the same prod_code the dictionary
            // logic receives in saveModalTemplate and inputcolDeal. On an operation row the id was
            // just replaced, so it becomes, for example, "F01F01oper2".
            if("logic2".equals(dictype)){
            	map2.put("functioncode", prod_code+map2.get("id"));	
            }
            // One insert is issued per element, so an empty list writes no detail rows for that
            // coltype.
            rdpQueryListTemplateMapper.insertQueryListTemplate(map2);
        }
    }
    
    
    
    public void saveModalTemplate(Map<String, Object> map) {
    	// This id names the result table that choose buttons refresh through rstAreaStr and that
    	// callFuntionbydatagrid receives for "extb" operations.
    	String tableid = "tabResultArea0";
        // Every one of these keys must be present. The four lists are iterated or sized, and fun
        // is read for prod_code, prod_name and the radio settings.
        Map<String, String> fun = (Map<String, String>) map.get("fun");
        Map<String, String> logic = (Map<String, String>) map.get("logic");
        List<Map<String,String>> queryConds = (List<Map<String,String>>) map.get("queryCond");
        List<Map<String,String>> resuleSet = (List<Map<String,String>>) map.get("resuleSet");
        List<Map<String,String>> operSet = (List<Map<String,String>>) map.get("operSet");
        List<Map<String,String>> hidenSet = (List<Map<String,String>>) map.get("hidenSet");
        String fcode = fun.get("prod_code");
        String operAtt = fun.get("operAtt");
//        保存功能
        RdpFunctionInfoModel RdpFunctionInfoModel1 = new RdpFunctionInfoModel();
        RdpFunctionInfoModel1.setFname(fun.get("prod_name"));
        RdpFunctionInfoModel1.setFcode(fcode);
        RdpFunctionInfoModel1.setFtype("1");
        RdpFunctionInfoModel1.setTcode("query");
        RdpFunctionInfoModel1.setDftlid(fcode);
        RdpFunctionInfoModel1.setIsinit("1");
        RdpFunctionInfoModel1.setCreator(ActiveUserService.readActiveUser().getAccount());
        RdpFunctionInfoModel1.setCreatdate(DateUtil.getcurDate());
        RdpFunctionInfoModel1.setProd_type("rdp");
        RdpFunctionInfoModel1.setProd_code(fcode);
        RdpFunctionInfoModel1.setProd_name(fun.get("prod_name"));
        // The function version is taken from the stored rdp version and falls back to 1 when the
        // lookup returns null. The logic records below always use version 1.
        Integer version = selectLogVersion(fcode,"rdp");
        if(version == null)
        	version = 1;
        RdpFunctionInfoModel1.setProd_version(version);
        RdpFunctionInfoModel1.setVisiblerange("public");//如何确定功能部件的可见范围
        RdpFunctionInfoModel1.setSup_code("_PUBLIC");
        RdpFunctionInfoModel1.setSup_type("_PUBLIC");
        RdpFunctionInfoModel1.setOperAtt(operAtt);
        RdpFunctionInfoModel1.setModule("_public");
        RdpFunctionInfoModel1.setDftltype("logs");
//        设置查询条件
        List<ConditionDomain> conditions = new AutoArrayList<ConditionDomain>(ConditionDomain.class);
        List<ConditionDomain> hideconditions = new AutoArrayList<ConditionDomain>(ConditionDomain.class);
        // Visible conditions are laid out three per row. When there are exactly four conditions
        // the layout uses two per row, giving 2+2 instead of 3+1. The count includes funparam
        // conditions even though they are hidden.
        int querycound = queryConds.size();
        int split = 3;
        if(querycound == 4)
        	split = 2;
        // rowsnum counts the conditions in the current row, colnum is the y index and advances by
        // 2 per condition, rows is the x index of the current row, and hiderows numbers the hidden
        // conditions.
        int rowsnum = 0;
        int colnum = 0;
        int rows = 0;
        int hiderows = 0;
        List<ProductParamModel> productParams = new ArrayList<ProductParamModel>();
        for(Map<String, String> cond : queryConds){
        	String funparam = cond.get("funparam");
        	String id = cond.get("id");
        	String label = cond.get("label");
        	ConditionDomain ConditionDomain1 = new ConditionDomain();
        	ConditionDomain1.setId(id);
        	ConditionDomain1.setLabel(label);
        	// A funparam of "1" turns the condition into a product parameter with paramtype "1".
        	// It also becomes a hidden condition with defaulttype "3" whose default value is its
        	// own id, placed at (hiderows, 0).
        	if("1".equals(funparam)){
        		//参数
        		ProductParamModel paramModal = new ProductParamModel();
        		paramModal.setParamcode(id);
        		paramModal.setParamname(label);
        		paramModal.setParamdescrib(label);
        		paramModal.setProd_code(fcode);
        		paramModal.setProd_type("rdp");
        		paramModal.setProd_version(1);
        		paramModal.setParamtype("1");
        		productParams.add(paramModal);
        		ConditionDomain1.setXLineIndex(""+hiderows);
        		ConditionDomain1.setYLineIndex("0");
        		ConditionDomain1.setType("hide");
        		ConditionDomain1.setDefaulttype("3");
        		ConditionDomain1.setDefaultval(id);
        		hideconditions.add(ConditionDomain1);
        		hiderows++;
        	}else{
        		// Starts a new row once the current row is full. With split 3, the first three
        		// conditions land at (0,0), (0,2) and (0,4), and the fourth at (1,0).
        		if(rowsnum == split){
            		rows ++;
            		rowsnum = 0;
            		colnum = 0;
            	}
            	ConditionDomain1.setXLineIndex(""+rows);
            	ConditionDomain1.setYLineIndex(""+colnum);
            	ConditionDomain1.setCtype("_");
            	String type = cond.get("type");
            	ConditionDomain1.setOnlyOneRow(cond.get("onlyOneRow"));
            	ConditionDomain1.setNotnull(cond.get("notnull"));
            	// A window condition opens a modal for operhidesel and maps both the id and
            	// id+"name" fields. Because window is neither a date nor a select, it also reaches
            	// the final else, which sets type "window".
            	if("window".equals(type)){
            		ConditionDomain1.setFuncode("callFuntion('modal','"+cond.get("operhidesel")+"','0','0')");
            		ConditionDomain1.setTargetString(id+","+id+"name");
            		ConditionDomain1.setSourceString(id+","+id+"name");
            	}
            	// Both date formats become a "time" input with defaulttype "1". The format is used
            	// for both the default and the picker, and OTHERMAP turns on initDefaultval.
            	if("yyyy-MM-dd".equals(type) || "yyyyMM".equals(type)){
            		ConditionDomain1.setCtype("");
            		ConditionDomain1.setDefaulttype("1");
                	ConditionDomain1.setDefaultformat(type);
                	ConditionDomain1.setType("time");
                	ConditionDomain1.setTimeType("data");
                	ConditionDomain1.setDateFmt(type);
                	Map<String, Object> otherval = new HashMap<String, Object>();
                	otherval.put("initDefaultval", "on");
                	ConditionDomain1.setOTHERMAP(otherval);
            	}else if(type.contains("select")){
            		ConditionDomain1.setDicval(cond.get("dicval"));
            		ConditionDomain1.setType("select");
            		String dictyype = cond.get("dictype");
            		// logic1 and logic2 are both saved with dictype "logic". Only logic2 with
            		// non-empty dictsqlval also creates its own logic record with prod_code
            		// fcode+id and points dicval at it. For example, fcode "F01" and id "dept"
            		// give "F01dept".
            		if("logic1".equals(dictyype) || "logic2".equals(dictyype)){
            			ConditionDomain1.setDictype("logic");
            			// The empty-string test comes first but still behaves correctly for null,
            			// because "".equals(null) is false and the null check then fails.
            			if(!"".equals(cond.get("dictsqlval")) && cond.get("dictsqlval") != null 
            					&& "logic2".equals(dictyype)){
            				ConditionDomain1.setDicval(fcode+id);
            				RdpLogicInfoModel rdpLogicInfoModel=new RdpLogicInfoModel();
                			String lbody = cond.get("dictsqlval");
                			String start="<select id=\"autoSql.logic"+fcode+"\" >";
                	        String end="</select>";
                			lbody = start+lbody+end;
                    		rdpLogicInfoModel.setLbody(lbody);
                    		rdpLogicInfoModel.setLtype("0");
                    		rdpLogicInfoModel.setProd_type("log");
                    		rdpLogicInfoModel.setProd_code(fcode+id);
                    		rdpLogicInfoModel.setProd_name(fun.get("prod_name"));
                    		rdpLogicInfoModel.setProd_version(1);
                    		rdpLogicInfoModel.setVisiblerange("public");//如何确定逻辑的可见范围
                    		rdpLogicInfoModel.setSup_code("_PUBLIC");
                    		rdpLogicInfoModel.setSup_type("_PUBLIC");
                    		rdpLogicInfoModel.setOperAtt(operAtt);
                    		rdpLogicInfoModel.setModule("_public");
                    		rdpLogicInfoModel.setSqlExecuteType("1");
            				logicManageService.saveLogicInfo(rdpLogicInfoModel);
            			}
            		}else{
            			ConditionDomain1.setDictype(dictyype);
            		}
            		if(type.contains("multi")){
            			ConditionDomain1.setSelectmultiple("on");
            		}if(type.contains("tree")){
            			ConditionDomain1.setSelectTree("on");
            		}if(type.contains("leaf")){
            			ConditionDomain1.setOnlyLeafCheck("on");
            		}
            	}else{
            		ConditionDomain1.setType(cond.get("type"));
            	}
            	conditions.add(ConditionDomain1);
            	rowsnum++;
            	colnum += 2;
        	}
        }
        // Product parameters for (rdp, fcode, version 1) are always deleted first and only
        // reinserted when some exist. Removing every funparam condition therefore clears them.
        ProductUtil.deleteProdparam("rdp",fcode,1);
        if(productParams.size()>0)
        	ProductUtil.insertProdParamBatch(productParams);
        QueryListTemplateDomain queryListTemplateDomain = new QueryListTemplateDomain();
        // rows is the zero-based index of the last visible row, so one is added. Five visible
        // conditions with split 3 end at rows 1, giving "2". With no visible conditions the result
        // is "1".
        queryListTemplateDomain.getConarea().setRows(""+(rows+1));
        int col = 0;
        // Each condition takes two columns. Fewer than three conditions gives size*2, such as 2
        // conditions giving 4; otherwise split*2, such as 4 conditions giving 4 and 7 giving 6.
        // Hidden conditions count here too.
        if(queryConds.size()<3)
        	col = queryConds.size()*2;
        else
        	col = split*2;
        queryListTemplateDomain.getConarea().setColnum(""+col);
        conditions.addAll(hideconditions);
        queryListTemplateDomain.getConarea().setConditions(conditions);
//        获得逻辑图信息
        RdpLogicInfoModel rdpLogicInfoModel=JsonUtil.analJSONString(JsonUtil.toJSONString(logic),RdpLogicInfoModel.class);
        String lbody = "";
        String lbodyDbt = "";
        String lbodyMysql = "";
        String lbodyOra = "";
		String start="<select id=\"autoSql.logic"+fcode+"\" >";
        String end="</select>";
        if(!"".equals(rdpLogicInfoModel.getLbody())  && rdpLogicInfoModel.getLbody() != null)
			lbody=start+rdpLogicInfoModel.getLbody()+end;
		if(!"".equals(rdpLogicInfoModel.getLbodyDbt())  && rdpLogicInfoModel.getLbodyDbt() != null)
			lbodyDbt=start+rdpLogicInfoModel.getLbodyDbt()+end;
		if(!"".equals(rdpLogicInfoModel.getLbodyMysql())  && rdpLogicInfoModel.getLbodyMysql() != null)
			lbodyMysql=start+rdpLogicInfoModel.getLbodyMysql()+end;
		if(!"".equals(rdpLogicInfoModel.getLbodyOra())  && rdpLogicInfoModel.getLbodyOra() != null)
			lbodyOra=start+rdpLogicInfoModel.getLbodyOra()+end;
		rdpLogicInfoModel.setLbody(lbody);
		rdpLogicInfoModel.setLtype("0");
		rdpLogicInfoModel.setLbodyDbt(lbodyDbt);
		rdpLogicInfoModel.setLbodyMysql(lbodyMysql);
		rdpLogicInfoModel.setLbodyOra(lbodyOra);
		rdpLogicInfoModel.setProd_type("log");
		rdpLogicInfoModel.setProd_code(fcode);
		rdpLogicInfoModel.setProd_name(fun.get("prod_name"));
		rdpLogicInfoModel.setProd_version(1);
		rdpLogicInfoModel.setVisiblerange("public");//如何确定逻辑的可见范围
		rdpLogicInfoModel.setSup_code("_PUBLIC");
		rdpLogicInfoModel.setSup_type("_PUBLIC");
		rdpLogicInfoModel.setOperAtt(operAtt);
		rdpLogicInfoModel.setModule("_public");
		rdpLogicInfoModel.setSqlExecuteType("1");
		// Saved as a "log" record under prod_code fcode, the same code used by the "logs" flow
		// below.
		logicManageService.saveLogicInfo(rdpLogicInfoModel);
		
		//设置功能的初始化逻辑
		RdpLogicInfoModel LogicsInfoModel = new RdpLogicInfoModel();
		// The "logs" flow shares prod_code fcode, matching the function's dftlid fcode and
		// dftltype "logs". saveChildrenLogics then attaches the main query logic as the flow's
		// only child.
		LogicsInfoModel.setProd_type("logs");
		LogicsInfoModel.setProd_code(fcode);
		LogicsInfoModel.setProd_name(fun.get("prod_name"));
		LogicsInfoModel.setProd_version(1);
		LogicsInfoModel.setVisiblerange("public");//如何确定逻辑的可见范围
		LogicsInfoModel.setSup_code("_PUBLIC");
		LogicsInfoModel.setSup_type("_PUBLIC");
		LogicsInfoModel.setOperAtt(operAtt);
		LogicsInfoModel.setModule("_public");
		logicManageService.saveLogicInfo(LogicsInfoModel);
		// The flow link is passed as a map with prod_code, prod_version as the string "1", and a
		// "children" list of logic models.
		Map<String, Object> spFamily=new HashMap<String,Object>();
		spFamily.put("prod_code", fcode);
		spFamily.put("prod_version", "1");
		List<RdpLogicInfoModel> listLogicModel = new ArrayList<RdpLogicInfoModel>();
		listLogicModel.add(rdpLogicInfoModel);
		spFamily.put("children", listLogicModel);
		logicManageService.saveChildrenLogics(spFamily);
		
		
//		保存模板
//        结果集
        TableReareaDomain tableReareaDomain = new TableReareaDomain();
        // The result table uses the fixed tableid, result key "RstSet"+fcode, and the fun values
        // for page sums, paging and logic sums.
        tableReareaDomain.setId(tableid);
        tableReareaDomain.setIspagesum(fun.get("ispagesum"));
        tableReareaDomain.setPaging(fun.get("pagingradio"));
        tableReareaDomain.setIslogicsum(fun.get("islogicsum"));
        tableReareaDomain.setResultkey("RstSet"+fcode);
        List<ResultDomain> results = new AutoArrayList<ResultDomain>(ResultDomain.class);
//        结果集定义
        int i = 0;
        // i runs across result columns, hidden columns and the operation column, so hidden columns
        // follow the visible ones and the operation column comes last. With three results and one
        // hidden column, the y indexes are 0 to 2, then 3, and the operation column gets 4.
        for (Map<String,String> result : resuleSet) {
        	ResultDomain resultDomain = new ResultDomain();
        	resultDomain.setId(result.get("id"));
        	resultDomain.setLabel(result.get("label"));
        	resultDomain.setDatatype(result.get("datatype"));
        	resultDomain.setType("common");
        	// A non-empty operhide adds a hyperlink that opens a modal for operhidesel with double
        	// quotes removed. operhidesel must then be present, or replace throws.
        	if(!"".equals(result.get("operhide")) && result.get("operhide") != null){
        		ButtonDomain hyperlink = new ButtonDomain();
//              模态窗口地址，单据加载的地址
                hyperlink.setEvents("function");
                hyperlink.setOnclick("callFuntion('modal','"+result.get("operhidesel").replace("\"","")+"','0','0')");
                Map<String, Object> other=new HashMap<String, Object>();
                other.put("usefuntype", "modal");
                other.put("functionSel", result.get("operhide"));
                hyperlink.setOTHERMAP(other);
                resultDomain.setHyperlink(hyperlink);
        	}
        	resultDomain.setXLineIndex("0");
        	resultDomain.setYLineIndex(""+i);
        	i++;
        	results.add(resultDomain);
		}
        // Hidden columns are always stored as type "hidden" with datatype "text", whatever
        // datatype was posted.
        for (Map<String,String> hiden : hidenSet) {
        	ResultDomain resultDomain = new ResultDomain();
        	resultDomain.setId(hiden.get("id"));
        	resultDomain.setLabel(hiden.get("label"));
        	resultDomain.setType("hidden");
        	resultDomain.setDatatype("text");
        	resultDomain.setXLineIndex("0");
        	resultDomain.setYLineIndex(""+i);
        	i++;
        	results.add(resultDomain);
		}
        // The operation column is created only when operSet has entries. With reladressradio
        // "extb" its buttons go to the template's extButtons, no operation column is added, and i
        // is not used again.
        if(operSet.size()>0){
	        ResultDomain resultDomain = new ResultDomain();
	    	resultDomain.setId("oper");
	    	resultDomain.setLabel("操作");
	    	resultDomain.setType("operate");
		    	List<ButtonDomain> buttons = new AutoArrayList<ButtonDomain>(ButtonDomain.class);
		    	int ii = 0;
		    	String reladress = fun.get("reladressradio");
		    	for (Map<String, String> oper : operSet) {
		    		ButtonDomain hyperlink = new ButtonDomain();
		    		hyperlink.setXLineIndex("0");
		    		hyperlink.setYLineIndex(""+ii);
		    		hyperlink.setType("normal");
		//          事件
		            hyperlink.setEvents(oper.get("events"));
		            hyperlink.setLabel(oper.get("label"));
		            // A choose button runs the logic in functioncode with result key "all" and
		            // hand mode, then calls dosearch() on the result table so the list refreshes.
		            if("choose".equals(oper.get("events"))){
		            	hyperlink.setLogic(oper.get("functioncode"));
		            	hyperlink.setResultkey("all");
		            	hyperlink.setUselogictype("hand");
		                hyperlink.setRstAreaStr(tableid);
		                hyperlink.setFuncname("dosearch()");
		                hyperlink.setOnclick("doLogicSucc(null, 'dosearch()')");
		        	}else if("function".equals(oper.get("events"))){
		        		// In "extb" mode the event becomes "hand" and the call passes the table
		        		// id. '$' is turned into '#', so for example "a=${id}" is sent as
		        		// "a=#{id}". In the other mode, double quotes are stripped and the event
		        		// stays "function".
		        		if("extb".equals(reladress)){
		        			hyperlink.setEvents("hand");
		        			String operhidesel = oper.get("operhidesel");
		        			operhidesel = operhidesel.replace("$", "#");
		        			hyperlink.setFuncname("callFuntionbydatagrid('modal','"+operhidesel+"','0','0','"+tableid+"')");
		        			hyperlink.setOnclick("callFuntionbydatagrid('modal','"+operhidesel+"','0','0','"+tableid+"')");
		        		}else{
	//	        			模态窗口地址，单据加载的地址
			                hyperlink.setOnclick("callFuntion('modal','"+oper.get("operhidesel").replace("\"","")+"','0','0')");
			                hyperlink.setEvents("function");
		        		}
		                // Both function-event variants record usefuntype "modal" and the chosen
		                // operhide in OTHERMAP. Events other than choose and function only get
		                // their label and event name.
		                Map<String, Object> other=new HashMap<String, Object>();
		                other.put("usefuntype", "modal");
		                other.put("functionSel", oper.get("operhide"));
		                hyperlink.setOTHERMAP(other);
		            }
		            buttons.add(hyperlink);
		            ii++;
		        }
	    	if("extb".equals(reladress)){
	    		queryListTemplateDomain.setExtButtons(buttons);
	    	}else{
		    	resultDomain.setButtons(buttons);
		    	resultDomain.setXLineIndex("0");
		    	resultDomain.setYLineIndex(""+i);
		    	results.add(resultDomain);
	    	}
        }
        tableReareaDomain.setResults(results);
        // Every query list gets submit, reset and Excel-export buttons at y 0, 1 and 2. The export
        // file is named after prod_name.
        List<ButtonDomain> queryButtons = new AutoArrayList<ButtonDomain>(ButtonDomain.class);
        ButtonDomain buttonDomain = new ButtonDomain();
		buttonDomain.setType("submit");
		buttonDomain.setXLineIndex("0");
		buttonDomain.setYLineIndex("0");
		queryButtons.add(buttonDomain );
		buttonDomain  = new ButtonDomain();
		buttonDomain.setType("reset");
		buttonDomain.setXLineIndex("0");
		buttonDomain.setYLineIndex("1");
		queryButtons.add(buttonDomain );
		buttonDomain  = new ButtonDomain();
		buttonDomain.setType("rexcel");
		buttonDomain.setLabel("导出Excel");
		buttonDomain.setXLineIndex("0");
		buttonDomain.setYLineIndex("2");
		buttonDomain.setExportFileName(fun.get("prod_name"));
		queryButtons.add(buttonDomain );
        queryListTemplateDomain.setQueryButtons(queryButtons);
        // The function row is inserted before the template is attached. The template is then
        // stored through saveModelParamSetting on the same model.
        functionManageService.insertFunc(RdpFunctionInfoModel1);//保存功能
        List<TableReareaDomain> tableReareas = new AutoArrayList<TableReareaDomain>(TableReareaDomain.class);
        tableReareas.add(tableReareaDomain );
        queryListTemplateDomain.setTableReareas(tableReareas);
        RdpFunctionInfoModel1.setTemplate(queryListTemplateDomain);
        // saveQueryListTemplate then stores the raw settings, adding prod_code, sort and coltype
        // into the same maps. This runs last, so those extra keys do not affect the template
        // already built.
        functionManageService.saveModelParamSetting(RdpFunctionInfoModel1);
        
        //保存快速设置的表单
        saveQueryListTemplate(map);
    }

    
    /**
     * 查询模板 获取时间列表
     * @param rdpQueryListTemplateDomain
     * @return
     */
    public List<RdpQueryListTemplateDomain> selectQueryListTemplatetimeList(
			RdpQueryListTemplateDomain rdpQueryListTemplateDomain) {
    	 // The mapper statement is chosen by database type: one for MySQL, one for Oracle, and the
    	 // default statement for DB2 and every other type.
    	 List<RdpQueryListTemplateDomain> list= new ArrayList<RdpQueryListTemplateDomain>();
    	 if("mysql".equals(SystemUtil.getDbType())){
			 list=rdpQueryListTemplateMapper.selectQueryListTemplatetimeListmysql(rdpQueryListTemplateDomain);
	    }else if("oracle".equals(SystemUtil.getDbType())){
	    	list=rdpQueryListTemplateMapper.selectQueryListTemplatetimeListorcl(rdpQueryListTemplateDomain);
	    }else{
	    	list=rdpQueryListTemplateMapper.selectQueryListTemplatetimeList(rdpQueryListTemplateDomain);
	    }
		return list;
	}
    /**
     * 查询模板 查询模板定义列表
     * @param rdpQueryListTemplateDomain
     * @return
     */
	public List<RdpQueryListTemplateDomain> selectQueryListqueryPage(
			RdpQueryListTemplateDomain rdpQueryListTemplateDomain) {
		// Passes the filter domain unchanged to the mapper's selectQueryList.
		return rdpQueryListTemplateMapper.selectQueryList(rdpQueryListTemplateDomain);
	}
	/**
	 * 查询指定产品的版本号
	 * @param prod_code
	 * @param type
	 * @return
	 */
	public Integer selectLogVersion(String prod_code ,String type) {
		// Callers treat a null result as "no version yet" and use 1.
		return rdpQueryListTemplateMapper.selectLogVersion(prod_code,type);
		
	}
    /**
     * 保存信息维护的基本信息
     * @param map 包含保存的信息
     */
    public void saveAddInfo( Map<String, Object> map){
    	// This id is the detail table that the save button's logicparamcfg maps its three result
    	// keys to.
    	String tableid = "detailTable0";
        Map<String, String> fun = (Map<String, String>) map.get("fun");
        String prod_code = fun.get("prod_code");
        String prod_name = fun.get("prod_name");
        String operAtt = fun.get("operAtt");
        String table = fun.get("tabname");
//        保存功能
        RdpFunctionInfoModel RdpFunctionInfoModel1 = new RdpFunctionInfoModel();
        // functionSet uses tcode "maintain" and dftlid "select"+prod_code, which is the select
        // flow that sqlCreate creates below.
        functionSet(fun,RdpFunctionInfoModel1,"maintain");
        
        List<Map<String,String>> detailSetlist = (List<Map<String,String>>) map.get("detailSetlist");
        InfoMaintainTemplateDomain infoMaintainTemplateDomain = new InfoMaintainTemplateDomain();
        FuncsScriptDomain funcs = new FuncsScriptDomain();
        funcs.setIscheck("on");
        infoMaintainTemplateDomain.setFuncs(funcs);
        List<DetailTableAreaDomain> detailTableAreas = new AutoArrayList<DetailTableAreaDomain>(DetailTableAreaDomain.class);
        DetailTableAreaDomain detailTableAreaDomain = new DetailTableAreaDomain();
        detailTableAreaDomain.setId(tableid);
        detailTableAreaDomain.setResultkey("RstSetselect"+prod_code);
        // Items are placed two per row, so the row count is the ceiling of n/2. For example, 5
        // items give 5/2 = 2 plus 1 for the remainder, which is 3.
        int a = detailSetlist.size()%2;
        int num = (detailSetlist.size())/2;
        if(a>0)
        	num++;
        detailTableAreaDomain.setRows(""+num);
        detailTableAreaDomain.setColumn("4");
        List<DataItemDomain> dataItems = new AutoArrayList<DataItemDomain>(DataItemDomain.class);
        List<String> keycol = new ArrayList<String>();
        List<ProductParamModel> productParams = new ArrayList<ProductParamModel>();
        int x = -1;
        Map col = new HashMap();
        // An even index starts a new row at y 0 and an odd index goes to y 2. So i=0 goes to
        // (0,0), i=1 to (0,2) and i=2 to (1,0). x starts at -1 so the first increment gives row 0.
        for (int i = 0 ; i < detailSetlist.size() ; i++) {
        	Map<String, String> detailSet = detailSetlist.get(i);
        	if((i%2) == 0)
        		x++;
        	DataItemDomain dataItemDomain = new DataItemDomain();
        	dataItemDomain.setXLineIndex(""+x);
        	int y = 0;
        	if((i%2)>0)
        		y = 2;
        	dataItemDomain.setYLineIndex(""+y);
        	dataItemDomain.setId(detailSet.get("id"));
        	// col maps each id to its datatype for sqlCreate. Because it is a HashMap, duplicate
        	// ids collapse into one column and the SQL column order follows hash iteration rather
        	// than list order.
        	col.put(detailSet.get("id"), detailSet.get("datatype"));
        	dataItemDomain.setLabel(detailSet.get("label"));
        	// Empty fcode, prod_name and operAtt are passed. A logic2 dictionary therefore gets
        	// prod_code equal to the bare id, such as "dept", with an empty name.
        	inputcolDeal( detailSet,dataItemDomain,"","","");
        	// A key field is marked isKey. Its id goes into keycol, which forms the where clause
        	// of the select, check and delete SQL, and it also becomes a product parameter.
        	if("y".equals(detailSet.get("iskey"))){
        		dataItemDomain.setIsKey("on");//是否关键字
        		ProductParamModel paramModal = new ProductParamModel();
        		keycol.add(detailSet.get("id"));
        		paramModal.setParamcode(detailSet.get("id"));
        		paramModal.setParamname(detailSet.get("label"));
        		paramModal.setParamdescrib(detailSet.get("label"));
        		paramModal.setProd_code(prod_code);
        		paramModal.setProd_type("rdp");
        		paramModal.setProd_version(1);
        		paramModal.setParamtype("1");
        		productParams.add(paramModal);
        	}
        	dataItemDomain.setNotnull(detailSet.get("notnull"));
        	dataItems.add(dataItemDomain);
		}
//        添加隐藏字段传递解析模式

		DataItemDomain dataItemDomain = new DataItemDomain();
    	// A hidden "anamode" item with defaulttype "3" carries the parse mode, such as query,
    	// update or create. The check SQL built by sqlCreate compares ${anamode} with 'create'.
    	dataItemDomain.setId("anamode");
    	dataItemDomain.setLabel("解析模式");
    	dataItemDomain.setType("hide");
		dataItemDomain.setDefaulttype("3");
		dataItemDomain.setDefaultval("anamode");
    	dataItemDomain.setXLineIndex("0");
    	dataItemDomain.setYLineIndex("0");
		dataItems.add(dataItemDomain);
		ProductParamModel paramModal = new ProductParamModel();
		paramModal.setParamcode("anamode");
		paramModal.setParamname("解析模式");
		paramModal.setParamdescrib("查询query、修改update、新增create");
		paramModal.setProd_code(prod_code);
		paramModal.setProd_type("rdp");
		paramModal.setProd_version(1);
		paramModal.setParamtype("1");
		productParams.add(paramModal);
        // The anamode parameter is always added, so at least one parameter is reinserted after the
        // delete.
        ProductUtil.deleteProdparam("rdp",prod_code,1);
        if(productParams.size()>0)
        	ProductUtil.insertProdParamBatch(productParams);
        detailTableAreaDomain.setDataItems(dataItems);
        detailTableAreas.add(detailTableAreaDomain );
        infoMaintainTemplateDomain.setDetailTableAreas(detailTableAreas );
//        添加按钮
        List<ButtonDomain> bottomButtons = new AutoArrayList<ButtonDomain>(ButtonDomain.class);

        ButtonDomain buttonDomain = new ButtonDomain();
		buttonDomain.setType("save");
		buttonDomain.setLabel("保存");
        buttonDomain.setLogic("save"+prod_code);
        buttonDomain.setLogicType("logs");
        // Maps the check, delete and insert result keys for this prod_code to the detail table.
        // For prod_code "P1" it gives
        // {"RstSetcheckP1":"detailTable0","RstSetdeleteP1":"detailTable0","RstSetinsertP1":"detailTable0"}.
        String logicparamcfg = "{\"RstSetcheck" + prod_code + "\":\"" + tableid 
        		+ "\",\"RstSetdelete" + prod_code + "\":\"" + tableid 
        		+ "\",\"RstSetinsert" + prod_code + "\":\"" + tableid + "\"}";
        buttonDomain.setLogicparamcfg(logicparamcfg);
		bottomButtons.add(buttonDomain );
		// Setting the position after add still takes effect, because the list holds the same
		// object.
		buttonDomain.setXLineIndex("0");
		buttonDomain.setYLineIndex("0");
		ButtonDomain buttonDomain2 = new ButtonDomain();
		buttonDomain2.setType("closeBtn");
		buttonDomain2.setLabel("");
		buttonDomain2.setXLineIndex("0");
		buttonDomain2.setYLineIndex("1");
		bottomButtons.add(buttonDomain2 );
		infoMaintainTemplateDomain.setBottomButtons(bottomButtons);
		
		//生成保存查询删除的sql
		sqlCreate(col,keycol,table,prod_code,prod_name,operAtt);
		
		// By this point sqlCreate has saved the select, check, delete and insert logics and the
		// "select"/"save" flows named by this function's dftlid and its save button.
		functionManageService.insertFunc(RdpFunctionInfoModel1);//保存功能
		RdpFunctionInfoModel1.setTemplate(infoMaintainTemplateDomain);
        functionManageService.saveModelParamSetting(RdpFunctionInfoModel1);
        
        //保存快速设置的表单
        String date = DateUtil.getCurTime();
        //先删除之前的记录
        deletetempDefine(prod_code);
        // The header is tagged temptype "adddetail" and records the table name. The earlier header
        // and detail rows for this prod_code were deleted just before.
        Map<String, Object> map2 = new HashMap<String,Object>();
        map2.put("prod_code", prod_code);
        map2.put("prod_name", prod_name);
        map2.put("createtime", date);
        map2.put("tabname", table);
        map2.put("temptype", "adddetail");
    	rdpQueryListTemplateMapper.inserttempDefine(map2);
        // Detail rows are stored under coltype "1" with empty paging and reladress values. Their
        // maps gain the keys added by insertQueryListTemplate only after the template has been
        // built.
        List<RdpQueryListTemplateDomain> list = (List<RdpQueryListTemplateDomain>) map.get("detailSetlist");
        insertQueryListTemplate(prod_code,prod_name,"","",
        		"1",date,list);
	}
    
    /**
     * 生成sql 保存到流程中
     * @param colTypes
     * @param keystr
     */
	public void sqlCreate(Map<String,String> colTypes ,List<String> keystr,String table,String fcode,String fcodename,String operAtt) {
		// Builds a comma-separated column list and a matching placeholder list in one pass, so
		// both stay in the same HashMap order. Money columns get ${} placeholders, which MyBatis
		// substitutes as raw text; all others get #{} bound parameters. Example: {name:text,
		// amt:money} gives "name,amt" and "#{name},${amt}".
		String value = "";// 插入语句使用
		String cols = "";// 选择数据列
		for(String key : colTypes.keySet()) {
			String type = colTypes.get(key);
			if("".equals(cols))
				cols = key;
			else
				cols = cols +","+key;
			if("money".equals(type)) {
				if("".equals(value))
					value = "${"+key+"}";
				else
					value = value +",${"+key+"}";
			}else{
				if("".equals(value))
					value = "#{"+key+"}";
				else
					value = value +",#{"+key+"}";
			}
		}
		StringBuffer selectsql = new StringBuffer();// 查询
		StringBuffer deletesql = new StringBuffer();// 删除
		StringBuffer checksql = new StringBuffer();// 校验
		// The select, delete and check statements start with "where 1=1" so that each key can be
		// appended as " and key= #{key}". With no keys, all three apply to every row of the table.
		selectsql.append("<select id=\"autoSql.logicselect"+fcode+"\" > select "+cols+" from "+table+" where 1=1 ");
		deletesql.append("<delete id=\"autoSql.logicdelete"+fcode+"\" >  delete from "+table+" where 1=1 ");
		// The check query returns one row per existing record with the same keys. Its flag is '2'
		// only when ${anamode} is 'create', and when no record matches there is no row at all.
		checksql.append("<select  id=\"autoSql.logiccheck"+fcode+"\" > select  case when '${anamode}'='create' then '2' else  '' end  as flag,'数据已存在，请重新添加' as checkmsg from   "
				+ table+" where 1=1 ");
		//循环增加条件
		for(int i = 0 ; i<keystr.size() ;i++) {
			
			String id = keystr.get(i);
	    	// For the key "id" this appends " and id= #{id}", binding the key value as a
	    	// parameter.
	    	String param = " #{"+keystr.get(i)+"}";
	    	selectsql.append(" and "+id+"="+ param );
			deletesql.append(" and "+id+"="+ param );
			checksql.append(" and "+id+"="+ param );
		}
		selectsql.append("</select>");
        deletesql.append("</delete>");
        checksql.append("</select>");
        // Example: table "T_A" with columns "name,amt" gives "insert into T_A(name,amt) values
        // (#{name},${amt})".
        String insertsql = "<insert id=\"autoSql.logicinsert"+fcode+"\" > insert into "+table+"("+cols+") values ("+value+") </insert>";
        // 添加查询逻辑
        RdpLogicInfoModel rdpLogicInfoModel = new RdpLogicInfoModel();
		// The select logic is stored under "select"+fcode with sqlExecuteType "1".
		rdpLogicInfoModel.setLbody(selectsql.toString());
		rdpLogicInfoModel.setLtype("0");
		rdpLogicInfoModel.setProd_type("log");
		rdpLogicInfoModel.setProd_code("select"+fcode);
		rdpLogicInfoModel.setProd_name("查询"+fcodename);
		rdpLogicInfoModel.setProd_version(1);
		rdpLogicInfoModel.setVisiblerange("public");//如何确定逻辑的可见范围
		rdpLogicInfoModel.setSup_code("_PUBLIC");
		rdpLogicInfoModel.setSup_type("_PUBLIC");
		rdpLogicInfoModel.setOperAtt(operAtt);
		rdpLogicInfoModel.setModule("_public");
		rdpLogicInfoModel.setSqlExecuteType("1");
		logicManageService.saveLogicInfo(rdpLogicInfoModel);
		
		//保存逻辑流程
		RdpLogicInfoModel LogicsInfoModel = new RdpLogicInfoModel();
		// The "logs" flow "select"+fcode has the select logic as its only child. It is the flow
		// the function's dftlid names in functionSet.
		LogicsInfoModel.setProd_type("logs");
		LogicsInfoModel.setProd_code("select"+fcode);
		LogicsInfoModel.setProd_name("查询"+fcodename);
		LogicsInfoModel.setProd_version(1);
		LogicsInfoModel.setVisiblerange("public");//如何确定逻辑的可见范围
		LogicsInfoModel.setSup_code("_PUBLIC");
		LogicsInfoModel.setSup_type("_PUBLIC");
		LogicsInfoModel.setOperAtt(operAtt);
		LogicsInfoModel.setModule("_public");
		logicManageService.saveLogicInfo(LogicsInfoModel);
		Map<String, Object> spFamily=new HashMap<String,Object>();
		spFamily.put("prod_code", "select"+fcode);
		spFamily.put("prod_version", "1");
		List<RdpLogicInfoModel> listLogicModel1 = new ArrayList<RdpLogicInfoModel>();
		listLogicModel1.add(rdpLogicInfoModel);
		spFamily.put("children", listLogicModel1);
		logicManageService.saveChildrenLogics(spFamily);
		
		// 校验、删除、插入逻辑
		List<RdpLogicInfoModel> listLogicModel2 = new ArrayList<RdpLogicInfoModel>();
		
        // The check logic is the only one saved with sqlExecuteType "2". The save flow's children
        // are listed in the order check, delete, insert.
        RdpLogicInfoModel checkrdpLogic = new RdpLogicInfoModel();
        checkrdpLogic.setLbody(checksql.toString());
        checkrdpLogic.setLtype("0");
        checkrdpLogic.setProd_type("log");
        checkrdpLogic.setProd_code("check"+fcode);
        checkrdpLogic.setProd_name("校验"+fcodename);
        checkrdpLogic.setProd_version(1);
        checkrdpLogic.setVisiblerange("public");
        checkrdpLogic.setSup_code("_PUBLIC");
        checkrdpLogic.setSup_type("_PUBLIC");
        checkrdpLogic.setOperAtt(operAtt);
        checkrdpLogic.setModule("_public");
        checkrdpLogic.setSqlExecuteType("2");
        logicManageService.saveLogicInfo(checkrdpLogic);
        listLogicModel2.add(checkrdpLogic);
        RdpLogicInfoModel deleterdpLogic = new RdpLogicInfoModel();
		deleterdpLogic.setLtype("0");
		deleterdpLogic.setProd_type("log");
		deleterdpLogic.setProd_version(1);
		deleterdpLogic.setVisiblerange("public");//如何确定逻辑的可见范围
		deleterdpLogic.setSup_code("_PUBLIC");
		deleterdpLogic.setSup_type("_PUBLIC");
		deleterdpLogic.setOperAtt(operAtt);
		deleterdpLogic.setModule("_public");
		deleterdpLogic.setSqlExecuteType("1");
		deleterdpLogic.setProd_code("delete"+fcode);
		deleterdpLogic.setProd_name("删除"+fcodename);
		deleterdpLogic.setLbody(deletesql.toString());
		listLogicModel2.add(deleterdpLogic);
        logicManageService.saveLogicInfo(deleterdpLogic);
        
        RdpLogicInfoModel insertrdpLogic = new RdpLogicInfoModel();
        insertrdpLogic.setLtype("0");
        insertrdpLogic.setProd_type("log");
        insertrdpLogic.setProd_version(1);
        insertrdpLogic.setVisiblerange("public");//如何确定逻辑的可见范围
        insertrdpLogic.setSup_code("_PUBLIC");
        insertrdpLogic.setSup_type("_PUBLIC");
        insertrdpLogic.setOperAtt(operAtt);
        insertrdpLogic.setModule("_public");
        insertrdpLogic.setSqlExecuteType("1");
        insertrdpLogic.setProd_code("insert"+fcode);
        insertrdpLogic.setProd_name("添加"+fcodename);
        insertrdpLogic.setLbody(insertsql.toString());
		listLogicModel2.add(insertrdpLogic);
        logicManageService.saveLogicInfo(insertrdpLogic);
        
        //保存逻辑流程
        RdpLogicInfoModel LogicsInfoModel2 = new RdpLogicInfoModel();
        LogicsInfoModel2.setProd_type("logs");
        // The "save"+fcode flow matches the logic name on the save button built in saveAddInfo.
        LogicsInfoModel2.setProd_code("save"+fcode);
        LogicsInfoModel2.setProd_name("保存"+fcodename);
        LogicsInfoModel2.setProd_version(1);
        LogicsInfoModel2.setVisiblerange("public");//如何确定逻辑的可见范围
        LogicsInfoModel2.setSup_code("_PUBLIC");
        LogicsInfoModel2.setSup_type("_PUBLIC");
        LogicsInfoModel2.setOperAtt(operAtt);
        LogicsInfoModel2.setModule("_public");
        logicManageService.saveLogicInfo(LogicsInfoModel2);
        Map<String, Object> spFamily2 = new HashMap<String,Object>();
        spFamily2.put("prod_code", "save"+fcode);
        spFamily2.put("prod_version", "1");
        spFamily2.put("children", listLogicModel2);
        logicManageService.saveChildrenLogics(spFamily2);
	}
	
	/**
	 * 结果集设置存储一部分信息（下拉框存储逻辑、其他设置）
	 * @param map
	 * @param domain
	 */
	public void inputcolDeal( Map<String, String> map,InputTypeDomain domain,String fcode,String prod_name,String operAtt) {
		// Applies the same input-type rules as the condition loop in saveModalTemplate, but to any
		// InputTypeDomain. A window type falls through to the final else and keeps type "window".
		// A null type throws at contains.
		String type = map.get("type");
    	String id = map.get("id");
    	if("window".equals(type)){
    		domain.setFuncode("callFuntion('modal','"+map.get("operhidesel")+"','0','0')");
    		domain.setTargetString(id+","+id+"name");
    		domain.setSourceString(id+","+id+"name");
    	}
    	if("yyyy-MM-dd".equals(type) || "yyyyMM".equals(type)){
    		domain.setCtype("");
    		domain.setDefaulttype("1");
        	domain.setDefaultformat(type);
        	domain.setType("time");
        	domain.setTimeType("data");
        	domain.setDateFmt(type);
        	Map<String, Object> otherval = new HashMap<String, Object>();
        	otherval.put("initDefaultval", "on");
        	domain.setOTHERMAP(otherval);
    	}else if(type.contains("select")){
    		domain.setDicval(map.get("dicval"));
    		domain.setType("select");
    		String dictyype = map.get("dictype");
    		if("logic1".equals(dictyype) || "logic2".equals(dictyype)){
    			domain.setDictype("logic");
    			if(!"".equals(map.get("dictsqlval")) && map.get("dictsqlval") != null 
    					&& "logic2".equals(dictyype)){
    				// A logic2 dictionary with SQL gets dicval fcode+id, which matches the
    				// prod_code of the logic record saved just below.
    				domain.setDicval(fcode+id);
    				RdpLogicInfoModel rdpLogicInfoModel=new RdpLogicInfoModel();
        			String lbody = map.get("dictsqlval");
        			String start="<select id=\"autoSql.logic"+fcode+"\" >";
                	String end="</select>";
        			lbody = start+lbody+end;
            		rdpLogicInfoModel.setLbody(lbody);
            		rdpLogicInfoModel.setLtype("0");
            		rdpLogicInfoModel.setProd_type("log");
            		rdpLogicInfoModel.setProd_code(fcode+id);
            		rdpLogicInfoModel.setProd_name(prod_name);
            		rdpLogicInfoModel.setProd_version(1);
            		rdpLogicInfoModel.setVisiblerange("public");//如何确定逻辑的可见范围
            		rdpLogicInfoModel.setSup_code("_PUBLIC");
            		rdpLogicInfoModel.setSup_type("_PUBLIC");
            		rdpLogicInfoModel.setOperAtt(operAtt);
            		rdpLogicInfoModel.setModule("_public");
            		rdpLogicInfoModel.setSqlExecuteType("1");
    				logicManageService.saveLogicInfo(rdpLogicInfoModel);
    			}
    		}else{
    			domain.setDictype(dictyype);
    		}
    		if(type.contains("multi")){
    			domain.setSelectmultiple("on");
    		}if(type.contains("tree")){
    			domain.setSelectTree("on");
    		}if(type.contains("leaf")){
    			domain.setOnlyLeafCheck("on");
    		}
    	}else{
    		domain.setType(map.get("type"));
    	}
	}
	
	//保存功能的基本信息
	public void functionSet(Map<String, String> fun,RdpFunctionInfoModel RdpFunctionInfoModel1,String tcode) {
		
		// Fills the same function fields as saveModalTemplate, except that tcode comes from the
		// caller and dftlid is "select"+fcode. The version falls back to 1 when no rdp version is
		// stored.
		String fcode = fun.get("prod_code");
        String operAtt = fun.get("operAtt");
        RdpFunctionInfoModel1.setFname(fun.get("prod_name"));
        RdpFunctionInfoModel1.setFcode(fcode);
        RdpFunctionInfoModel1.setFtype("1");
        RdpFunctionInfoModel1.setTcode(tcode);
        RdpFunctionInfoModel1.setDftlid("select"+fcode);
        RdpFunctionInfoModel1.setIsinit("1");
		RdpFunctionInfoModel1.setCreator(ActiveUserService.readActiveUser().getAccount());
        RdpFunctionInfoModel1.setCreatdate(DateUtil.getcurDate());
        RdpFunctionInfoModel1.setProd_type("rdp");
        RdpFunctionInfoModel1.setProd_code(fcode);
        RdpFunctionInfoModel1.setProd_name(fun.get("prod_name"));
        Integer version = selectLogVersion(fcode,"rdp");
        if(version == null)
        	version = 1;
        RdpFunctionInfoModel1.setProd_version(version);
        RdpFunctionInfoModel1.setVisiblerange("public");//如何确定功能部件的可见范围
        RdpFunctionInfoModel1.setSup_code("_PUBLIC");
        RdpFunctionInfoModel1.setSup_type("_PUBLIC");
        RdpFunctionInfoModel1.setOperAtt(operAtt);
        RdpFunctionInfoModel1.setModule("_public");
        RdpFunctionInfoModel1.setDftltype("logs");
	}
    
	/**
	 * 删除快速开发模板定义及其明细
	 * @param prod_code
	 */
	public void deletetempDefine(String prod_code){
        // Removes the detail rows before the header for this prod_code, so both are gone before
        // either save method inserts new ones.
        rdpQueryListTemplateMapper.deleteQueryListTemplate(prod_code);
		rdpQueryListTemplateMapper.deletetempDefine(prod_code);
	}

}
