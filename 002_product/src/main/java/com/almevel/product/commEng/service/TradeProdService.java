/*
 * Manages a trade's configuration as a versioned product: release, delete, copy, export, import
 * and cache refresh, each keyed by trade code and version. Trade base and data rows go through the
 * mappers and TradeInfoService, while rule-flow work is handed to a second IIndividualProdService
 * under the code prefixed with "RT-". Export builds XML in spellXML, embeds the rule-flow export
 * between "@rfEngine@" markers and wraps the whole thing in "@commEng@" markers. Import strips
 * those markers, stores rows through analysisXml, then passes any remaining rule-flow text on.
 * Trade type "1" is the only type that releases or exports rule-flow configuration.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.mapper.TradeInfoMapper;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.commEng.model.RtTradeBaseConfModel;
import com.almevel.product.commEng.model.RtTradeDataConfModel;
import com.almevel.product.prodBase.service.IIndividualProdService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @explain 交易产品化接口实现类
 * 
 */
@Service("individualprodservicetrade")
public class TradeProdService implements IIndividualProdService {
	@Autowired
	private TradeInfoMapper<RtCommModelConfModel> soapInfoMapper;
	@Autowired
	private PublicCommService publicCommService;
	@Autowired
	private TradeInfoService soapInfoService;
	@Autowired
	TradeCacheService tradeCacheService;
	/**
	 * This class is itself an IIndividualProdService bean, so Spring picks the injected candidate
	 * by this field name; renaming the field changes which bean is used.
	 */
	@Autowired
	private IIndividualProdService individualprodserviceruleflow;
	
	@Override
	public void releaseproduct(String code, int version) {
		//规则配置发布
		RtTradeBaseConfModel trbc = new RtTradeBaseConfModel();
		trbc.setTradeCode(code);
		trbc.setRtversion(version);
		RtTradeBaseConfModel tradeBaseConf = soapInfoService.queryRtTradeBaseConfModel(trbc);
		String tradeType = tradeBaseConf.getTradeType();
		try {
			// Only trade type "1" has rule-flow configuration to release; other types release
			// nothing here.
			if(tradeType.equals("1")){
				// The "RT-" prefix maps a trade code to its rule-flow product code; every
				// delegation in this class uses the same prefix, so changing it in one place would
				// orphan rule-flow data.
				individualprodserviceruleflow.releaseproduct("RT-"+code, version);
			}
		} catch (Exception e) {
			// Any failure in the rule-flow release is rethrown as ServiceException with the
			// original cause kept.
			throw new ServiceException("规则发布失败!", e);
		}
	}

	@Override
	public void deleteproduct(String code, int version) throws BusinessException {
		RtTradeBaseConfModel rtbcm = new RtTradeBaseConfModel();
		rtbcm.setTradeCode(code);
		rtbcm.setRtversion(version);
		// Data rows for this code and version are removed first, then the base row, then the
		// matching rule-flow product.
		soapInfoMapper.deleteTradeDataConf(rtbcm);
		soapInfoMapper.deleteTradeBaseConf(rtbcm);
		individualprodserviceruleflow.deleteproduct("RT-"+code, version);
	}

	@Override
	public void copyproduct(String code, int version, String targetcode,
			int targetversion) throws BusinessException {
		soapInfoService.copyTradeBaseAndDataInfo(code, version, targetcode, targetversion);
		// Both the source and target codes get the "RT-" prefix, so the rule-flow copy lands under
		// the target trade.
		individualprodserviceruleflow.copyproduct("RT-"+code, version, "RT-"+targetcode, targetversion);
	}

	@Override
	public String exportproduct(String code, int version) {
		//交易配置信息的导出
		RtTradeBaseConfModel rtbcm = new RtTradeBaseConfModel();
		rtbcm.setTradeCode(code);
		rtbcm.setRtversion(version);
		
		RtTradeDataConfModel rtdcm = new RtTradeDataConfModel();
		rtdcm.setTradeCode(code);
		rtdcm.setRtversion(version);
		
		RtTradeBaseConfModel exportRtbcm = soapInfoService.queryRtTradeBaseConfModel(rtbcm);
		List<RtTradeDataConfModel> exportListRtdcm = soapInfoMapper.selectTradeDataConf(rtdcm);
		//规则配置的逻辑引擎导出
		String rfEngine = "";
		// For types other than "1", rfEngine stays empty, so the export carries
		// "@rfEngine@@rfEngine@" and a later import sees no rule text and skips the rule-flow
		// step.
		if(exportRtbcm.getTradeType().equals("1"))
			rfEngine = individualprodserviceruleflow.exportproduct("RT-"+code, version); 
		
		//组装成xml文件
		String returnXML = spellXML(exportRtbcm,exportListRtdcm,"@rfEngine@"+rfEngine+"@rfEngine@");
		return "@commEng@"+returnXML+"@commEng@";
	}

	@Override
	public void importproduct(String code, int version, String xml) {
		//交易信息导入
		xml = xml.replaceAll("@commEng@", "");
		//解析并保存交易配置信息
		String rfEngineXML  = analysisXml(code, version, xml);
		//提取逻辑引擎xml信息;
		rfEngineXML = rfEngineXML.replaceAll("@rfEngine@", "");
		try {
			// Empty text means the exporting trade was not type "1", so there is nothing to import
			// into the rule flow.
			if(StringUtil.isNotEmpty(rfEngineXML)){
				individualprodserviceruleflow.importproduct("RT-"+code, version, rfEngineXML);
			}
		} catch (Exception e) {
			throw new ServiceException("交易导入规则出错!", e);
		}
	}

	/**
	 * @explain 将xml信息解析进行数据库存储
	 * @param	xml	字符串信息
	 * @throws ServiceException 
	 */
	@SuppressWarnings("unchecked")
	private String analysisXml(String code,int version,String xml){
		try {
			//先将xmlString变成Document
			SAXReader reader = new SAXReader();
			// This feature rejects DOCTYPE declarations, so such input fails to parse and surfaces
			// as the ServiceException below.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = reader.read(new StringReader(xml));
			Element tradeRoot = document.getRootElement();
			// dom4j returns null for a missing child, so XML without TradeBaseConf fails at
			// elements() and is reported as an import failure.
			Element tradeBaseElement = tradeRoot.element("TradeBaseConf");
			List<RtTradeDataConfModel> list =new ArrayList<RtTradeDataConfModel>();
			List<RtTradeDataConfModel> listTransaction =new ArrayList<RtTradeDataConfModel>();
			List<Element> tradeBaseList = tradeBaseElement.elements();
			Map<String, String> tradeBaseMap = new HashMap<String, String>();
			
			for(Element element : tradeBaseList){
				// Child names become keys; if a name repeats, the last element's text wins.
				tradeBaseMap.put(element.getName(), element.getText());
			}
			// An empty TradeBaseConf saves no base row, but the data rows below are still
			// processed.
			if(!tradeBaseMap.isEmpty()){
				RtTradeBaseConfModel rtbcm = new RtTradeBaseConfModel();
				// Code and version come from the parameters, not from the XML, so the exported
				// tradeCode is ignored and an import can target a different code.
				rtbcm.setTradeCode(code);
				rtbcm.setTradeName(tradeBaseMap.get("tradeName"));
				rtbcm.setTradeType(tradeBaseMap.get("tradeType"));
				rtbcm.setRtversion(version);
				soapInfoMapper.saveTradeBaseConf(rtbcm);
			}
			
			Element tradeDataElement = tradeRoot.element("TradeDataConfS");
			List<Element> tradeDataList = tradeDataElement.elements();
			for(int i = 0 ;i <tradeDataList.size() ; i++){
				Map<String, String> tradeDataMap = new HashMap<String, String>();
				List<Element> tradeDataChildList = tradeDataList.get(i).elements();
				RtTradeDataConfModel tdc = new RtTradeDataConfModel();
				for(Element element: tradeDataChildList){
					tradeDataMap.put(element.getName(), element.getText());
				}
				tdc.setTradeCode(code);
				tdc.setMessageType(tradeDataMap.get("messageType"));
				tdc.setParamCode(tradeDataMap.get("paramCode"));
				tdc.setParamName(tradeDataMap.get("paramName"));
				tdc.setParamType(tradeDataMap.get("paramType"));
				tdc.setOutCode(tradeDataMap.get("outCode"));
				tdc.setRtversion(version);
				String sortid = tradeDataMap.get("sortid");
				// A missing or empty sortid defaults to 1; non-numeric text throws
				// NumberFormatException, which becomes the ServiceException below.
				if(StringUtil.isEmpty(sortid)){
					sortid = "1";
				}
				tdc.setSortid(Integer.valueOf(sortid));
				tdc.setDataSize(tradeDataMap.get("dataSize"));
				tdc.setDict(tradeDataMap.get("dict"));
				tdc.setIsEmpty(tradeDataMap.get("isEmpty"));
				tdc.setDataChkcode(tradeDataMap.get("dataChkcode"));
				tdc.setIsLength(tradeDataMap.get("isLength"));
				tdc.setDealMethCode(tradeDataMap.get("dealMethCode"));
				tdc.setExeCondition(tradeDataMap.get("exeCondition"));
				list.add(tdc);
				listTransaction.add(tdc);
				// Rows are inserted in batches of 15. Example: 32 rows give inserts of 15 and 15
				// here and a final insert of 2 after the loop.
				if(list.size()>=15){
					soapInfoMapper.insertTradeDataConfBatch(list);
					// removeAll on itself empties the list so the same instance collects the next
					// batch.
					list.removeAll(list);
				}
			}
			if(list.size()>0){
				soapInfoMapper.insertTradeDataConfBatch(list);
				list.removeAll(list);
			}
			Element rfEngineElement = tradeRoot.element("rfEngine");
			// Missing rfEngine makes this call throw, so XML without that element fails the whole
			// import after rows are already saved.
			String rfEngineXML = rfEngineElement.getText();
			return rfEngineXML;
		} catch (Exception e) {
			throw new ServiceException("交易配置信息导入失败!", e);
		}
	}
	
	/**
	 * 将对象信息组装成xml信息
	 * @param exportRtbcm
	 * @param exportListRtdcm
	 * @param rfEngine
	 * @return 组装后的xml字符串
	 */
	private String spellXML(RtTradeBaseConfModel exportRtbcm,List<RtTradeDataConfModel> exportListRtdcm,String rfEngine ) throws ServiceException{
		Document exportXMl = DocumentHelper.createDocument();
		Element root = exportXMl.addElement("trade");
		Element tradeBaseElement = root.addElement("TradeBaseConf");
		// A null base configuration or an empty data list throws, so only a trade with at least
		// one data row can be exported.
		if(exportRtbcm != null ){
			tradeBaseElement.addElement("tradeCode").setText(exportRtbcm.getTradeCode());
			tradeBaseElement.addElement("tradeName").setText(exportRtbcm.getTradeName());
			tradeBaseElement.addElement("tradeType").setText(exportRtbcm.getTradeType());
			Element tradeDataElement = root.addElement("TradeDataConfS");
			if(exportListRtdcm.size()>0){
				for(int i = 0 ;i<exportListRtdcm.size(); i++){
					Element tradeDataElementChild = tradeDataElement.addElement("TradeDataConf");
					tradeDataElementChild.addElement("tradeCode").setText(exportListRtdcm.get(i).getTradeCode());
					tradeDataElementChild.addElement("messageType").setText(exportListRtdcm.get(i).getMessageType());
					tradeDataElementChild.addElement("paramCode").setText(exportListRtdcm.get(i).getParamCode());
					tradeDataElementChild.addElement("paramName").setText(exportListRtdcm.get(i).getParamName());
					tradeDataElementChild.addElement("paramType").setText(exportListRtdcm.get(i).getParamType());
					tradeDataElementChild.addElement("outCode").setText(exportListRtdcm.get(i).getOutCode());
					// A null sortid is written as "", which analysisXml reads back as the default
					// of 1.
					tradeDataElementChild.addElement("sortid").setText(String.valueOf(exportListRtdcm.get(i).getSortid() == null ? "" : exportListRtdcm.get(i).getSortid()));
					// Optional fields are written as "" when null, so every data element has the
					// same set of children.
					tradeDataElementChild.addElement("dataSize").setText(exportListRtdcm.get(i).getDataSize() == null ? "" : exportListRtdcm.get(i).getDataSize());
					tradeDataElementChild.addElement("dict").setText(exportListRtdcm.get(i).getDict() == null ? "" : exportListRtdcm.get(i).getDict());
					tradeDataElementChild.addElement("isEmpty").setText(exportListRtdcm.get(i).getIsEmpty() == null ? "" : exportListRtdcm.get(i).getIsEmpty());
					tradeDataElementChild.addElement("dataChkcode").setText(exportListRtdcm.get(i).getDataChkcode() == null ? "" : exportListRtdcm.get(i).getDataChkcode());
					tradeDataElementChild.addElement("isLength").setText(exportListRtdcm.get(i).getIsLength() == null ? "" : exportListRtdcm.get(i).getIsLength());
					tradeDataElementChild.addElement("dealMethCode").setText(exportListRtdcm.get(i).getDealMethCode() == null ? "" : exportListRtdcm.get(i).getDealMethCode());
					tradeDataElementChild.addElement("exeCondition").setText(exportListRtdcm.get(i).getExeCondition() == null ? "" : exportListRtdcm.get(i).getExeCondition());
				}
				// The rfEngine element is added after TradeDataConfS, as a direct child of the
				// root where analysisXml looks for it.
				Element rfEmgineElement = root.addElement("rfEngine");
				rfEmgineElement.setText(rfEngine); 
				// Only the root element is serialized, so the string has no XML declaration before
				// the markers are added.
				return root.asXML();
			}else{
				throw  new ServiceException("交易信息的报文体数据配置为空！");
			}
		}else{
			throw  new ServiceException("交易配置信息为空！");
		}
	}

	public void refreshCache(String code, int version) {
		RtTradeBaseConfModel trbc = new RtTradeBaseConfModel();
		trbc.setTradeCode(code);
		trbc.setRtversion(version);
		RtTradeBaseConfModel tradeBaseConf = soapInfoService.queryRtTradeBaseConfModel(trbc);
		String tradeType = tradeBaseConf.getTradeType();
		
		try {
			// 先将交易的入库存入缓存
			publicCommService.defuleAddTransaction(code);
			RtTradeDataConfModel shdc = new RtTradeDataConfModel();
			shdc.setTradeCode(code);
			shdc.setRtversion(version);
			List<RtTradeDataConfModel> list = soapInfoMapper.selectTradeDataConf(shdc);
			publicCommService.defuleUpdateTransaction(list, code, tradeType);
			//个性化版本号的缓存
			tradeCacheService.storeTradeVersion(code,version);
		} catch (Exception e) {
			throw new ServiceException("交易配置缓存刷新失败!", e);
		}
		
	}

	@Override
	public void removeCache(String code) {
		// The trade entry is removed first, then the rule-flow cache under the "RT-" code; neither
		// call takes a version.
		publicCommService.defuleDeleteTransaction(code);
		individualprodserviceruleflow.removeCache("RT-"+code);
	}

}
