/*
 * Serves paged lists and detail views of stored rule-flow run records, with analysis runs and test
 * runs read through separate mapper queries. Detail methods decode the stored route JSON,
 * {"ROUTE":[...]}, into a trail list, and the stored output JSON into code/value pairs.
 */
package com.almevel.product.rfEngine.rfAnalyse.service;

import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.rfEngine.rfAnalyse.mapper.RfJobRunAnalyseMapper;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalTrail;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunInfo;
import com.almevel.product.rfEngine.rfAnalyse.model.RfParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RfJobRunAnalyseService  extends BaseService<RfJobRunInfo> {
   
	@Autowired
	private RfJobRunAnalyseMapper rfJobRunAnalyseMapper;

	@Override
	public RfJobRunAnalyseMapper getMapper() {
		return rfJobRunAnalyseMapper;
	}
	/**
	 * Paging criteria arrive in data, and buildPageResult packs the returned rows into TableData.
	 */
	public TableData<RfJobRunInfo> queryJobRunAnaly(RfJobRunInfo data) {
		List<RfJobRunInfo> dataList = getMapper().queryJobRunAnalyqueryPage(data);
		TableData<RfJobRunInfo> jsonMap = buildPageResult(data, dataList);
		return jsonMap;
	}
	public RfJobRunInfo queryJobRunAnalyDetail(RfJobRunInfo data) {
		List<RfParameter> list=new ArrayList<>();
		RfJobRunInfo rfinfo = getMapper().queryJobRunAnalyDetail(data);

		// The list under the "ROUTE" key becomes routels; any other keys are ignored.
		Map<String, List<RfAnalTrail>> map = JsonUtil.jsonToMap(rfinfo.getRoute());
		rfinfo.setRoutels(map.get("ROUTE"));

		Map<String, Object> map1 = JsonUtil.jsonToMap(rfinfo.getParamvalue());
		// Each output entry becomes one RfParameter with its value turned into text, e.g.
		// {"score":85} gives code score and value "85"; null stays null.
		for (Map.Entry<String, Object> entry : map1.entrySet()) {
			RfParameter rfParameter=new RfParameter();
			rfParameter.setParamcode(entry.getKey());
			rfParameter.setParamvalue(entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			list.add(rfParameter);
		}
		rfinfo.setParamvalues(list);
		return rfinfo;
	}
	/**
	 * Decodes route and output exactly as the analysis detail does, but from the test-run record.
	 */
	public RfJobRunInfo queryJobRunTestDetail(RfJobRunInfo data) {
		List<RfParameter> list=new ArrayList<>();
		RfJobRunInfo rfinfo = getMapper().queryJobRunTestDetail(data);
		Map<String, List<RfAnalTrail>> map = JsonUtil.jsonToMap(rfinfo.getRoute());
		rfinfo.setRoutels(map.get("ROUTE"));

		Map<String, Object> map1 = JsonUtil.jsonToMap(rfinfo.getParamvalue());
		for (Map.Entry<String, Object> entry : map1.entrySet()) {
			RfParameter rfParameter=new RfParameter();
			rfParameter.setParamcode(entry.getKey());
			rfParameter.setParamvalue(entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			list.add(rfParameter);
		}
		rfinfo.setParamvalues(list);
		return rfinfo;
	}
	public TableData<RfJobRunInfo> queryJobRunTestPg(RfJobRunInfo data) {
		List<RfJobRunInfo> dataList = getMapper().queryJobRunTestqueryPage(data);
		TableData<RfJobRunInfo> jsonMap = buildPageResult(data, dataList);
		return jsonMap;
	}
	public RfParameter queryJobRunTestInfo(RfParameter data) {
		RfParameter rfinfo=null;
		try{
			rfinfo = getMapper().queryJobRunTestInfo(data);
		}catch(Exception e) {
			e.printStackTrace();
			throw new ServiceException("查询失败");
		}
		return rfinfo;
	}
}
