/*
 * Reads and writes a communication definition held in three parts: the main configuration row, a
 * template row with null-label and error-message settings, and ordered header-parameter rows split
 * into send (messageType "0") and receive ("1"). The two selectCommConf overloads and the two
 * soap-header reads fill defaults, so the caller gets a non-null object or, for header lists, at
 * least one row to display. saveAllCommInfo writes the main row and the product definition, then
 * replaces the template and header rows by delete-then-insert. HeadConf folds slash-separated
 * header rows into grouped parent entries.
 */
package com.almevel.product.commEng.service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.commEng.mapper.CommInfoMapper;
import com.almevel.product.commEng.model.CommInfoForm;
import com.almevel.product.commEng.model.Method;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.RtCommHeadDataConfModel;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.commEng.util.ParamJava;
import com.almevel.product.prodBase.util.ProductUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通讯信息Service，提供通讯配置的查询、保存、复制等接口
 */
@Service
public class CommInfoService extends BaseService<RtCommConfModel> {
	@Autowired
	private CommInfoMapper<RtCommConfModel> commInfoMapperr;
	@Autowired
	CommunicationService communicationService;

	/**
	 * Hands the same mapper to BaseService, so inherited generic operations and the methods here
	 * use one mapper.
	 */
	@Override
	public BaseMapper<RtCommConfModel> getMapper() {
		return commInfoMapperr;
	}

	private CommInfoForm commInfoForm;

	public CommInfoForm getCommInfoForm() {
		return commInfoForm;
	}

	/*
	 * 根据通讯项目编号、版本查询通讯配置信息
	 */
	public RtCommConfModel selectCommConf(RtCommConfModel rccm) {
		// Looks up the stored row using the caller's model as criteria; when none exists a fresh
		// empty model is returned instead of the argument, which stays unfilled.
		RtCommConfModel comm = commInfoMapperr.selectCommConf(rccm);
		if(comm == null) {
			return new RtCommConfModel();
		}
		// On a hit the stored values are copied onto the caller's own object, which is then
		// returned; prod_type is fixed to "comm" and prod_version takes the stored rtversion so
		// the product-level fields match the communication row.
		rccm.setProd_type("comm");
		rccm.setProd_version(comm.getRtversion());
		rccm.setCommName(comm.getCommName());
		rccm.setCommType(comm.getCommType());
		rccm.setItSystemAddr(comm.getItSystemAddr());
		rccm.setPort(comm.getPort());
		rccm.setEncodingType(comm.getEncodingType());
		rccm.setTimeOut(comm.getTimeOut());
		rccm.setConcurrency(comm.getConcurrency());
		rccm.setProd_code(comm.getCommCode());// prod_code=comm_code
		rccm.setCommLengthHead(comm.getCommLengthHead());
		rccm.setLengthTransform(comm.getLengthTransform());
		rccm.setEncryptCode(comm.getEncryptCode());
		rccm.setSignatureCode(comm.getSignatureCode());
		rccm.setEncryptWay(comm.getEncryptWay());
		rccm.setSecretKey(comm.getSecretKey());
		rccm.setCheckType(comm.getCheckType());
		// wonzip falls back to "0" when the stored value is null or empty; the other fields are
		// copied as they are, nulls included.
		if (null != comm.getWonzip() && !"".equals(comm.getWonzip())) {
			rccm.setWonzip(comm.getWonzip());
		} else {
			rccm.setWonzip("0");
		}
		rccm.setZipformat(comm.getZipformat());
		rccm.setZipscope(comm.getZipscope());
		rccm.setZiplabpath(comm.getZiplabpath());
		rccm.setChannel(comm.getChannel());
		rccm.setQmanager(comm.getQmanager());
		rccm.setSendqueue(comm.getSendqueue());
		rccm.setRecvqueue(comm.getRecvqueue());
		rccm.setIsAscii(comm.getIsAscii());
		// 设置产品基本信息操作员、维护时间
		ProductUtil.fillProdBaseInfo(rccm);
		return rccm;
	}

	public RtCommModelConfModel selectCommConf(String code, Integer rtversion) {
		// Never returns null: a missing row becomes an empty model, and each of the three fields
		// below is defaulted only when null, so stored values, even empty strings, are kept.
		RtCommModelConfModel rscm = new RtCommModelConfModel();
		rscm.setCommCode(code);
		rscm.setRtversion(rtversion);
		RtCommModelConfModel scf = commInfoMapperr.selectCommModelConf(rscm);
		if (null == scf) {
			scf = new RtCommModelConfModel();
		}
		if (scf.getAllowBodyNullLabel() == null) {
			scf.setAllowBodyNullLabel("1");// bodyclosenull
		}
		if (scf.getAllowHeadNullLabel() == null) {
			scf.setAllowHeadNullLabel("1");// headclosenull
		}
		if (scf.getErrorMessage() == null) {
			scf.setErrorMessage("");// errormessage
		}
		return scf;
	}

	/*
	 * 根据通讯项目编号查询发送soap数据头配置信息
	 */
	public List<RtCommHeadDataConfModel> selectSendSoapHeadDataConf(String code, Integer rtversion) {
		RtCommHeadDataConfModel shdc = new RtCommHeadDataConfModel();
		shdc.setCommCode(code);
		shdc.setMessageType("0");// 发送配置信息messageType为0；接收为1
		shdc.setRtversion(rtversion);
		// size() is called directly, so the mapper must return an empty list rather than null when
		// nothing matches, and that list must accept add for the default row.
		List<RtCommHeadDataConfModel> list = commInfoMapperr.selectHeadDataConf(shdc);
		if (list.size() == 0) {// 如果查询为空，则给个默认对象，界面要显示
			RtCommHeadDataConfModel commHeadData = new RtCommHeadDataConfModel();
			commHeadData.setParamCode("tradeCode");// paramCode
			commHeadData.setParamType("String");// paramType
			commHeadData.setGetType("0");
			commHeadData.setGetParam("");
			list.add(commHeadData);
		} else {
			for (RtCommHeadDataConfModel soapHeadDataConf : list) {
				// Maps the getType code to its display label for "0", "1" and "2"; any other code
				// leaves the label unset.
				if (soapHeadDataConf.getGetType().equals("0")) {
					soapHeadDataConf.setGetTypeName("传入参数");
				}
				if (soapHeadDataConf.getGetType().equals("1")) {
					soapHeadDataConf.setGetTypeName("自动生成");
				}
				if (soapHeadDataConf.getGetType().equals("2")) {
					soapHeadDataConf.setGetTypeName("定值");
				}
				// addToUrl is labelled only when set; "0" and "1" get the no and yes labels, and
				// other values leave the name unset.
				if (soapHeadDataConf.getAddToUrl() != null) {
					if (soapHeadDataConf.getAddToUrl().equals("0")) {
						soapHeadDataConf.setAddToUrlName("否");
					}
					if (soapHeadDataConf.getAddToUrl().equals("1")) {
						soapHeadDataConf.setAddToUrlName("是");
					}
				}
			}
		}
		/* 把得到的数据格式化一下，取需要的东西，然后弄到list里面，返回 */
		return list;
	}

	/**
	 * 根据通讯项目编号查询接收soap数据头配置信息
	 */
	public List<RtCommHeadDataConfModel> selectReceiveSoapHeadDataConf(String code, Integer rtversion)
			throws ServiceException {
		RtCommHeadDataConfModel shdc = new RtCommHeadDataConfModel();
		shdc.setCommCode(code);
		shdc.setMessageType("1");// 发送配置信息messageType为0；接收为1
		shdc.setRtversion(rtversion);

		List<RtCommHeadDataConfModel> list = commInfoMapperr.selectHeadDataConf(shdc);

		if (list.size() == 0) {// 如果查询为空，则给个默认对象，界面要显示
			RtCommHeadDataConfModel commHeadData = new RtCommHeadDataConfModel();
			commHeadData.setParamCode("tradeCode");// paramCode
			commHeadData.setParamType("String");// paramType
			commHeadData.setGetType("0");
			commHeadData.setGetParam("");
			list.add(commHeadData);
		} else {
			// Unlike the send side, receive rows get only the addToUrl label; no getType label is
			// set, and saving clears getType to empty for receive rows anyway.
			for (RtCommHeadDataConfModel soapHeadDataConf : list) {
				if (soapHeadDataConf.getAddToUrl() != null) {
					if (soapHeadDataConf.getAddToUrl().equals("0")) {
						soapHeadDataConf.setAddToUrlName("否");
					}
					if (soapHeadDataConf.getAddToUrl().equals("1")) {
						soapHeadDataConf.setAddToUrlName("是");
					}
				}
			}
		}
		/* 把得到的数据格式化一下，取需要的东西，然后弄到list里面，返回 */
		return list;
	}

	/**
	 * 保存通讯配置信息
	 */
	public void saveAllCommInfo(RtCommConfModel ccf, RtCommModelConfModel scf, List<RtCommHeadDataConfModel> send,
			List<RtCommHeadDataConfModel> receive) throws ServiceException {
		// Product-level fields drive the save: rtversion comes from prod_version, and prod_code
		// and prod_name mirror commCode and commName, all set before any mapper call so the lookup
		// and every write below see them.
		ccf.setRtversion(ccf.getProd_version());
		ccf.setProd_code(ccf.getCommCode());
		ccf.setProd_name(ccf.getCommName());
		scf.setRtversion(ccf.getProd_version());
		ccf.setSundataEditType(ccf.getEditType());// 点击保存的操作		
		try {
			RtCommConfModel rtccf = commInfoMapperr.selectCommConf(ccf);
			// Inserts only when no row matches and the isInsert check from BaseService also
			// agrees; in any other case the existing row is updated.
			if (rtccf == null && isInsert(ccf)) {
				insertCommInfo(ccf);
				ProductUtil.insertProductDefine(ccf);
			} else {
				commInfoMapperr.updateCommConf(ccf);
				ProductUtil.updateProductDefine(ccf);
			}
			// 保存通讯模板信息
			scf.setCommCode(ccf.getCommCode());// 使用组件的commCode
			// Template and header rows are rewritten after the main row, each by deleting and
			// reinserting, which replaces whatever the previous save stored.
			updateCommConf(scf);
			// 保存soap头配置信息
			updateHeadDataConf(send, receive, ccf);

		} catch (Exception e) {
			// Any failure, including the unchecked ServiceException from the helpers, is logged at
			// debug level and rethrown wrapped in one ServiceException.
			LogUtil.logger.debug("保存通讯信息失败！",e);
			throw new ServiceException("保存通讯信息失败！", e);
		}

	}

	/**
	 * 新增通讯信息
	 * 
	 * @param rtCommConfModel
	 */
	public void insertCommInfo(RtCommConfModel rtCommConfModel) {
		try {
			// Nulls in these five columns become empty strings before the insert; the argument
			// itself is changed.
			if (null == rtCommConfModel.getItSystemAddr()) {
				rtCommConfModel.setItSystemAddr("");
			}

			if (null == rtCommConfModel.getPort()) {
				rtCommConfModel.setPort("");
			}

			if (null == rtCommConfModel.getConcurrency()) {
				rtCommConfModel.setConcurrency("");
			}

			if (null == rtCommConfModel.getEncryptCode()) {
				rtCommConfModel.setEncryptCode("");
			}

			if (null == rtCommConfModel.getSignatureCode()) {
				rtCommConfModel.setSignatureCode("");
			}

			commInfoMapperr.insertCommInfo(rtCommConfModel);
		} catch (Exception e) {
			// ServiceException is thrown here without a throws clause, so it is unchecked and
			// callers are not forced to handle it.
			throw new ServiceException("新增通讯信息失败！", e);
		}
	}

	public int updateCommConf(RtCommModelConfModel scf) throws ServiceException {
		int n = 0;
		try {
			// Returns the sum of the two counts the mapper reports, e.g. 1 deleted + 1 inserted =
			// 2 when a template existed, or 0 + 1 = 1 on a first save.
			n += commInfoMapperr.deleteCommConf(scf);
			n += commInfoMapperr.insertCommConf(scf);
		} catch (Exception e) {
			throw new ServiceException("更新模板信息失败！", e);
		}
		return n;
	}

	/**
	 * 更新soap头数据配置
	 * 
	 * @param send(发送头数据列表),
	 *            receive(接收头数据列表), ccf
	 * @throws ServiceException
	 *             保存头数据异常
	 */
	public void updateHeadDataConf(List<RtCommHeadDataConfModel> send, List<RtCommHeadDataConfModel> receive,
			RtCommConfModel ccf) throws ServiceException {
		/* 先删除头数据配置，再重新保存 */
		commInfoMapperr.deleteHeadDataConf(ccf);
		// rtversion is set again from prod_version, so the rebuilt rows carry that version even
		// when this method is called outside saveAllCommInfo.
		ccf.setRtversion(ccf.getProd_version());
		// One buffer is shared by both loops and flushed every 15 rows, so a batch can mix send
		// and receive rows: 20 send and 3 receive rows insert 15 first, then the remaining 5 + 3 =
		// 8 at the end; send and receive must be non-null.
		List<RtCommHeadDataConfModel> list = new ArrayList<>();
		for (int i = 0; i < send.size(); i++) {
			RtCommHeadDataConfModel shdc = send.get(i);
			if (shdc != null) {
				shdc.setRtversion(ccf.getRtversion());
			}
			// Rows with a null or empty paramCode are skipped, yet sortid comes from the list
			// index, so numbering keeps gaps: send [A, blank, B] stores A with sortid 1 and B with
			// 3.
			if (shdc != null && shdc.getParamCode() != null && !shdc.getParamCode().equals("")) {
				shdc.setCommCode(ccf.getCommCode());
				shdc.setRtversion(ccf.getRtversion());
				shdc.setMessageType("0");// 发送 0； 接收为1
				/* 给其它参数赋值 */
				if (shdc.getGetParam() == null) {
					shdc.setGetParam("");
				}
				if (shdc.getParamName() == null) {
					shdc.setParamName("");
				}
				if (shdc.getOutCode() == null) {
					shdc.setOutCode("");
				}
				if (shdc.getAddToUrl() == null) {
					shdc.setAddToUrl("");
				}
				shdc.setMessageType("0");
				// Send rows keep their getParam and getType; only paramCode, paramName and outCode
				// are trimmed.
				shdc.setParamCode(shdc.getParamCode().trim());
				shdc.setParamName(shdc.getParamName().trim());
				shdc.setOutCode(shdc.getOutCode().trim());
				shdc.setSortid(i + 1);
				list.add(shdc);
				if (list.size() >= 15) {
					commInfoMapperr.insertHeadDataConfBatch(list);
					// Empties the buffer after each batch so the same rows are not inserted twice.
					list.removeAll(list);
				}
			}
		}

		// Receive numbering also starts at 1; send and receive rows are told apart by messageType,
		// not by sortid.
		for (int i = 0; i < receive.size(); i++) {
			RtCommHeadDataConfModel shdc = receive.get(i);
			if (shdc != null) {
				shdc.setRtversion(ccf.getRtversion());
			}
			if (shdc != null && shdc.getParamCode() != null && !shdc.getParamCode().equals("")) {
				shdc.setCommCode(ccf.getCommCode());
				shdc.setRtversion(ccf.getRtversion());
				shdc.setMessageType("1");// 发送 0； 接收为1
				/* 给其它参数赋值 */
				if (shdc.getGetParam() == null) {
					shdc.setGetParam("");
				}
				if (shdc.getParamName() == null) {
					shdc.setParamName("");
				}
				if (shdc.getOutCode() == null) {
					shdc.setOutCode("");
				}
				if (shdc.getAddToUrl() == null) {
					shdc.setAddToUrl("");
				}
				// Receive rows carry extra columns, each defaulted to an empty string when null
				// before the insert.
				if (shdc.getDataSize() == null) {
					shdc.setDataSize("");
				}
				if (shdc.getDict() == null) {
					shdc.setDict("");
				}
				if (shdc.getIsEmpty() == null) {
					shdc.setIsEmpty("");
				}
				if (shdc.getDataChkcode() == null) {
					shdc.setDataChkcode("");
				}
				if (shdc.getIsLength() == null) {
					shdc.setIsLength("");
				}
				if (shdc.getDealMethCode() == null) {
					shdc.setDealMethCode("");
				}
				// getParam and getType are cleared for every receive row whatever was passed in,
				// and no names are trimmed on this side.
				shdc.setGetParam("");
				shdc.setGetType("");
				shdc.setMessageType("1");
				shdc.setSortid(i + 1);
				list.add(shdc);
				if (list.size() >= 15) {
					commInfoMapperr.insertHeadDataConfBatch(list);
					list.removeAll(list);
				}
			}
		}
		// Flushes the remainder smaller than a full batch, e.g. the 8 rows in the 20 + 3 case.
		if (list.size() > 0) {
			commInfoMapperr.insertHeadDataConfBatch(list);
			list.removeAll(list);
		}
	}

	/**
	 * 查询方法库
	 */
	public List<Method> selectMethodAll() {

		List<Method> list = new ArrayList<>();
		// The result comes straight from ParamJava.methodAll.
		list = ParamJava.methodAll();
		return list;
	}

	/**
	 * 判断保存的编号是否已经存在 根据输入的commCode和commVersion查询是否存在通讯
	 * 
	 * @return true 已存在
	 */
	public boolean isSave(RtCommConfModel rccf) {
		RtCommConfModel rtCommConfModel = commInfoMapperr.queryOne(rccf);
		if (rtCommConfModel == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 查询所有的通讯
	 */
	public List<RtCommConfModel> queryComm() {
		return commInfoMapperr.queryComm();
	}

	/**
	 * 查询通讯头数据配置列表
	 * 
	 * @param commCode
	 * @param rtversion
	 * @param messType
	 * @return
	 */
	public List<RtCommHeadDataConfModel> HeadConf(String commCode, Integer rtversion, String messType) {
		RtCommHeadDataConfModel shdc = new RtCommHeadDataConfModel();
		shdc.setCommCode(commCode);
		shdc.setRtversion(rtversion);
		shdc.setMessageType(messType);// 接收发送
		List<RtCommHeadDataConfModel> rtlist = commInfoMapperr.selectHeadDataConf(shdc);
		// list collects the result; list2 holds the child list of the group for the current row
		// and is reset to null after each grouped row.
		RtCommHeadDataConfModel rtModel = null;
		List<RtCommHeadDataConfModel> list = new ArrayList<>();
		List<RtCommHeadDataConfModel> list2 = null;
		for (RtCommHeadDataConfModel t : rtlist) {
			rtModel = new RtCommHeadDataConfModel();
			// A row missing outCode or paramType aborts the whole read with an unchecked
			// BusinessException.
			if ((t.getOutCode() == null) || (t.getParamType() == null)) {
				throw new BusinessException("通讯信息配置有误！");
			} else {
				// Only rows whose paramCode and paramType both contain "/" are grouped; the rest
				// pass through unchanged in read order.
				if ((!t.getParamCode().contains("/")) || (!t.getParamType().contains("/"))) {
					list.add(t);
				} else {
					// The child takes the second slash segment of code and type: paramCode
					// "user/name" with paramType "List/String" gives child name of type String,
					// and any later segments are dropped.
					rtModel.setRtversion(t.getRtversion());
					rtModel.setParamCode(t.getParamCode().split("/")[1]);
					rtModel.setParamName(t.getParamName());
					rtModel.setParamType(t.getParamType().split("/")[1]);
					// Finds an earlier group entry with the same prefix, e.g. "user/", takes over
					// its children and removes it; the break right after remove keeps the for-each
					// from raising ConcurrentModificationException.
					for (RtCommHeadDataConfModel l : list) {
						if (l.getParamCode().equals(t.getParamCode().substring(0, t.getParamCode().indexOf("/") + 1))) {
							list2 = l.getReceiveHeadList();
							list.remove(l);
							break;
						}
					}
					if (list2 == null) {
						list2 = new ArrayList<>();
					}
					// A child with the same code already in the group is replaced by the new one,
					// which takes over that child's nested list.
					for (RtCommHeadDataConfModel k : list2) {
						if (k.getParamCode().equals(rtModel.getParamCode())) {
							list2.remove(k);
							rtModel.getReceiveHeadList().addAll(k.getReceiveHeadList());
							break;
						}
					}
					list2.add(rtModel);
					t.setReceiveHeadList(list2);
					// The current row becomes the group entry: the code keeps the trailing slash
					// ("user/"), the type loses it ("List"), and outCode "users/name" gives name
					// "users集合"; rows "user/name" then "user/age" end as one "user/" entry with
					// children [name, age], placed where its latest child was read.
					t.setParamCode(t.getParamCode().substring(0, t.getParamCode().indexOf("/") + 1));
					t.setParamType(t.getParamType().substring(0, t.getParamType().indexOf("/")));
					t.setParamName(t.getOutCode().split("/")[0] + "集合");
					t.setGetParam("设置参数");
					list.add(t);
					list2 = null;
				}
			}
		}
		return list;
	}

	/**
	 * 复制通讯产品信息
	 * 
	 * @param code
	 * @param version
	 * @param targetcode
	 * @param targetversion
	 * @throws ServiceException
	 */
	public void copyCommProdInfo(String code, int version, String targetcode, int targetversion) throws ServiceException {
		try {
			// Copies main, template and header rows from code and version to targetcode and
			// targetversion, in that order; the first failure stops the rest and is rethrown
			// wrapped.
			commInfoMapperr.copyCommConf(code, version, targetcode, targetversion);
			commInfoMapperr.copyCommModelConf(code, version, targetcode, targetversion);
			commInfoMapperr.copyHeadDataConf(code, version, targetcode, targetversion);
		} catch (Exception e) {
			throw new ServiceException("复制通讯信息失败！", e);
		}
	}

	/**
	 * 根据通讯编号查询通讯类型
	 */
	public String queryCommType(String commCode) {
		// Throws rather than returning null when no configuration matches commCode.
		RtCommConfModel rtCommConfModel = commInfoMapperr.queryCommType(commCode);
		if (rtCommConfModel != null) {
			return rtCommConfModel.getCommType();
		}
		throw new ServiceException("通讯配置信息不存在");
	}

	/**
	 * 根据输入的port查询是否已存在， true:不存在，可以保存 false:已存在
	 * 
	 * @param ccf
	 * @return
	 */
	public boolean isNotExistPort(RtCommConfModel ccf) {
		// Any nonzero result from the mapper makes this false.
		int numb = commInfoMapperr.isNotExistPort(ccf);
		if (numb == 0) {
			return true;
		} else {
			return false;
		}
	}

	public List<DictContent> getdataChkcodeDict(String condition) {
		// Uses the MySQL-specific query when SystemUtil reports MySQL in use, otherwise the
		// default one; both take the same condition string.
		if (SystemUtil.isUsingMySQL()) {
			return commInfoMapperr.getDataChkcodeMysql(condition);
		}
		return commInfoMapperr.getDataChkcode(condition);
	}
}
