/*
 * Manages trade configurations: a base record per trade code and version, plus ordered send and
 * receive field rows. These are stored through TradeInfoMapper and mirrored into product
 * definitions by ProductUtil. Callers save a trade with saveTrade, which replaces all its field
 * rows, then read the rows back flat or grouped by DataConf, or copy them to another code and
 * version. executeTest runs a communication test: it either builds a field map and hands it to the
 * SOAP, socket or HTTP service, or fills a message template and sends it itself over SOAP, a raw
 * socket or HTTP. importtreadExcelModel exports the field rows to an .xls template whose
 * dictionary columns get drop-down lists backed by a hidden sheet.
 */
package com.almevel.product.commEng.service;

import com.almevel.admin.excelmanage.mapper.ImportColunnConfigMapper;
import com.almevel.admin.excelmanage.model.ImpmTypeConfigModel;
import com.almevel.admin.excelmanage.model.ImportColunnConfigModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.FileUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.commEng.mapper.TradeInfoMapper;
import com.almevel.product.commEng.model.CommAndTradeInfo;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.RtCommHeadDataConfModel;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.commEng.model.RtTradeBaseConfModel;
import com.almevel.product.commEng.model.RtTradeDataConfModel;
import com.almevel.product.commEng.util.LenheadConversion;
import com.almevel.product.prodBase.util.ProductUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPConnection;
import jakarta.xml.soap.SOAPConnectionFactory;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 交易信息Service
 */
@Service
public class TradeInfoService extends BaseService<RtCommModelConfModel> {

    /**
     * Only the active branch of executeTest logs through this; the passive branch prints to
     * standard output.
     */
    private static final Logger logger = LoggerFactory.getLogger(TradeInfoService.class);

    /**
     * Backs every query in this class and is also the mapper that BaseService receives through
     * getMapper.
     */
    @Autowired
    private TradeInfoMapper<RtCommModelConfModel> tradeInfoMapper;
    @Autowired
    private CommInfoService commInfoService;
    @Autowired
    private SoapCommService soapCommService;
    @Autowired
    private HttpCommService httpCommService;
    /**
     * Handles the socket case of the active test path; the passive path opens its own Socket
     * instead.
     */
    @Autowired
    private SocketClient socketClient;
    /**
     * Supplies the export template's type and column definitions for importtreadExcelModel.
     */
    @Autowired
    private ImportColunnConfigMapper<ImportColunnConfigModel> importColunnConfigMapper;
    /**
     * Source of the dictionary entries used for the drop-down lists in the exported template.
     */
    @Autowired
    private NounManageService nounManageService;

    /**
     * Hands BaseService the trade mapper, so inherited operations go through the same mapper as
     * the methods below.
     */
    @Override
    public BaseMapper<RtCommModelConfModel> getMapper() {
        return tradeInfoMapper;
    }

    /**
     * Exposes the column configuration mapper to callers outside this service.
     */
    public ImportColunnConfigMapper<ImportColunnConfigModel> getImportColunnConfigMapper() {
        return this.importColunnConfigMapper;
    }

    /**
     * @method 发送数据
     * @param code
     *            ,rtversion
     * @return
     */
    public List<RtTradeDataConfModel> selectSendTradeDataConf(String code, Integer rtversion) {
        RtTradeDataConfModel shdc = new RtTradeDataConfModel();
        shdc.setTradeCode(code);
        shdc.setRtversion(rtversion);
        // Type "0" is the value saveTrade stores on sendList rows, so this returns the send fields
        // for the given code and version.
        shdc.setMessageType("0");
        List<RtTradeDataConfModel> list = tradeInfoMapper.selectTradeDataConf(shdc);
        return list;
    }

    /**
     * @method 接收数据
     * @param code
     *            ,rtversion
     * @return
     */
    public List<RtTradeDataConfModel> selectReceiveTradeDataConf(String code, Integer rtversion) {
        RtTradeDataConfModel shdc = new RtTradeDataConfModel();
        shdc.setTradeCode(code);
        shdc.setRtversion(rtversion);
        // Type "1" is the value saveTrade writes on receiveList rows.
        shdc.setMessageType("1");
        List<RtTradeDataConfModel> list = tradeInfoMapper.selectTradeDataConf(shdc);
        return list;
    }

    /**
     * 查询交易配置信息和基础信息数据
     * 
     * @param rtbc
     * @return RtTradeBaseConfModel
     */
    public RtTradeBaseConfModel selectTradeDataConf(RtTradeBaseConfModel rtbc) {
        // The stored row supplies the name and type. The trade code and version are then copied to
        // the product fields so ProductUtil can fill the shared product information into the same
        // object, which is returned.
        RtTradeBaseConfModel tdc = queryRtTradeBaseConfModel(rtbc);
        rtbc.setTradeName(tdc.getTradeName());
        rtbc.setTradeType(tdc.getTradeType());

        rtbc.setProd_code(tdc.getTradeCode());
        rtbc.setProd_version(tdc.getRtversion());
        ProductUtil.fillProdBaseInfo(rtbc);// 填充产品基本信息

        return rtbc;
    }

    /**
     * @method 维护
     * @param tbc,
     *            sendList,receiveList,editType
     * @return int
     * @throws ServiceException
     */
    public int saveTrade(RtTradeBaseConfModel tbc, List<RtTradeDataConfModel> sendList,
            List<RtTradeDataConfModel> receiveList, String editType) throws ServiceException {
        int n = 0;
        // The version and product fields are set first because the existence check, the delete and
        // every child row below read them from tbc.
        tbc.setRtversion(tbc.getProd_version());
        tbc.setProd_code(tbc.getTradeCode());
        tbc.setProd_name(tbc.getTradeName());
        tbc.setEditType(editType);
        tbc.setSundataEditType(tbc.getEditType());
        // Counts existing base rows with this code. An insert happens only when none exist;
        // otherwise the base row is updated, even when an insert was requested.
        int rttbc = tradeInfoMapper.selectTradeInfoCode(tbc.getTradeCode());

        if (isInsert(tbc) && rttbc == 0) {
            saveTradeBaseConf(tbc);
            ProductUtil.insertProductDefine(tbc);// 保存产品基本信息
        } else {
            // n accumulates only this update count and the delete count below; rows inserted by
            // saveTradeBaseConf or by the batches are not added.
            n += tradeInfoMapper.updateTradeBaseConf(tbc);
            ProductUtil.updateProductDefine(tbc);// 更新产品基本信息
        }
        // 存发送数据
        List<RtTradeDataConfModel> list = new ArrayList<RtTradeDataConfModel>();
        // All field rows of this trade and version are removed first, so the two lists replace
        // them wholesale and any row missing from the lists is gone.
        n += tradeInfoMapper.deleteTradeDataConf(tbc);// 先清除
        for (int i = 0; i < sendList.size(); i++) {
            RtTradeDataConfModel tdc = sendList.get(i);
            // Rows that are null or have an empty parameter code are skipped, but sortid still
            // follows the list index, so send rows [A, empty, B] get sortids 1 and 3.
            if (tdc != null && tdc.getParamCode() != null && !"".equals(tdc.getParamCode())) {
                tdc.setRtversion(tbc.getRtversion());
                tdc.setTradeCode(tbc.getTradeCode());
                tdc.setMessageType("0");
                tdc.setParamCode(tdc.getParamCode().trim());
                tdc.setParamName(tdc.getParamName().trim());
                tdc.setOutCode(tdc.getOutCode().trim());
                tdc.setSortid(i + 1);
                list.add(tdc);
                // Rows are flushed in batches of 15. The same buffer carries on into the receive
                // loop, so a batch may mix send and receive rows.
                if (list.size() >= 15) {
                    tradeInfoMapper.insertTradeDataConfBatch(list);
                    // removeAll with the list itself empties it for the next batch.
                    list.removeAll(list);
                }
            }
        }
        // 存接收数据
        for (int i = 0; i < receiveList.size(); i++) {
            RtTradeDataConfModel tdc = receiveList.get(i);
            if (tdc != null && tdc.getParamCode() != null && !"".equals(tdc.getParamCode())) {
                tdc.setRtversion(tbc.getRtversion());
                tdc.setTradeCode(tbc.getTradeCode());
                tdc.setMessageType("1");
                tdc.setParamCode(tdc.getParamCode().trim());
                tdc.setParamName(tdc.getParamName().trim());
                tdc.setOutCode(tdc.getOutCode().trim());
                tdc.setSortid(i + 1);
                list.add(tdc);
                if (list.size() >= 15) {
                    tradeInfoMapper.insertTradeDataConfBatch(list);
                    list.removeAll(list);
                }
            }
        }
        // Flushes the remainder; for example, 20 send rows and 12 receive rows are inserted as
        // batches of 15, 15 and 2.
        if (list.size() > 0) {
            tradeInfoMapper.insertTradeDataConfBatch(list);
            list.removeAll(list);
        }

        return n;
    }

    /**
     * @param code
     * @return int
     */
    public int selectTradeInfoCode(String code) {
        // Returns 1 only when the mapper counts exactly one row with this code, and 2 for zero or
        // several rows.
        int n = 2;
        if (tradeInfoMapper.selectTradeInfoCode(code) == 1) {// 判断交易代码是否已经存在
            n = 1;
        }
        return n;
    }

    /**
     * @method 新增系统交易基表记录
     * @param tbc
     * @throws ServiceException
     */
    public void saveTradeBaseConf(RtTradeBaseConfModel tbc) throws ServiceException {
        // Any failure of the insert is rethrown as a ServiceException carrying the cause.
        try {
            tradeInfoMapper.saveTradeBaseConf(tbc);
        } catch (Exception e) {
            throw new ServiceException("新增交易配置信息失败！", e);
        }
    }

    /**
     * 判断数据是否已存在
     * 
     * @param rtbc
     * @return true/false
     */
    public boolean isSave(RtTradeBaseConfModel rtbc) {
        // isSave treats a null result from queryRtTradeBaseConfModel as no record and anything
        // else as an existing one.
        RtTradeBaseConfModel rtTradeBaseConfModel = queryRtTradeBaseConfModel(rtbc);

        if (rtTradeBaseConfModel == null) {

            return false;
        }
        return true;
    }

    public RtTradeBaseConfModel queryRtTradeBaseConfModel(RtTradeBaseConfModel rtbc) {
        // Chooses the MySQL-specific query or the default one, depending on SystemUtil; both take
        // the same model as filter.
        if (SystemUtil.isUsingMySQL()) {
            return tradeInfoMapper.selectTradeBaseConfSiMysql(rtbc);
        } else {
            return tradeInfoMapper.selectTradeBaseConfSi(rtbc);

        }
    }

    /**
     * 重构之前交易报文数据
     * 
     * @method DataConf
     * @param tradeCode
     *            ,rtversion, messType
     * @return list
     */
    public List<RtTradeDataConfModel> DataConf(String tradeCode, Integer rtversion, String messType) {

        RtTradeDataConfModel shdc = new RtTradeDataConfModel();
        shdc.setTradeCode(tradeCode);
        shdc.setRtversion(rtversion);
        shdc.setMessageType(messType);
        // Rows come back in mapper order. A row whose paramCode and paramType both contain "/" is
        // a child of a collection named by the part before the slash.
        List<RtTradeDataConfModel> rtlist = tradeInfoMapper.selectTradeDataConf(shdc);
        RtTradeDataConfModel rtModel = null;
        List<RtTradeDataConfModel> list = new ArrayList<>();// 数据集合
        List<RtTradeDataConfModel> list2 = null;
        // 重组集合
        for (RtTradeDataConfModel t : rtlist) {
            rtModel = new RtTradeDataConfModel();
            // Each row must have an outCode and a paramType; a row without them aborts the whole
            // rebuild with a BusinessException.
            if (t.getOutCode() != null && t.getParamType() != null) {
                // 带有"/"的参数归并到所属集合下
                if (t.getParamCode().contains("/") && t.getParamType().contains("/")) {
                    rtModel.setRtversion(t.getRtversion());
                    // Only the segment after the first slash names the child; for example,
                    // "items/a" with type "List/String" gives child "a" of type "String".
                    rtModel.setParamCode(t.getParamCode().split("/")[1]);
                    rtModel.setParamName(t.getParamName());
                    rtModel.setParamType(t.getParamType().split("/")[1]);

                    // An existing parent is recognised by its rewritten code "items/". It is taken
                    // out of the result and its child list is reused, then appended again at the
                    // end below, so a parent moves to the position of its latest child.
                    for (RtTradeDataConfModel l : list) {
                        if (l.getParamCode().equals(
                                t.getParamCode().substring(0, t.getParamCode().indexOf("/") + 1))) {
                            list2 = l.getReceiveDataList();
                            list.remove(l);
                            break;
                        }
                    }
                    if (list2 == null) {
                        list2 = new ArrayList<>();
                    }
                    // A repeated child code replaces the earlier child, and the earlier child's
                    // own sub-list is carried over into the new one.
                    for (RtTradeDataConfModel k : list2) {
                        if (k.getParamCode().equals(rtModel.getParamCode())) {
                            list2.remove(k);
                            rtModel.getReceiveDataList().addAll(k.getReceiveDataList());
                            break;
                        }
                    }
                    list2.add(rtModel);
                    t.setReceiveDataList(list2);
                    // The row itself becomes the parent: code "items/", type "List", name "items"
                    // followed by 集合, and the fixed getParam text. For example, rows "items/a" and
                    // "items/b" collapse into one "items/" entry with children a and b.
                    t.setParamCode(t.getParamCode().substring(0, t.getParamCode().indexOf("/") + 1));
                    t.setParamType(t.getParamType().substring(0, t.getParamType().indexOf("/")));
                    t.setParamName(t.getParamCode().split("/")[0] + "集合");
                    t.setGetParam("设置参数");
                    list.add(t);
                    // Reset so the next child row starts its parent search afresh.
                    list2 = null;
                } else {
                    list.add(t);
                }

            } else {
                throw new BusinessException("交易信息配置有误！");
            }

        }
        return list;
    }

    /**
     * 通讯测试发送报文按钮
     * 
     * @method executeTest
     * @param commAndTradeInfo,request,
     *            response
     * @return map
     */
    public Map<String, Object> executeTest(CommAndTradeInfo commAndTradeInfo, HttpServletRequest request,
                                           HttpServletResponse response) {
        // 查询通讯基本信息
        RtCommConfModel rtCommConfModel = commInfoService
                .selectCommConf(commAndTradeInfo.getRtCommConfModel());
        // tradeType "0" builds a field map and hands it to a communication service, while "1"
        // sends the configured message template directly; any other value returns an empty map.
        String tradeType = commAndTradeInfo.getRtTradeBaseConfModel().getTradeType();
        // The channel type comes from the caller's model, while the address, port and length head
        // come from the stored configuration fetched above.
        String commType = commAndTradeInfo.getRtCommConfModel().getCommType();
        RtCommModelConfModel rtSoapConfModel = commInfoService
                .selectCommConf(commAndTradeInfo.getRtCommConfModel().getCommCode(),
                        commAndTradeInfo.getRtCommConfModel().getRtversion());
        // The template is used only by the passive branch, where its placeholders are filled.
        String xml = rtSoapConfModel.getMessageModel();
        Map<String, Object> sendAndReceiveXML = new HashMap<>();
        try {
            if (tradeType.equals("0")) {// 系统为主动向外系统发送请求，得到响应结果。

                Map<String, Object> sendMap = new HashMap<>();

                List<RtTradeDataConfModel> sendList = commAndTradeInfo.getSendDataList();

                // 组装报文头
                for (RtCommHeadDataConfModel rtModel : commAndTradeInfo.getSendHeadList()) {

                    // A List head field with a slash path is stored under the part of outCode
                    // before the slash, with its params list as the value. Other head fields are
                    // included only when getParam is not empty.
                    if (rtModel.getParamType().equals("List") && rtModel.getParamCode().contains("/")) {//带有list标记的元素
                        sendMap.put(rtModel.getOutCode().split("/")[0], rtModel.getParams());
                        continue;
                    }
                    if (StringUtil.isNotEmpty(rtModel.getGetParam())) {
                        sendMap.put(rtModel.getOutCode(), rtModel.getGetParam());
                    }

                }

                // 组装报文体
                for (RtTradeDataConfModel rtModel : sendList) {

                    // Body List fields whose slash path has other than three segments, such as
                    // "rows/item", are stored the same way as list heads.
                    if (rtModel.getParamType().equals("List") && rtModel.getParamCode().contains("/")
                            && rtModel.getParamCode().split("/").length != 3) {//判断是否是list标记的元素

                        sendMap.put(rtModel.getOutCode().split("/")[0], rtModel.getParams());
                        continue;
                    }
                    // A three-segment path such as "a/b/c" is sent as a one-element list holding a
                    // map keyed by the middle segment "b". Every params entry writes that same
                    // key, so the map keeps the last entry's "0_content" value.
                    if (rtModel.getParamType().equals("List")
                            && rtModel.getParamCode().split("/").length == 3) {
                        Map<String, Object> tMap = new HashMap<>();
                        for (Map<String, Object> tmp_map : rtModel.getParams()) {
                            tMap.put(rtModel.getParamCode().split("/")[1], tmp_map.get("0_content"));
                        }
                        List<Map<String, Object>> tmp_list = new ArrayList<Map<String, Object>>();
                        tmp_list.add(tMap);
                        sendMap.put(rtModel.getOutCode().split("/")[0], tmp_list);
                        continue;
                    }
                    if (StringUtil.isNotEmpty(rtModel.getGetParam())) {
                        sendMap.put(rtModel.getOutCode(), rtModel.getGetParam());
                    }

                }

                // soap通讯
                if (commType.equals("0")) {
                    sendAndReceiveXML = soapCommService.sendAndReceive(sendMap,
                            commAndTradeInfo.getRtCommConfModel().getCommCode(),
                            commAndTradeInfo.getRtTradeBaseConfModel().getTradeCode());
                    logger.info("SOAP主动接口：" + sendAndReceiveXML);
                }
                // Socket通讯
                if (commType.equals("1")) {
                    sendAndReceiveXML = socketClient.SocketSendAndReceive(sendMap,
                            commAndTradeInfo.getRtCommConfModel().getCommCode(),
                            commAndTradeInfo.getRtTradeBaseConfModel().getTradeCode());
                    logger.info("SOCKET主动接口：" + sendAndReceiveXML);
                }

                // HTTP
                if (commType.equals("2") || commType.equals("4")) {
                    sendAndReceiveXML = httpCommService.sendAndReceive(sendMap,
                            commAndTradeInfo.getRtCommConfModel().getCommCode(),
                            commAndTradeInfo.getRtTradeBaseConfModel().getTradeCode());
                    logger.info("HTTP主动接口：" + sendAndReceiveXML);
                }
            } else if (tradeType.equals("1")) { // 系统为被动接收响应请求，提供接口，接收外系统
                String receiveHead = commAndTradeInfo.getReceiveHead();
                String receiveData = commAndTradeInfo.getReceiveData();

                // The received head and body text replace $HEADDATA and $BODYDATA in the template,
                // and the filled text is returned as sendXml whatever the channel.
                xml = xml.replace("$HEADDATA", receiveHead);
                xml = xml.replace("$BODYDATA", receiveData);
                sendAndReceiveXML.put("sendXml", xml);

                // SOAP通讯方式
                if (commType.equals("0")) {
                    try {
                        // create connection
                        SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
                        SOAPConnection soapConnection = soapConnectionFactory.createConnection();
                        try {

                        // create message
                        MessageFactory msgFactory = MessageFactory.newInstance();
                        // Non-ASCII characters are first turned into character references, so
                        // getBytes, which uses the platform default charset, sees only ASCII.
                        SOAPMessage message = msgFactory
                                .createMessage(new MimeHeaders(), new ByteArrayInputStream(stringToNcr(xml).getBytes()));

                        // The buffer first captures the request for printing and is then reset. It
                        // next captures the reply, so backXml holds only the response, or an empty
                        // string when the reply is null.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // 发送soap报文
                        message.writeTo(out);

                        System.out.println("发送报文" + new String(new String(out.toByteArray()).getBytes(), "UTF-8"));
                        out.reset();

                        // 接收soap响应
                        SOAPMessage retMessage = soapConnection.call(message, rtCommConfModel.getItSystemAddr());

                        if (retMessage != null) {
                            retMessage.writeTo(out);
                            System.out.println(
                                    "接收报文：" + new String(new String(out.toByteArray()).getBytes(), "UTF-8"));

                        }
                        sendAndReceiveXML.put("backXml", new String(new String(out.toByteArray()).getBytes()));

                        out.reset();
                        } finally {
                            // The connection is closed in finally, so it is released even when the
                            // call fails; SOAPExceptions become ServiceExceptions.
                            soapConnection.close();
                        }
                    } catch (SOAPException e) {
                        throw new ServiceException("soap链接失败！", e);
                    }
                }
                // SOCKET
                if (commType.equals("1")) {
                    // The passive socket test talks to the loopback host and takes only the port
                    // from the stored configuration.
                    String host = "127.0.0.1";
                    int port = Integer.parseInt(rtCommConfModel.getPort());
                    Socket client = new Socket(host, port);
                    try {

                    Charset charset = Charset.forName("UTF-8");
                    CharsetEncoder ce = charset.newEncoder();

                    Writer writer = new OutputStreamWriter(client.getOutputStream(), charset);

                    // The length prefix counts UTF-8 bytes, written as the channel's length head
                    // (commLengthHead digits, decimal or hex as lengthTransform says).
                    int length = xml.getBytes(ce.charset()).length;
                    // The head bytes are turned into text as ISO-8859-1, which maps each byte to
                    // exactly one char, and the head is written in front of the message.
                    String lengthstr = new String(LenheadConversion.lenHeadConversion(length,
                            rtCommConfModel.getCommLengthHead(), rtCommConfModel.getLengthTransform()), "ISO-8859-1");
                    System.out.println(lengthstr + xml);
                    writer.write(lengthstr + xml);
                    writer.flush();

                    // 获取server端的输入流
                    Reader reader = new InputStreamReader(client.getInputStream());

                    // The reply is decoded with the platform default charset and read 64 chars at
                    // a time.
                    char[] chars = new char[64];
                    int len;
                    StringBuffer sb = new StringBuffer();
                    // Reading stops at end of stream or once the text read so far contains
                    // "eof". Text from the marker onward is dropped.
                    while ((len = reader.read(chars)) != -1) {
                        sb.append(chars, 0, len);

                        int index;
                        if ((index = sb.indexOf("eof")) != -1) {
                            sb.setLength(index);
                            break;
                        }
                    }
                    System.out.println("from server: " + sb);
                    // Leading text before the first '<' is cut off; for example, "0042<a/>"
                    // becomes "<a/>".
                    xml = sb.toString();
                    // 截取"<"以前的字符
                    if (null != xml && !"".equals(xml) && !xml.startsWith("<")) {
                        xml = xml.substring(xml.indexOf("<"));
                    }
                    // 返回报文
                    sendAndReceiveXML.put("backXml", xml);
                    // The writer and reader are closed only on success, while the finally always
                    // closes the socket itself.
                    writer.close();
                    reader.close();
                    } finally {
                        client.close();
                    }
                }
                // HTTP
                if (commType.equals("2")) {
                    // Plain HTTP sends to the configured address. Channel "4" has no passive
                    // branch, so for it only sendXml is returned.
                    String url = rtCommConfModel.getItSystemAddr();
                    String encoding = "UTF-8";
                    byte[] resp = null;
                    OutputStream out = null;
                    InputStream in = null;
                    URLConnection connection = null;
                    try {
                        // 建立网络通信管道
                        URL url1 = new URL(url);
                        connection = url1.openConnection();
                        connection.setDoOutput(true);

                        // 从管道里发送
                        out = connection.getOutputStream();
                        // The body is sent with the platform default charset, while the reply is
                        // decoded as UTF-8.
                        out.write(xml.getBytes());
                        out.flush();

                        // 从管道里接收
                        in = connection.getInputStream();
                        // The reply is read to the end of the stream in chunks of up to 1000
                        // bytes.
                        byte[] value = new byte[1000];
                        int n = 0;
                        ByteArrayOutputStream write = new ByteArrayOutputStream();
                        while ((n = in.read(value)) != -1) {
                            write.write(value, 0, n);
                        }
                        resp = write.toByteArray();
                        System.out.println("收到的响应报文=[" + new String(resp, encoding) + "]");
                        sendAndReceiveXML.put("backXml", new String(resp, encoding));
                    } catch (IOException e) {
                        throw new ServiceException("输入输出处理失败", e);
                    } finally {
                        // Both streams are passed to close even when sending fails, and
                        // IOExceptions surface as ServiceExceptions.
                        close(out, in);
                    }
                }

            }
            return sendAndReceiveXML;

        } catch (Exception e) {
            // Every exception from either branch, including the ServiceExceptions thrown inside,
            // is wrapped once more with the generic input/output message.
            throw new ServiceException("输入输出处理失败", e);
        }
    }

    // 将xml中的非ASCII字符转为字符引用，避免乱码问题
    public static String stringToNcr(String str) {
        // Each char above 127 becomes an uppercase hex reference, so "中" (U+4E2D) becomes
        // "&#x4E2D;". ASCII chars are copied as they are, so markup and existing entities are left
        // untouched.
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char num = str.charAt(i);
            if (num > 127) {
                sBuffer.append("&#x" + Integer.toHexString(str.charAt(i)).toUpperCase() + ";");
            } else {
                sBuffer.append(num);
            }
        }
        return sBuffer.toString();
    }

    public static void close(OutputStream out, InputStream in) {
        // Null streams are skipped. The output stream is closed before the input stream, and a
        // failed close surfaces as a ServiceException.
        if (null != out)
            try {
                out.close();
            } catch (IOException e) {
                throw new ServiceException("输出流关闭失败", e);
            }
        if (null != in)
            try {
                in.close();
            } catch (IOException e) {
                throw new ServiceException("输入流关闭失败", e);
            }
    }

    /**
     * 复制交易信息
     * 
     * @param code
     *            源代码
     * @param version
     *            源版本
     * @param targetcode
     *            目标代码
     * @param targetversion
     *            目标版本
     */
    public void copyTradeBaseAndDataInfo(String code, int version, String targetcode, int targetversion) {

        try {
            // The base row is copied before the field rows, and a failure in either is rethrown as
            // one ServiceException.
            tradeInfoMapper.copyTradeBaseConf(code, version, targetcode, targetversion);
            tradeInfoMapper.copyTradeDataConf(code, version, targetcode, targetversion);
        } catch (Exception e) {
            throw new ServiceException("复制交易信息失败！", e);
        }

    }

    /**
     * 交易模板下载
     * 
     * @method importtreadExcelModel
     * @param response,
     *            rtTradeDataConfModel
     */
    public void importtreadExcelModel(HttpServletResponse response,
                                      RtTradeDataConfModel rtTradeDataConfModel) {
        // Takes the template type from the model and delegates; the same model also serves as the
        // filter for the exported rows.
        this.importtreadExcelModel(response, rtTradeDataConfModel.getMtype(), rtTradeDataConfModel);
    }

    public void importtreadExcelModel(HttpServletResponse response, String mtype,
                                      RtTradeDataConfModel rtTradeDataConfModel) {
        // The type configuration supplies the column list key and the download file name.
        ImpmTypeConfigModel mTypeModel = importColunnConfigMapper.qureyImpmTypeConfigModel(mtype);
        List<Map<String, Object>> tradeList = tradeInfoMapper
                .selectMapTradeDataConf(rtTradeDataConfModel);
        List<ImportColunnConfigModel> list = new ArrayList<ImportColunnConfigModel>();
        list = importColunnConfigMapper.queryColomnList(mTypeModel.getMtype());
        // sheet1 is created first and hidden second, so hidden is sheet index 1, which is the
        // index setCellValidation hides.
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet("sheet1");
        Sheet hidden = wb.createSheet("hidden");

        // Row 0 receives the column titles, and row 1 receives text formatting.
        Row row = sheet.createRow(0);
        Row row1 = sheet.createRow(1);
        // With no column list, the workbook is closed and the export fails with a
        // BusinessException.
        if (list == null) {
            try {
                wb.close();
            } catch (IOException e) {
            }
            throw new BusinessException("没有对应的模板");
        } else {
            for (int j = 0; j < list.size(); j++) {
                row.createCell(j).setCellValue(list.get(j).getFieldcnname());
                if (StringUtil.isNotEmpty(list.get(j).getFileddict())) {
                    // Columns with a dictionary get a drop-down over zero-based rows 1 to 1000,
                    // with its values written to the hidden sheet in the same column index j.
                    String[] arrayStr = queryDict(list.get(j).getFileddict(), true).toArray(
                            new String[queryDict(list.get(j).getFileddict(), true).size()]);
                    HSSFDataValidation validation = setCellValidation(wb, hidden, arrayStr, 1, 1000,
                            j, j, list.get(j).getCellname());

                    sheet.addValidationData(validation);

                }
                Cell cell = row1.createCell(j);
                HSSFCellStyle textStyle = (HSSFCellStyle) wb.createCellStyle();
                HSSFDataFormat format = (HSSFDataFormat) wb.createDataFormat();
                // "@" is the Excel text format, so typed codes such as "007" stay text.
                textStyle.setDataFormat(format.getFormat("@"));
                cell.setCellStyle(textStyle);
            }
        }
        for (int i = 0; i < tradeList.size(); i++) {
            // Data row i goes to sheet row i + 1, just under the titles. Each cell takes the value
            // stored under the column's fieldname, with null shown as an empty string.
            Row rows = sheet.createRow(i + 1);
            for (int j = 0; j < list.size(); j++) {
                Map<String, Object> tradeMap = new HashMap<String, Object>();
                tradeMap = tradeList.get(i);
                String fieldname = list.get(j).getFieldname();
                rows.createCell(j).setCellValue(
                        String.valueOf(tradeMap.get(fieldname) == null ? "" : tradeMap.get(fieldname)));
            }
        }

        // The workbook is handed to FileUtil together with the response, using the type name plus
        // ".xls" as the file name.
        FileUtil.getContent(mTypeModel.getMtypename() + ".xls", response, wb);
    }

    /**
     * 根据字典类型查询字典项编码
     * 
     * @param fileDict
     * @param isAddName
     * @return
     */
    public List<String> queryDict(String fileDict, boolean isAddName) {

        // Collects the id of each dictionary entry of this type, in the collection's order; these
        // ids become the drop-down values.
        Collection<DictContent> coll = nounManageService.queryDictList(fileDict, null);
        List<String> list = new ArrayList<String>();
        if (isAddName) {
            for (DictContent dict : coll) {
                list.add(dict.getId());
            }
        } else {
            for (DictContent dict : coll) {
                list.add(dict.getId());
            }
        }

        return list;
    }

    /**
     * 
     * @description 加载下拉列表内容
     * @param workbook
     * @param hidden
     *            隐藏域
     * @param dictStr
     *            存储下拉内容
     * @param startRow
     * @param overRow
     * @param StratColumn
     * @param overColumn
     * @param cellName
     * @return
     */
    public static HSSFDataValidation setCellValidation(Workbook workbook, Sheet hidden, String[] dictStr,
                                                       int startRow, int overRow,
                                                       int StratColumn, int overColumn, String cellName) {

        Cell cell = null;
        // Prefixing "hidden" gives each column's named range its own name; for example, column C
        // becomes "hiddenC".
        String setCellName = "hidden" + cellName;// 使得名字不重复，唯一
        // 设置下拉列表中的内容
        int length = dictStr.length;
        // Values go down column overColumn of the hidden sheet starting at row 0, reusing rows
        // that earlier columns already created.
        for (int i = 0; i < length; i++) {
            String name = dictStr[i];
            Row row = hidden.getRow(i);
            if (row == null) {
                row = hidden.createRow(i);
            }
            cell = row.createCell(overColumn);
            cell.setCellValue(name);
        }
        // 加载下拉列表内容
        CellRangeAddressList addressList = new CellRangeAddressList(startRow, overRow, StratColumn,
                overColumn);
        // Name 的名称就是下拉列表用来引用的名称
        Name namedCell = workbook.createName();
        namedCell.setNameName(setCellName);
        // 设置数据的引用位置 hidden
        String hiddenColumn = "hidden!$" + cellName + "$1:$" + cellName + "$" + dictStr.length;
        namedCell.setRefersToFormula(hiddenColumn);
        // The list constraint points at the named range, so the drop-down reads its choices from
        // the hidden column.
        DVConstraint constraint = DVConstraint.createFormulaListConstraint(setCellName);
        HSSFDataValidation validation = new HSSFDataValidation(addressList, constraint);
        validation.setSuppressDropDownArrow(false);
        validation.createPromptBox("输入提示", "请从下拉列表中选择输入项");
        validation.createErrorBox("选择错误提示", "你输入的值未在备选列表中，请下拉选择合适的值！");
        validation.setShowPromptBox(true);
        // Hides sheet index 1, which is the hidden sheet when the workbook is built as in
        // importtreadExcelModel.
        workbook.setSheetHidden(1, true);
        return validation;
    }

}
