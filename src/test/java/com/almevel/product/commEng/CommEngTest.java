/*
 * Tests the communication engine end to end. Setup runs once: it removes ZT-prefixed rows, creates
 * trades ZT1 and ZT3, gives ZT1 a rule flow and releases it. It then saves and releases channels
 * that differ in transport, template, check mode and length head. The tests read that
 * configuration back through the designer endpoints, send messages over each transport and compare
 * the exact replies, and drive copy, modify, export, delete and import on the product layer. Under
 * the PER_CLASS lifecycle the setup is a non-static method whose chosen ports stay in fields, and
 * all tests share the database and cache state it leaves, plus channels some tests add.
 */
package com.almevel.product.commEng;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.almevel.ProgramTest;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.commEng.service.PublicCommService;
import com.almevel.product.commEng.service.SocketInitService;

/**
 * Channels and trades configured and released through the program's endpoints, then answering
 * messages over HTTP (XML and JSON), SOAP and sockets. The rule flow RT-ZT1 of trade ZT1 answers
 * greeting = "Hello " + name and total = amount * 2; trade ZT3 has no flow.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CommEngTest extends ProgramTest {

    /**
     * Path prefixes of the channel (C) and trade (T) designer endpoints.
     */
    static final String C = "/product/commEng/commInfo/", T = "/product/commEng/tradeInfo/";
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * $HEADDATA and $SINGLEBODYDATA are the head and body slots, and FIELD turns each field into
     * an element; the replies the tests expect, such as <serialNo>S1</serialNo>, have this shape.
     */
    static final String MODEL = XML + "<msg><head>$HEADDATA</head><body>$SINGLEBODYDATA</body></msg>";
    /**
     * SOAP 1.1 envelope with a %s slot for the body content.
     */
    static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
    static final String FIELD = "<$NAME>$VALUE</$NAME>";

    @Autowired
    PublicCommService publicCommService;
    @Autowired
    SocketInitService socketInitService;
    @Autowired
    CacheManager cacheManager;
    @Autowired
    TestRestTemplate rest;
    /**
     * Picked in configure and kept for the whole class, which the PER_CLASS lifecycle allows.
     */
    int decimalPort, hexPort;

    /**
     * Builds one field-mapping row with String type and getType 0 by default. The key/value pairs
     * in more are then added, replacing defaults with the same key. more needs an even length with
     * String keys, or the loop throws.
     */
    static Map<String, Object> row(String code, String out, Object... more) {
        // Copied into a HashMap because the Map.of result is immutable and put on it would throw.
        Map<String, Object> row = new HashMap<>(Map.of("paramCode", code, "paramName", code, "paramType", "String", "outCode", out, "getType", "0"));
        for (int i = 0; i < more.length; i += 2) {
            row.put((String) more[i], more[i + 1]);
        }
        return row;
    }

    /**
     * Saves a channel of the given commType, then releases it. It sends three head fields
     * (tradeCode, serialNo taken from ATTR1, errorMessage) and receives two. port, lengthHead and
     * transform are null for channels that are not sockets; a given port is sent as a string.
     */
    void comm(String code, String type, String model, String field, String checkType, Object port, Object lengthHead, String transform) throws Exception {
        // A HashMap because Map.of takes at most ten pairs and rejects null values, while the four
        // entries added below may be null.
        Map<String, Object> ccf = new HashMap<>(Map.of("prod_type", "comm", "prod_version", 1, "commCode", code, "commName", "通道" + code,
                "commType", type, "editType", "create", "encodingType", "UTF-8", "timeOut", 10, "concurrency", "2", "wonzip", "0"));
        ccf.put("checkType", checkType);
        ccf.put("port", port == null ? null : String.valueOf(port));
        ccf.put("commLengthHead", lengthHead);
        ccf.put("lengthTransform", transform);
        Map<String, Object> scf = Map.of("messageModel", model, "headDataModel", field, "bodySingleDataModel", field, "allowHeadNullLabel", "0",
                "allowBodyNullLabel", "1", "receiveHeadDataModel", field, "receiveBodyDataModel", field,
                "errorMessage", XML + "<msg><head><serialNo>$ATTR1</serialNo></head><error>拒绝</error></msg>");
        call(C + "commSave", Map.of("ccf", ccf, "scf", scf, "sendList", List.of(row("tradeCode", "tradeCode"), row("ATTR1", "serialNo"),
                row("errorMessage", "errorMessage")), "receiveList", List.of(row("tradeCode", "tradeCode"), row("ATTR1", "serialNo"))));
        release("comm", code);
    }

    /**
     * Creates a trade that sends greeting and total and receives name and amount. name has a
     * non-empty check, a length of 10 and a deal method; amount is an Integer checked to be a
     * number. On the Deal channel ZTD the 12-letter name Maximilianus comes back as its first 10
     * letters, Maximilian.
     */
    void trade(String code) throws Exception {
        call(T + "tradeSave", Map.of("editType", "create", "tbc", Map.of("prod_type", "trade", "prod_version", 1, "tradeCode", code,
                "tradeName", "交易" + code, "tradeType", "1"), "sendList", List.of(row("greeting", "greeting"), row("total", "total")),
                "receiveList", List.of(row("name", "name", "isEmpty", "1", "isLength", "1", "dataSize", "10", "dealMethCode", "rtDealMethodSubGbkString"),
                        row("amount", "amount", "paramType", "Integer", "dataChkcode", "rtCheckRuleIsNumber"))));
    }

    /**
     * No status is expected here, so a caller can test a failed release; configure requires 200
     * for ZT1.
     */
    ResultActions release(String type, String code) throws Exception {
        return mvc.perform(post("/product/prodBase/release").session(session).contentType(MediaType.APPLICATION_JSON)
                .content("{\"prod_type\":\"" + type + "\",\"prod_code\":\"" + code + "\"}"));
    }

    /** /refacecache refreshes in a thread of its own */
    void refresh(String type, String code) throws Exception {
        // The body is empty and the parameters travel in the query string; serviceName is built
        // the same way as the test hook bean's name.
        call("/product/prodBase/refacecache?serviceName=individualprodservice" + type + "&code=" + code + "&version=1", "");
        // Polls every 100 ms, at most 50 times, so it waits about 5 seconds at most. On timeout it
        // returns quietly and leaves the next assertion to fail.
        for (int i = 0; i < 50 && (cacheManager.getCache(type).get(code) == null || cacheManager.getCache(type).get(code).get() == null); i++) {
            Thread.sleep(100);
        }
    }

    static int freePort() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read and then released when
        // the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeAll
    void configure() throws Exception {
        // Rows from earlier runs are removed so the create-mode saves below start clean; the rule
        // tables use the RT-ZT prefix.
        for (String table : new String[] {"RT_COMM", "RT_COMM_MODEL_CONF", "RT_COMM_HEAD_DATA_CONF"}) {
            jdbc.update("DELETE FROM " + table + " WHERE COMM_CODE LIKE 'ZT%'");
        }
        jdbc.update("DELETE FROM RT_TRADE_BASE_CONF WHERE TRADE_CODE LIKE 'ZT%'");
        jdbc.update("DELETE FROM RT_TRADE_DATA_CONF WHERE TRADE_CODE LIKE 'ZT%'");
        jdbc.update("DELETE FROM SYS_PROD_DEFINE WHERE PROD_TYPE IN ('comm', 'trade') AND PROD_CODE LIKE 'ZT%'");
        jdbc.update("DELETE FROM SYS_PROD_RELATION WHERE PROD_TYPE IN ('comm', 'trade') AND PROD_CODE LIKE 'ZT%'");
        jdbc.update("DELETE FROM rf_systemdefine WHERE SYSTEMCODE LIKE 'RT-ZT%'");
        jdbc.update("DELETE FROM rf_rulenoderela WHERE SYSTEMCODE LIKE 'RT-ZT%'");
        // Order matters: the trade exists first, then rule system RT-ZT1 version 1 is posted and
        // given trade-flow.xml, and only then is ZT1 released, with 200 required.
        trade("ZT1");
        call("/product/rfEngine/rfDefine/realtimetrading", "{\"systemcode\":\"RT-ZT1\",\"version\":1}");
        call("/product/rfEngine/rfDefine/saveGraph", Map.of("prod_code", "RT-ZT1", "prod_version", 1, "xml",
                new String(new ClassPathResource("trade-flow.xml").getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
        release("trade", "ZT1").andExpect(status().isOk());
        // ZT3 gets no flow and is not released here; aTradeWithoutFlow depends on that.
        trade("ZT3");
        // Both ports are chosen before the socket channels are saved with them.
        decimalPort = freePort();
        hexPort = freePort();
        // By commType: ZTX 2 is HTTP XML, ZTJ 5 answers JSON, ZTS 0 is served at the SOAP
        // endpoint, ZTK and ZTH 1 are sockets, ZTA 2 uses attribute fields, and ZTD 2 deals
        // instead of checks.
        comm("ZTX", "2", MODEL, FIELD, "Check", null, null, null);
        comm("ZTJ", "5", MODEL, FIELD, "Check", null, null, null);
        comm("ZTS", "0", String.format(ENV, "<msg><head>$HEADDATA</head><body>$SINGLEBODYDATA</body></msg>"), FIELD, "Check", null, null, null);
        // ZTK takes an 8-digit decimal length head (transform 0) and ZTH a 4-digit hex one
        // (transform 1), matching the width and hex arguments the socket helper is given.
        comm("ZTK", "1", MODEL, FIELD, "Check", decimalPort, 8, "0");
        comm("ZTH", "1", MODEL, FIELD, "Check", hexPort, 4, "1");
        comm("ZTA", "2", MODEL, "<field name=\"$NAME\" value=\"$VALUE\"/>", "Check", null, null, null);
        comm("ZTD", "2", MODEL, FIELD, "Deal", null, null, null);
    }

    /**
     * Builds an incoming request whose head carries tradeCode and serialNo and whose body carries
     * name and amount.
     */
    static String message(String trade, String serial, String name, String amount) {
        return XML + "<msg><head><tradeCode>" + trade + "</tradeCode><serialNo>" + serial + "</serialNo></head><body><name>" + name
                + "</name><amount>" + amount + "</amount></body></msg>";
    }

    /**
     * The expected answer, always for trade ZT1: the serialNo is echoed, with greeting and total
     * in the body.
     */
    static String reply(String serial, String greeting, String total) {
        return XML + "<msg><head><tradeCode>ZT1</tradeCode><serialNo>" + serial + "</serialNo></head><body><greeting>" + greeting
                + "</greeting><total>" + total + "</total></body></msg>";
    }

    String http(String comm, String body) throws Exception {
        // Posts raw UTF-8 bytes with no content type and no session, requires 200, and trims
        // surrounding whitespace from the answer.
        return mvc.perform(post("/comm/httpReceive/" + comm).content(body.getBytes(StandardCharsets.UTF_8))).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8).trim();
    }

    static String socket(int port, String body, int width, boolean hex) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The head counts bytes, not characters: a 150-byte body gives 150 in decimal or 96 in
        // lowercase hex.
        String head = hex ? Integer.toHexString(bytes.length) : String.valueOf(bytes.length);
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // A 10-second read timeout ends the test instead of letting it hang.
            socket.setSoTimeout(10000);
            // The head is zero-padded to width, so 150 with width 8 becomes 00000150 and 96 with
            // width 4 becomes 0096; a length needing more digits than width makes repeat throw.
            socket.getOutputStream().write(("0".repeat(width - head.length()) + head).getBytes(StandardCharsets.US_ASCII));
            socket.getOutputStream().write(bytes);
            // readAllBytes returns only at end of stream, so the test relies on the server closing
            // the connection after one reply.
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void channelConfiguration() throws Exception {
        call(C + "detailCommConf", "{\"commCode\":\"ZTX\",\"rtversion\":1}").andExpect(jsonPath("$.commType").value("2"))
                .andExpect(jsonPath("$.prod_state").value("latest")).andExpect(jsonPath("$.prod_name").value("通道ZTX"));
        call(C + "detailCommModelConf?commCode=ZTX&rtversion=1", "").andExpect(jsonPath("$.messageModel").value(MODEL));
        call(C + "detailSendHeadDataConf?commCode=ZTX&rtversion=1", "").andExpect(jsonPath("$.total").value(3))
                .andExpect(jsonPath("$.rows[1].outCode").value("serialNo")).andExpect(jsonPath("$.rows[1].getTypeName").value("传入参数"));
        // Asked about ZTNONE, a channel with no configuration, the endpoint still returns rows,
        // the first being tradeCode.
        call(C + "detailReceiveHeadDataConf?commCode=ZTNONE&rtversion=1", "").andExpect(jsonPath("$.rows[0].paramCode").value("tradeCode"));
        call(C + "queryCommInfo", "{\"commCode\":\"ZTX\",\"page\":1,\"rows\":10}").andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].commTypeName").value("HTTP XML"));
        call(C + "queryMethodAll", "").andExpect(jsonPath("$[0].methodName").value("getDate"));
        call(C + "isNotExist", "{\"commCode\":\"ZTX\",\"prod_version\":1}").andExpect(content().string("代码已存在"));
        call(C + "isNotExist", "{\"commCode\":\"ZTNEW\"}").andExpect(content().string("true"));
        // Two receive head rows (tradeCode, serialNo) against three send rows, the third being
        // errorMessage.
        call(C + "ReceiveHeadConf?commCode=ZTX&rtversion=1", "").andExpect(jsonPath("$.length()").value(2));
        call(C + "SendHeadConf?commCode=ZTX&rtversion=1", "").andExpect(jsonPath("$[2].paramCode").value("errorMessage"));
        // The same port counts as free for ZTK, which owns it, but taken for ZTH, so the check
        // leaves out the asking channel's own port.
        call(C + "isNotExistPort", "{\"commCode\":\"ZTK\",\"port\":\"" + decimalPort + "\"}").andExpect(content().string("true"));
        call(C + "isNotExistPort", "{\"commCode\":\"ZTH\",\"port\":\"" + decimalPort + "\"}").andExpect(content().string("false"));
        call(C + "cdataChkcode?condition=数字", "").andExpect(jsonPath("$[0].id").value("rtCheckRuleIsNumber"));
    }

    @Test
    void tradeConfiguration() throws Exception {
        call(T + "detailTradeConf", "{\"tradeCode\":\"ZT1\",\"rtversion\":1,\"prod_type\":\"trade\"}")
                .andExpect(jsonPath("$.tradeType").value("1")).andExpect(jsonPath("$.prod_state").value("latest"));
        call(T + "detailSendTradeDataConf?tradeCode=ZT1&rtversion=1", "").andExpect(jsonPath("$.rows[1].paramCode").value("total"));
        call(T + "detailReceiveTradeDataConf?tradeCode=ZT1&rtversion=1", "").andExpect(jsonPath("$.rows[1].dataChkcode").value("rtCheckRuleIsNumber"));
        // The filter ZT matches ZT1 and ZT3, so total is 2 while rows=1 limits the page to one
        // entry.
        call(T + "queryTradeInfo?tradeCode=ZT&rtversion=1&page=1&rows=1", "").andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.rows.length()").value(1));
        call(T + "isNotExistTrade", "{\"tradeCode\":\"ZT1\"}").andExpect(content().string("代码已存在"));
        call(T + "isNotExistTrade", "{\"tradeCode\":\"ZTNEW\"}").andExpect(content().string("true"));
        call(T + "isSave", "{\"tradeCode\":\"ZT3\",\"rtversion\":1}").andExpect(content().string("true"));
        call(T + "queryComm", "").andExpect(content().string(containsString("\"commCode\":\"ZTJ\"")));
        call(T + "ReceiveDataConf?tradeCode=ZT1&rtversion=1", "").andExpect(jsonPath("$[0].paramCode").value("name"));
        call(T + "sendDataConf?tradeCode=ZT1&rtversion=1", "").andExpect(jsonPath("$.length()").value(2));
        call(T + "tdataChkcode", "").andExpect(content().string(containsString("rtCheckRuleIsEmpty")));
        // The answer is an XLS workbook: row 0 is the header and row 1 holds the first send field,
        // greeting, in column 1.
        byte[] xls = call(T + "importtreadExcelModel", "{\"tradeCode\":\"ZT1\",\"rtversion\":1,\"mtype\":\"tradeData\"}")
                .andReturn().getResponse().getContentAsByteArray();
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            assertEquals("内部代码", book.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
            assertEquals("greeting", book.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
        }
        // Renders a view, not JSON; the test expects the model to carry operatorid admin.
        call(T + "tradeMessage", "{\"prod_code\":\"ZT1\",\"prod_version\":1,\"type\":\"update\"}")
                .andExpect(view().name("product/commEng/tradeMessage")).andExpect(model().attribute("operatorid", "admin"))
                .andExpect(content().string(containsString("ZT1")));
        call(T + "tradeTest", "{\"tradeCode\":\"ZT1\",\"rtversion\":1}").andExpect(content().string(containsString("交易ZT1")));
        call(T + "setParamValue?dGridName=grid1", "").andExpect(content().string(containsString("grid1")));
    }

    @Test
    void receiveOverHttpXmlAndJson() throws Exception {
        // total is amount doubled: 21 gives 42, 5 gives 10.
        assertEquals(reply("S1", "Hello Ann", "42"), http("ZTX", message("ZT1", "S1", "Ann", "21")));
        assertEquals(reply("S2", "Hello Bob", "10"), http("ZTX", message("ZT1", "S2", "Bob", "5")));
        Map<String, Object> json = JsonUtil.jsonToMap(http("ZTJ", "{\"tradeCode\":\"ZT1\",\"serialNo\":\"J1\",\"name\":\"Cy\",\"amount\":\"7\"}"));
        // The JSON reply merges head and body into one object, adds responsCode 200 and an empty
        // errorMessage, and keeps total as the string "14".
        assertEquals(Map.of("responsCode", 200, "tradeCode", "ZT1", "serialNo", "J1", "greeting", "Hello Cy", "total", "14", "errorMessage", ""), json);
        json = JsonUtil.jsonToMap(http("ZTJ", "{\"tradeCode\":\"ZT1\",\"serialNo\":\"J2\",\"name\":\"Di\",\"amount\":\"50\"}"));
        assertEquals("Hello Di", json.get("greeting"));
        assertEquals("100", json.get("total"));
        // a channel whose messages carry a signature refuses one without it
        comm("ZTG", "5", MODEL, FIELD, "Check", null, null, null);
        // The signature code is set in the database after release, so the cached channel is
        // evicted and reloaded to pick it up.
        jdbc.update("UPDATE RT_COMM SET SIGNATURE_CODE = 'sign' WHERE COMM_CODE = 'ZTG'");
        cacheManager.getCache("comm").evict("ZTG");
        refresh("comm", "ZTG");
        json = JsonUtil.jsonToMap(http("ZTG", "{\"tradeCode\":\"ZT1\",\"serialNo\":\"G1\",\"name\":\"Gil\",\"amount\":\"1\"}"));
        assertEquals("签名未通过", json.get("errorMessage"));
        // The refused message gets no greeting key.
        assertNull(json.get("greeting"));
    }

    @Test
    void receiveOverSoap() throws Exception {
        for (String[] c : new String[][] {{"P1", "Eve", "4", "8"}, {"P2", "Flo", "6", "12"}}) {
            // The request is the message without its XML declaration, wrapped in ENV. The answer
            // must be the reply wrapped the same way, and the charset makes the body decode as
            // UTF-8.
            mvc.perform(post("/comm/soapReceive/ZTS").contentType("text/xml; charset=UTF-8")
                    .content(String.format(ENV, message("ZT1", c[0], c[1], c[2]).substring(XML.length()))))
                    .andExpect(status().isOk()).andExpect(content().string(String.format(ENV,
                            reply(c[0], "Hello " + c[1], c[3]).substring(XML.length()))));
        }
    }

    @Test
    void receiveOverSocketsWithDecimalAndHexLengthHeads() throws Exception {
        // Listeners for the two socket channels are started here, not in setup.
        socketInitService.init("ZTK");
        socketInitService.init("ZTH");
        String answer = reply("K1", "Hello Gus", "22");
        // The answer comes framed like the request: %08d pads its byte length to 8 decimal digits
        // and %04x to 4 hex digits; 300 doubled is 600.
        assertEquals(String.format("%08d", answer.getBytes(StandardCharsets.UTF_8).length) + answer,
                socket(decimalPort, message("ZT1", "K1", "Gus", "11"), 8, false));
        answer = reply("K2", "Hello Hal", "600");
        assertEquals(String.format("%04x", answer.getBytes(StandardCharsets.UTF_8).length) + answer,
                socket(hexPort, message("ZT1", "K2", "Hal", "300"), 4, true));
    }

    @Test
    void startUpLoadsTheReleasedConfiguration() throws Exception {
        comm("ZTE", "2", MODEL, FIELD, "Check", null, null, null);
        // ZTE loses its head and model rows, so loading has to get through a channel with those
        // parts gone.
        jdbc.update("DELETE FROM RT_COMM_HEAD_DATA_CONF WHERE COMM_CODE = 'ZTE'");
        jdbc.update("DELETE FROM RT_COMM_MODEL_CONF WHERE COMM_CODE = 'ZTE'");
        // With the three caches cleared, anything found afterwards was put there by run.
        for (String cache : new String[] {"comm", "trade", "commCheck"}) {
            cacheManager.getCache(cache).clear();
        }
        publicCommService.run();
        assertNotNull(cacheManager.getCache("comm").get("ZTJ"));
        assertNotNull(cacheManager.getCache("comm").get("ZTE"));
        // The trade cache keys versions as version_ followed by the code; ZT3, never released, is
        // not loaded.
        assertEquals(1, cacheManager.getCache("trade").get("version_ZT1").get());
        assertNotNull(cacheManager.getCache("commCheck").get("check_rtCheckRuleIsNumber"));
        assertNull(cacheManager.getCache("trade").get("ZT3"));
        // After the reload a message still gets the full answer: 1 doubled is 2.
        assertEquals(reply("S3", "Hello Ivy", "2"), http("ZTX", message("ZT1", "S3", "Ivy", "1")));
    }

    @Test
    void productHooks() throws Exception {
        // ZTC rows from earlier runs are removed so the copy can create it.
        jdbc.update("DELETE FROM SYS_PROD_DEFINE WHERE PROD_CODE = 'ZTC'");
        jdbc.update("DELETE FROM RT_COMM WHERE COMM_CODE = 'ZTC'");
        call("/product/prodBase/copy", "{\"prod_type\":\"comm\",\"prod_code\":\"ZTX\",\"prod_version\":1,\"copycode\":\"ZTC\"}");
        // The copy carries ZTX's three send head rows over to ZTC.
        call(C + "detailSendHeadDataConf?commCode=ZTC&rtversion=1", "").andExpect(jsonPath("$.total").value(3));
        // updateprod answers modify and opens version 2, both for ZT1's data rows and for its rule
        // system RT-ZT1.
        call("/product/prodBase/updateprod", "{\"prod_type\":\"trade\",\"prod_code\":\"ZT1\",\"prod_version\":1}").andExpect(content().string("modify"));
        call(T + "detailReceiveTradeDataConf?tradeCode=ZT1&rtversion=2", "").andExpect(jsonPath("$.total").value(2));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM rf_systemdefine WHERE SYSTEMCODE = 'RT-ZT1' AND VERSION = 2", Integer.class));
        call("/product/prodBase/cancelupdate", "{\"prod_type\":\"trade\",\"prod_code\":\"ZT1\"}");
        // cancelupdate removes the version 2 data rows again.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM RT_TRADE_DATA_CONF WHERE TRADE_CODE = 'ZT1' AND RTVERSION = 2", Integer.class));
        // The export list goes as a form parameter, not as JSON, and the body that comes back is
        // kept for the import below.
        String cfg = mvc.perform(post("/product/prodBase/exporttrue").session(session).param("exportJson",
                "[{\"prod_type\":\"comm\",\"prod_code\":\"ZTC\",\"prod_version\":1}]")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // delete is posted without a status check; deleteprod after it must clear ZTC's head rows.
        mvc.perform(post("/product/prodBase/delete").session(session).contentType(MediaType.APPLICATION_JSON).content("{\"prod_type\":\"comm\",\"prod_code\":\"ZTC\"}"));
        call("/product/prodBase/deleteprod", "{\"prod_type\":\"comm\",\"prod_code\":\"ZTC\"}");
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM RT_COMM_HEAD_DATA_CONF WHERE COMM_CODE = 'ZTC'", Integer.class));
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // The override gives the part a file name, so the multipart form sends it as an uploaded
        // file.
        form.add("file", new ByteArrayResource(cfg.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return "a.cfg";
            }
        });
        form.add("importType", "sysoverwrite");
        // Sent over real HTTP to the random port as a multipart form, overwriting existing rows;
        // success shows as "result":"True" in the answer.
        assertTrue(rest.postForObject("/product/prodBase/saveimport", form, String.class).contains("\"result\":\"True\""));
        call(C + "detailCommModelConf?commCode=ZTC&rtversion=1", "").andExpect(jsonPath("$.messageModel").value(MODEL));
        call(C + "detailReceiveHeadDataConf?commCode=ZTC&rtversion=1", "").andExpect(jsonPath("$.rows[1].outCode").value("serialNo"));
        // The imported channel is loaded into the cache before it is asked; 3 doubled is 6.
        refresh("comm", "ZTC");
        assertEquals(reply("S4", "Hello Jo", "6"), http("ZTC", message("ZT1", "S4", "Jo", "3")));
        call("/product/prodBase/delete", "{\"prod_type\":\"comm\",\"prod_code\":\"ZTC\"}");
        // After delete, ZTC is no longer served and the endpoint answers 500; mvc is used directly
        // because http requires 200.
        mvc.perform(post("/comm/httpReceive/ZTC").content(message("ZT1", "S5", "Jo", "3"))).andExpect(status().isInternalServerError());
    }

    @Test
    void templatesOfHeadAndBody() throws Exception {
        // ZTA uses attribute-style fields in both directions: 8 doubled is 16.
        assertEquals(XML + "<msg><head><field name=\"tradeCode\" value=\"ZT1\"/><field name=\"serialNo\" value=\"A1\"/></head><body>"
                + "<field name=\"greeting\" value=\"Hello Kim\"/><field name=\"total\" value=\"16\"/></body></msg>",
                http("ZTA", XML + "<msg><head><field name=\"tradeCode\" value=\"ZT1\"/><field name=\"serialNo\" value=\"A1\"/></head>"
                        + "<body><field name=\"name\" value=\"Kim\"/><field name=\"amount\" value=\"8\"/></body></msg>"));
        // a message the engine cannot take gets the configured error template, filled from its head
        assertEquals(XML + "<msg><head><serialNo>E1</serialNo></head><error>拒绝</error></msg>", http("ZTX", message("ZTNONE", "E1", "Lu", "1")));
    }

    @Test
    void checkRulesRefuseAMessage() throws Exception {
        String refused = http("ZTX", message("ZT1", "C1", "Mo", "x1"));
        // amount x1 fails the number check. The reply keeps the head, adds an errorMessage naming
        // the failing item, and leaves greeting and total empty.
        assertEquals(XML + "<msg><head><tradeCode>ZT1</tradeCode><serialNo>C1</serialNo><errorMessage>信息项：amount代码：amount校验不通过："
                + "{checkResultInfo=必须为数字, rtCheckRuleDataCheck=必须为数字}</errorMessage></head><body><greeting></greeting><total></total></body></msg>", refused);
        // An empty name fails the non-empty check.
        assertTrue(http("ZTX", message("ZT1", "C2", "", "1")).contains("rtCheckRuleIsEmpty=不能为空"));
        // A JSON request without serialNo still gets the error back, and no total.
        Map<String, Object> json = JsonUtil.jsonToMap(http("ZTJ", "{\"tradeCode\":\"ZT1\",\"name\":\"Nat\",\"amount\":\"z\"}"));
        assertTrue(String.valueOf(json.get("errorMessage")).contains("必须为数字"));
        assertNull(json.get("total"));
    }

    @Test
    void dealRulesRepairAMessage() throws Exception {
        String answer = http("ZTD", message("ZT1", "D1", "Maximilianus", "3"));
        // On the Deal channel the long name is shortened instead of refused, and 3 doubled is 6.
        assertEquals(reply("D1", "Hello Maximilian", "6"), answer);
    }

    @Test
    void aTradeWithoutFlow() throws Exception {
        // The failed release surfaces through MockMvc as an exception whose cause carries 规则发布失败,
        // and ZT3 stays in state modifying.
        assertTrue(String.valueOf(assertThrows(Exception.class, () -> release("trade", "ZT3")).getCause()).contains("规则发布失败"));
        assertEquals("modifying", jdbc.queryForObject("SELECT PROD_STATE FROM SYS_PROD_DEFINE WHERE PROD_TYPE = 'trade' AND PROD_CODE = 'ZT3'", String.class));
        refresh("trade", "ZT3");
        // Even after a refresh, a message for ZT3 gets an errorMessage beginning with 规则解析出现异常.
        assertTrue(http("ZTX", message("ZT3", "F1", "Ot", "1")).contains("<errorMessage>规则解析出现异常"));
    }
}
