/*
 * Manages logic definitions and logic groups: it reads a logic's detail and its ordered children,
 * saves a logic, rewrites a group's child relations, and turns uploaded Excel sheets into SELECT
 * ... FROM DUAL statements wrapped as select bodies. saveAllLogics calls saveLogicInfo before
 * saveChildrenLogics, so the parent definition is stored before its relations are replaced. The
 * child lookups read RDP_LOGICSRELATION directly, with the code escaped by escapeSqlLiteral. They
 * then resolve each child's version through ProductUtil for the requested state, which defaults to
 * "modifying". impDataForCreateResult chains the Excel path into queryLogicDetail and
 * saveLogicInfo.
 */
package com.almevel.product.rdp.logicmanage.service;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DoubleUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.logicmanage.mapper.RdpLogicInfoMapper;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.rdpanalysis.service.DnyAnaSqlMapService;
import com.almevel.product.rdp.util.DetailAndList;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.dom4j.DocumentHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class LogicManageService extends BaseService<RdpLogicInfoModel> {
    @Autowired
    private RdpLogicInfoMapper<RdpLogicInfoModel> mapper;

    @Autowired
    private DnyAnaSqlMapService dnyAnaSqlMapService;

    @Override
	public RdpLogicInfoMapper<RdpLogicInfoModel> getMapper() {
		return this.mapper;
	}

    /**
     * The mapper is queried only when prod_code is non-empty; otherwise the argument comes back
     * unchanged. A null from the mapper is returned as null, without filling base info.
     */
    public RdpLogicInfoModel queryLogicDetail(RdpLogicInfoModel logicInfo) {
		if(StringUtil.isNotEmpty(logicInfo.getProd_code())) {
			logicInfo = mapper.queryLogicDetail(logicInfo);
			if (null!=logicInfo){
				ProductUtil.fillProdBaseInfo(logicInfo);
			}
		}
		return logicInfo;
	}

    /**
     * Builds one entry per relation row of the group, in ONO order. Each child's version comes
     * from ProductUtil.queryVersion for the state, not from the relation row.
     */
    public List<RdpLogicInfoModel> queryChildrenList(RdpLogicInfoModel logicInfo) {
		String prod_code = logicInfo.getProd_code();
		Integer prod_version = logicInfo.getProd_version();
		String sub_prod_code ="";
		Integer sub_prod_version = 0;
		
		String state = logicInfo.getState();
		state = state!=null&&!"".equals(state) ? state : "modifying";
		
		List<RdpLogicInfoModel> childList = new ArrayList<RdpLogicInfoModel>();
		String strSql = "SELECT LID FROM RDP_LOGICSRELATION WHERE LSID ='" + escapeSqlLiteral(prod_code)+"'"+" AND LSVERNO="+ prod_version+ " ORDER BY ONO ASC";
		
		List<Map<String,Object>> childLogics = DBExecutor.doQueryMapList(strSql);
		
		// The parent keys stay fixed, while the sub_prod_* keys are overwritten for each child
		// before the mapper call.
		Map<String,Object> queryMap = new HashMap<String,Object>();
		queryMap.put("prod_code", prod_code);
		queryMap.put("prod_version", prod_version);
		queryMap.put("prod_type", "logs");
		
		for(Map<String,Object> childLogic : childLogics){
			sub_prod_code = String.valueOf(childLogic.get("LID"));
			sub_prod_version = ProductUtil.queryVersion("log", sub_prod_code, state);
			
			queryMap.put("sub_prod_code", sub_prod_code);
			queryMap.put("sub_prod_version", sub_prod_version);
			queryMap.put("sub_prod_type", "log");
			// If the mapper finds no detail for a child, the null is added as-is, so the list
			// keeps one slot per relation row.
			childList.add(mapper.queryChildDetail(queryMap));
			
		}
		return childList;
	}

    /**
     * The returned message is the one from saveLogicInfo. The children are still saved when that
     * message is non-empty, because saveLogicInfo returns a parse message instead of throwing.
     */
    public String saveAllLogics(DetailAndList<RdpLogicInfoModel,RdpLogicInfoModel> model,HttpServletRequest request) {
		RdpLogicInfoModel logicModel = model.getDetail();
		List<RdpLogicInfoModel> listLogicModel = model.getChildList();
		
		String msg = saveLogicInfo(logicModel);
		
		if(null != listLogicModel){
			Map<String,Object> spFamily = new HashMap<String,Object>();
			
			// Without a request, the group key is the detail's prod_code with version "1". With a
			// request, non-empty request parameters win over the detail's code and version.
			if(request==null){
				spFamily.put("prod_code",logicModel.getProd_code());
				spFamily.put("prod_version","1");
			}else{
				String prodCode = request.getParameter("prod_code");
				if(StringUtil.isEmpty(prodCode)){
					prodCode = logicModel.getProd_code();
				}
				spFamily.put("prod_code", prodCode);
				
				String prodVersion = request.getParameter("prod_version");
				if(StringUtil.isEmpty(prodVersion)){
					prodVersion = logicModel.getProd_version().toString();
				}
				spFamily.put("prod_version", prodVersion);
			}
			// A non-null but empty child list still reaches saveChildrenLogics, which then only
			// deletes the existing relations.
			spFamily.put("prod_type", "logs");
			spFamily.put("children",listLogicModel);
			saveChildrenLogics(spFamily);
		}
		return msg;
	}
	
	/**
	 * The model is validated first and then stamped with the active user's org code and account.
	 * Only operAtt "create" inserts the product definition; any other value, including null,
	 * updates it and replaces the logic row by delete then insert.
	 */
	public String saveLogicInfo(RdpLogicInfoModel logicInfo){
		this.checkLogicInfo(logicInfo); //校验字段信息
		ActiveUser user = ActiveUserService.readActiveUser();
		logicInfo.setProd_dept(user.getOrgCode());
		logicInfo.setRec_modifyid(user.getAccount());
		
		String msg = "";
		if("create".equals(logicInfo.getOperAtt())){
			ProductUtil.insertProductDefine(logicInfo);
			mapper.saveLogicInfo(logicInfo);
		}else{
			ProductUtil.updateProductDefine(logicInfo);
			mapper.deleteLogicInfo(logicInfo);
			mapper.saveLogicInfo(logicInfo);
		}
		//对logic中的sql进行解析
		if("log".equals(logicInfo.getProd_type()) && "0".equals(logicInfo.getLtype())){
			try {
				dnyAnaSqlMapService.dnyAnaLogicSqlMap(logicInfo.getProd_code(), logicInfo.getProd_version());
			} catch (NoRollbackException e) {
				return e.getMessage();
			}
		}
		return msg;
	}
	
	/**
	 * Checks five texts (the compatible, DB2, Oracle and MySQL bodies and the error message), each
	 * only when non-blank. The first one that fails throws, naming its label. A null model passes.
	 */
	private void checkLogicInfo(RdpLogicInfoModel logicInfo) {
		if (logicInfo != null) {
			String text = logicInfo.getLbody();
			if(text != null && !"".equals(text.trim())){
				checkTextOfParseXml(text, "兼容逻辑定义");
			}
			
			text = logicInfo.getLbodyDbt();
			if(text != null && !"".equals(text.trim())){
				checkTextOfParseXml(text, "DB2逻辑定义");
			}
			
			text = logicInfo.getLbodyOra();
			if(text != null && !"".equals(text.trim())){
				checkTextOfParseXml(text, "ORACLE逻辑定义");
			}
			
			text = logicInfo.getLbodyMysql();
			if(text != null && !"".equals(text.trim())){
				checkTextOfParseXml(text, "MYSQL逻辑定义");
			}
			
			text = logicInfo.getErrormsg();
			if(text != null && !"".equals(text.trim())){
				checkTextOfParseXml(text, "异常提示信息");
			}
		}
	}

	/**
	 * Wrapping in a root element lets fragments with several top-level elements parse; for
	 * example, "<select>a</select><update>b</update>" is well-formed only inside <root>. A bare
	 * "<" or "&" fails, and the parse error becomes the cause of the BusinessException.
	 */
	private void checkTextOfParseXml(String text, String errorMsg) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<root>").append(text.toString()).append("</root>");
			DocumentHelper.parseText(sb.toString());
		} catch (Exception e) {
			throw new BusinessException("字段("+errorMsg+")存在特殊字符(例如:<、<>、&lt;if&gt;中<与if 有空格  等),请去除特殊字符或者用 &lt;![CDATA[]]&gt; 括起来!", e);
		}
	}
	
	/**
	 * spFamily must hold prod_code, a prod_version whose string form is an integer (e.g. "1" or
	 * Integer 3, else NumberFormatException), and children. The old relations are always deleted
	 * first; both the relation rows and the product relations are written from the same list.
	 */
	public void saveChildrenLogics(Map<String, Object> spFamily) {
		RdpLogicInfoModel singleParent = new RdpLogicInfoModel(
				(String)spFamily.get("prod_code"),
				Integer.valueOf(String.valueOf(spFamily.get("prod_version"))),
				"logs");
		mapper.deleteLogicRelation(singleParent);
		List<ProductDefineModel> children = (List<ProductDefineModel>) spFamily.get("children");
		if(!children.isEmpty()){
			mapper.saveLogicRelation(spFamily);
			ProductUtil.saveProdRelation(singleParent, (List<ProductDefineModel>) spFamily.get("children"));
		}
	}

    /**
     * Walks the group's relation rows exactly as queryChildrenList does, but loads each child
     * through queryLogicDetailByProdRea and compares LSVERNO as a quoted literal.
     */
    public List<RdpLogicInfoModel> queryChildLogicsDetail(RdpLogicInfoModel parentLogic){
		String prod_code = parentLogic.getProd_code();
		Integer prod_version = parentLogic.getProd_version();
		String sub_prod_code = "";
		Integer sub_prod_version = 0;
		String state = parentLogic.getState();
		state = state != null && !"".equals(state) ? state : "modifying";
		
		List<RdpLogicInfoModel> childList = new ArrayList<RdpLogicInfoModel>();
		
		String strSql = "SELECT * FROM RDP_LOGICSRELATION WHERE LSID ='"
			+ escapeSqlLiteral(prod_code)+"'"+" AND LSVERNO='"+ prod_version+ "' ORDER BY ONO ASC";
		List<Map<String,Object>> childLogics = DBExecutor.doQueryMapList(strSql);
		
		Map<String,Object> queryMap = new HashMap<String,Object>();
		queryMap.put("prod_code", prod_code);
		queryMap.put("prod_version", prod_version);
		queryMap.put("prod_type", "logs");
		
		for(Map<String,Object> childLogic : childLogics){
			sub_prod_code = String.valueOf(childLogic.get("LID"));
			sub_prod_version = ProductUtil.queryVersion("log", sub_prod_code, state);
			queryMap.put("sub_prod_code", sub_prod_code);
			queryMap.put("sub_prod_version", sub_prod_version);
			queryMap.put("sub_prod_type", "log");
			childList.add(mapper.queryLogicDetailByProdRea(queryMap));
		}
		return childList;
	}

    //通过Excle文件生产能用的sql语句
	public List<String> impDataForCreateFile(String prod_code,MultipartFile file) {
		// Produces one SQL string per sheet and then wraps each one in a select body, keeping the
		// sheet order.
		List<String> sqlList = genSqlbyFile(file);
		return genLbodyBySql(prod_code, sqlList);
	}

	/**
	 * Each SQL string goes inside <select><![CDATA[ ... ]]></select>, so quotes, "<" and "&" in
	 * the SQL need no escaping to pass checkTextOfParseXml. The output has the same size and order
	 * as the input.
	 */
	public List<String> genLbodyBySql(String prod_code,
			List<String> sqlList) {
		List<String> lbodyList = new ArrayList<String>();
		for (int i = 0; i < sqlList.size(); i++) {
			String sql = sqlList.get(i);
			lbodyList.add(new StringBuffer("<select><![CDATA[ \n").append(sql).append("\n]]></select>").toString());
		}
		return lbodyList;
	}
	
    //解析excel文件
	public List<String> genSqlbyFile(MultipartFile file) {
		// No label row is read, so data starts at row 1 of every sheet.
		return genSqlbyFile(file, null);
	}
	
    /**
     * Row 0 of each sheet gives the column aliases, upper-cased. Each later row becomes one
     * SELECT, and the rows are joined by UNION ALL into a single string per sheet. For example,
     * headers name,age and a row Bob,3 give "SELECT'Bob' AS NAME,3 AS AGE FROM DUAL". When
     * labelList is given, row 1 of the first sheet only is read into it and skipped as data.
     */
    public List<String> genSqlbyFile(MultipartFile file,List<String> labelList) {
		List<String> msg = new ArrayList<String>();
		Workbook wk = null;
		try{
			String filename = null;
			filename = file.getOriginalFilename();
			// Only names ending .xlsx or .xls are opened, each in its own format; any other name
			// leaves msg empty and ends in the exception below.
			if(filename.endsWith(".xlsx") || filename.endsWith(".xls")
						){
					try (InputStream in = file.getInputStream()) {
						wk = WorkbookFactory.create(in);
					}
			}
			if (wk != null ) {
				for(int z = 0;z < wk.getNumberOfSheets(); z++){
					StringBuffer insertBuff = new StringBuffer("");
					Sheet sh = wk.getSheetAt(z);
					Row firstRow = sh.getRow(0);
					// getLastCellNum is one past the last cell index, so columns 0..n-1 of the
					// header are used. Later rows are read only that far, and their missing cells
					// become ''.
					int headersCount = firstRow.getLastCellNum();
					String[] headers = new String[firstRow.getLastCellNum()];
					for (int i = 0; i < headersCount; i++) {
						headers[i] = firstRow.getCell(i).toString().toUpperCase();
					}
					int startRow = 1;
					if(labelList != null && z == 0){
						startRow = 2;
						Row labelRow = sh.getRow(1);
						for (int i = 0; i < headersCount; i++) {
							Cell cell = labelRow.getCell(i);
							cell.setCellType(CellType.STRING);
							labelList.add(labelRow.getCell(i).toString());	
						}
					}
					// getLastRowNum is the zero-based index of the last row, hence the inclusive
					// loop bound.
					int rowsCount =sh.getLastRowNum();
					for (int i = startRow; i <= rowsCount; i++) {
						StringBuffer inBuff = new StringBuffer("SELECT");
						Row curRow = sh.getRow(i);
						for (int j = 0; j < headersCount; j++) {
							Cell cell = curRow.getCell(j);
							String cellString = getCellValue(cell);
							inBuff.append(cellString).append(" AS ").append(headers[j]);
							if(j != headersCount -1){
								inBuff.append(",");
							}else{
								inBuff.append(" FROM DUAL");
								// No UNION ALL follows the last row; data rows 1..3 give three
								// SELECTs joined by two UNION ALL.
								if(i != rowsCount){
									inBuff.append(" UNION ALL \n");
								}
							}
						}
						insertBuff.append(inBuff);
					}
					msg.add(insertBuff.toString());
				}
			}
		}catch (Exception e) {
			// Any failure, such as an unreadable file or a missing header, label or data row, is
			// reported with this one message, and the cause is not attached.
			throw new BusinessException("解析Excel文件异常");
		}finally{
			// The workbook is closed whether parsing succeeded or not, and close errors are
			// ignored.
			if(wk != null){
				try { wk.close(); } catch (IOException e) { }
			}
		}
		// File names that are not .xlsx or .xls, and workbooks with no sheets, leave msg empty and
		// end here with the same message.
		if(msg.size() == 0){
			throw new BusinessException("解析Excel文件异常");
		}
		return msg;
    }
	
    /**
     * Returns a SQL literal for one cell. Text, dates and booleans are quoted with inner single
     * quotes doubled, e.g. O'Neil becomes 'O''Neil' and true becomes 'true'. Plain numbers stay
     * unquoted, formatted with "0" when integral (12.0 gives 12) and with "0.00" otherwise.
     * Missing, blank and other cell types give ''.
     */
    private String getCellValue(Cell cell){
		if (cell == null) {
			return "''";
		}
		boolean isText = true;
		String cellValue = "";
		switch (cell.getCellType()) {
		case STRING:
			// Line breaks are removed so each value stays on one line of the generated SQL.
			cellValue = cell.getStringCellValue().trim().replaceAll("\n|\r", "");
			break;
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				// Date-formatted numeric cells are written as yyyy-MM-dd text and quoted.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				cellValue = sdf.format(DateUtil.getJavaDate(cell.getNumericCellValue())).toString();
			} else {
				isText = false;
				double num = cell.getNumericCellValue();
				if(DoubleUtil.isInteger(num)){
					cellValue = DoubleUtil.doubleToStr(num, "0");
				}else{
					cellValue = DoubleUtil.doubleToStr(num, "0.00");
				}
			}
			break;
		case BOOLEAN:
			cellValue = String.valueOf(cell.getBooleanCellValue());
			break;
		default:
			cellValue = "";
		}
		if(cellValue == null){
			return "''";
		}else if(isText){
			// 单引号转义为SQL字符串字面量
			return "'" + cellValue.replace("'", "''") + "'";
		}else{
			return cellValue;
		}
	}
	
    //通过文件上传导入逻辑
	public String impDataForCreateResult(RdpLogicInfoModel modal,MultipartFile file){
		// Only the first sheet's wrapped select body is used. prod_type is forced to "log" before
		// the stored detail is read, its lbody is replaced, and it is saved through saveLogicInfo.
		// The body is returned, not the save message.
		String msg = impDataForCreateFile(modal.getProd_code(),file).get(0);
		modal.setProd_type("log");
		RdpLogicInfoModel logicModal = queryLogicDetail(modal);
		logicModal.setLbody(msg);
		this.saveLogicInfo(logicModal);
		return msg;
	}

	public RdpLogicInfoModel selectRelMess(String prod_code){
		return getMapper().selectRelMess(prod_code);
	}

	/**
	 * Inserts one relation row from the map; importproduct in LogsProdManImpl builds such maps
	 * with the LSID, LSVERNO, LID, ONO, LSTYPE and LTYPE keys.
	 */
	public void insImpLogicRelationInfo(Map<String, String> logicRelation){
		getMapper().insImpLogicRelationInfo(logicRelation);
	}

	// 单引号转义为SQL字符串字面量
	private static String escapeSqlLiteral(String value) {
		// Doubling each single quote keeps the value inside one '...' literal, e.g. A'B becomes
		// A''B. A null stays null and concatenates as "null".
		return value == null ? null : value.replace("'", "''");
	}
}
