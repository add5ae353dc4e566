/*
 * Handles the logic-group product type, registered as "individualprodservicelogs". It deletes,
 * copies, exports to XML and imports from XML a group's own RDP_LOGICINFO row and its ordered
 * member rows in RDP_LOGICSRELATION. exportproduct and importproduct are paired: the
 * RDP_LOGICSINFO element written by export carries the ltype, usetime and relation entries that
 * import reads back under the target code and version. The lbody is written empty and restored
 * empty. Release and cache refresh do nothing for this type.
 */
package com.almevel.product.rdp.logicmanage.service;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.prodBase.service.IIndividualProdService;
import com.almevel.product.rdp.functionmanage.mapper.RdpFunctionInfoMapper;
import com.almevel.product.rdp.logicmanage.mapper.RdpLogicInfoMapper;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.RdpLogicInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.stereotype.Service;

/**
 * 逻辑组个性信息业务实现
 */
@Service("individualprodservicelogs")
public class LogsProdManImpl implements IIndividualProdService {
	/**
	 * 引入最新版本
	 * 
	 * @param code
	 * @param version
	 */
	public void releaseproduct(String code, int version){
		
	}

	/**
	 * 删除逻辑组个性信息
	 * 
	 * @param prod_code
	 * @param prod_version
	 * @throws ServiceException
	 */
	public void deleteproduct(String prod_code, int prod_version) {
		// Deletes the group row only where LTYPE is '9', then its relation rows by LSID and
		// LSVERNO. Both statements share one try block, so the first failure is wrapped in a
		// ServiceException naming the group code.
		String delLogsInfo = "DELETE FROM RDP_LOGICINFO WHERE LID = '" + escapeSqlLiteral(prod_code)
				+ "' AND LVERNO = '" + prod_version + "' AND LTYPE='9' ";
		
		String delLogsRea = "DELETE FROM RDP_LOGICSRELATION WHERE LSID = '"
				+ escapeSqlLiteral(prod_code) + "' AND LSVERNO = '" + prod_version + "' ";
		
		try {
			//删除逻辑组个性表
			DBExecutor.doModify(delLogsInfo);
			
			//删除逻辑组中逻辑关系表
			DBExecutor.doModify(delLogsRea);
		} catch (Exception e) {
			throw new ServiceException("删除逻辑组:" + prod_code+ "信息出错", e);
		}
	}

	/**
	 * 复制逻辑组个性信息
	 * 
	 * @param prod_code
	 * @param prod_version
	 * @param targetcode
	 * @param targetversion
	 * @throws ServiceException
	 */
	public void copyproduct(String prod_code, int prod_version,
			String targetcode, int targetversion) {
		// INSERT ... SELECT copies the source rows under the target code and version. Relation
		// rows keep LID, ONO, ISRSTSET and RSTSETCODE; for example, copying G v1 to H v2 writes
		// one H/2 row for each G/1 row. A source with no rows copies nothing.
		String copyLogsInfo = "INSERT INTO RDP_LOGICINFO(LID,LVERNO,LTYPE,"
				+ "LBODY,USETIME) (SELECT '" + escapeSqlLiteral(targetcode) + "' AS LID,'" +
						targetversion + "' AS LVERNO, LTYPE, LBODY, "
				+ "USETIME FROM RDP_LOGICINFO WHERE LTYPE='9' AND LID='"
				+ escapeSqlLiteral(prod_code) + "' AND LVERNO='" + prod_version + "')";
		String copyLogsRelInfo = "INSERT INTO RDP_LOGICSRELATION(LSID,LSVERNO,"
				+ "LID,ONO,ISRSTSET,RSTSETCODE) (SELECT '" + escapeSqlLiteral(targetcode) + "' AS LSID,'"
				+ targetversion + "' AS LSVERNO, LID, ONO, "
				+ "ISRSTSET, RSTSETCODE FROM RDP_LOGICSRELATION WHERE LSID='" + escapeSqlLiteral(prod_code)
				+ "' AND LSVERNO='" + prod_version+ "')";
		try {
			DBExecutor.doQuery(copyLogsInfo);
			DBExecutor.doQuery(copyLogsRelInfo);
		} catch (Exception e) {
			throw new ServiceException("复制逻辑组出错！逻辑组编号为【" + prod_code
					+ "】版本号为【" + prod_version + "】", e);
		}
	}

	/**
	 * 导出逻辑组个性信息
	 * 
	 * @param prod_code
	 * @param prod_version
	 */
	@Override
	public String exportproduct(String prod_code,int prod_version) {
		// The mapper is fetched by bean name on each call. When no logic is found, only an empty
		// RDP_LOGICSINFO element is returned.
		StringBuffer sb = new StringBuffer();
		sb.append("");
		@SuppressWarnings("unchecked")
		RdpFunctionInfoMapper<RdpFunctionInfoModel> rdpFunMapper = (RdpFunctionInfoMapper<RdpFunctionInfoModel>) ServiceAssistant
				.getServiceBean("rdpFunctionInfoMapper");
		RdpLogicInfoModel logicInfo = rdpFunMapper.selExpRdpLogicInfo(new RdpLogicInfoModel(prod_code,prod_version,"logs"));
		sb.append("<RDP_LOGICSINFO>");
		if(logicInfo != null){
			sb.append("<lid>").append(logicInfo.getProd_code()).append("</lid>");
			sb.append("<lverno>").append(logicInfo.getProd_version()).append("</lverno>");
			sb.append("<ltype>").append(logicInfo.getLtype()).append("</ltype>");
			sb.append("<usetime>").append(logicInfo.getUseTime()).append("</usetime>");
			String lbody = "";
			sb.append("<lbody>").append(lbody).append("</lbody>");
			
			//逻辑关系表
			sb.append("<RDP_LOGICSRELATIONS>");
			// Each relation row becomes one RDP_LOGICSRELATION element. A null column value is
			// printed as the text "null".
			List<Map<String, Object>> selClogicListByLsno = rdpFunMapper.selExpRdpLogicsRelation(logicInfo);
			if(selClogicListByLsno != null && selClogicListByLsno.size() !=0 ){
				for(Map<String,Object> map:selClogicListByLsno){
					sb.append("<RDP_LOGICSRELATION>");
					sb.append("<lsid>").append(map.get("LSID")).append("</lsid>");
					sb.append("<lsverno>").append(map.get("LSVERNO")).append("</lsverno>");
					sb.append("<lid>").append(map.get("LID")).append("</lid>");
					sb.append("<ono>").append(map.get("ONO")).append("</ono>");
					sb.append("<isrstset>").append(map.get("ISRSTSET")).append("</isrstset>");
					sb.append("<rstsetcode>").append(map.get("RSTSETCODE")).append("</rstsetcode>");
					sb.append("</RDP_LOGICSRELATION>");
				}
			}
			sb.append("</RDP_LOGICSRELATIONS>");
		}
		sb.append("</RDP_LOGICSINFO>");
		return sb.toString();
	}
	
	/**
	 * 导入逻辑组个性信息
	 * 
	 * @param prod_code
	 * @param prod_version
	 * @param xml
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void importproduct(String prod_code,int prod_version,String xml) {
		// Wrapping in <root> lets RDP_LOGICSINFO be selected as a direct child. A missing node or
		// element ends in the ServiceException below, with the cause attached.
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<root>"+xml+"</root>";
		try {
			Document document = DocumentHelper.parseText(xml);
			Element root = document.getRootElement();
			
			//逻辑组个性信息
			Node nodeLogicsInfo = root.selectSingleNode("RDP_LOGICSINFO");
			RdpLogicInfoModel logicInfo = new RdpLogicInfoModel();
			logicInfo.setProd_code(prod_code);
			logicInfo.setProd_version(prod_version);
			logicInfo.setLtype(nodeLogicsInfo.selectSingleNode("ltype").getStringValue());
			// usetime must be integer text, such as "30"; an exported "null" fails the conversion
			// here.
			logicInfo.setUseTime(Integer.valueOf(nodeLogicsInfo.selectSingleNode("usetime").getStringValue()));
			logicInfo.setLbody("");
			
			//逻辑关系表信息
			Node nodeLogicReaInfo = nodeLogicsInfo.selectSingleNode("RDP_LOGICSRELATIONS");
			List<Node> reaNodeInfo = nodeLogicReaInfo.selectNodes("RDP_LOGICSRELATION");
			List<Map<String,String>> reaInfo = new ArrayList<Map<String,String>>();
			for (Node singleReaInfo : reaNodeInfo) {    
				Map<String,String> rMap = new HashMap<String,String>();
				// The relation keys come from the target code and version, while lid and ono are
				// taken from the XML.
				rMap.put("LSID", prod_code);
				rMap.put("LSVERNO", String.valueOf(prod_version));
				rMap.put("LID", singleReaInfo.selectSingleNode("lid").getStringValue());
				rMap.put("ONO", singleReaInfo.selectSingleNode("ono").getStringValue());
				rMap.put("LSTYPE", "logs");
				rMap.put("LTYPE", "log");
				reaInfo.add(rMap);
			}
			@SuppressWarnings("rawtypes")
			RdpLogicInfoMapper rdpLogicMapper = (RdpLogicInfoMapper) ServiceAssistant.getServiceBean("rdpLogicInfoMapper");
			//插入逻辑组个性表
			rdpLogicMapper.saveLogicInfo(logicInfo);
			
			for(Map<String,String> map:reaInfo){
				//插入逻辑关系表
				rdpLogicMapper.insImpLogicRelationInfo(map);
			}
		} catch (Exception e) {
			throw new ServiceException("导入逻辑组个性信息异常", e);
		}
	}

	/**
	 * 刷新缓存
	 * 
	 * @param code
	 * @param version
	 */
	@Override
	public void refreshCache(String code, int version) {
		
	}

	// 单引号转义为SQL字符串字面量
	private static String escapeSqlLiteral(String value) {
		// Doubles single quotes so the value stays inside one SQL string literal; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
