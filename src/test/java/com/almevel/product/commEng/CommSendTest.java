/*
 * Builds, through the application's own endpoints, a set of receive channels, a passive trade ZSR,
 * an active trade ZSS and a one-node rule flow ZSSEND. It then checks that sends over each channel
 * type either return the peer's fields or fail with an expected error. configure must run once
 * before any test, since every test refers only to codes it created. PER_CLASS lets it be an
 * instance method that keeps the sockets, the HTTP server and the MQ answering thread in fields,
 * and stop closes them at the end. xmlReply is the one value a test changes while the HTTP
 * server's thread reads it.
 */
package com.almevel.product.commEng;

import static com.almevel.product.commEng.CommEngTest.freePort;
import static com.almevel.product.commEng.CommEngTest.row;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.cache.CacheManager;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.web.servlet.ResultActions;

import com.almevel.ProgramTest;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.product.commEng.service.CommunicationService;
import com.almevel.product.commEng.service.PublicCommService;
import com.almevel.product.commEng.service.SocketInitService;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.sun.net.httpserver.HttpServer;

/**
 * Trade ZSS sent to peers over a channel of each type by the rule-flow node
 * TradeComponent.SendMessageEp (flow ZSSEND) and by the trade test console. The peers: the
 * engine's own receive channels (trade ZSR, whose flow RT-ZSR answers greeting = "Hello " + name
 * and total = amount * 2), a loopback HTTP server, and for IBM MQ the stand-in queue server with a
 * second client that answers total = amount * 3. Needs the Maven profile "stubs".
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CommSendTest extends ProgramTest {

    /**
     * C and T prefix the channel and trade endpoints, and FLOW starts a rule flow by code with
     * input parameters, as flow() uses it.
     */
    static final String C = "/product/commEng/commInfo/", T = "/product/commEng/tradeInfo/";
    static final String FLOW = "/product/rfEngine/ruleFlowItfJsAction/startRuleFlow";
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * $HEADDATA and $BODYDATA take the rendered head and body fields; with HEAD, serial R1, name
     * Jo and amount 1 the sent text is this string holding
     * <tradeCode>ZSR</tradeCode><serialNo>R1</serialNo> and <name>Jo</name><amount>1</amount>.
     */
    static final String MODEL = XML + "<msg><head>$HEADDATA</head><body>$BODYDATA</body></msg>";
    static final String SOAP = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + "<msg><head>$HEADDATA</head><body>$BODYDATA</body></msg></soapenv:Body></soapenv:Envelope>";
    /**
     * The send head list: tradeCode gets getType 2 with getParam ZSR, so every request names trade
     * ZSR, and ATTR1 is written as serialNo.
     */
    static final List<Map<String, Object>> HEAD = List.of(row("tradeCode", "tradeCode", "getType", "2", "getParam", "ZSR"), row("ATTR1", "serialNo"));

    @LocalServerPort
    int port;
    @Autowired
    CommunicationService communicationService;
    @Autowired
    PublicCommService publicCommService;
    @Autowired
    SocketInitService socketInitService;
    @Autowired
    CacheManager cacheManager;
    /**
     * queueServer is the MQ queue server, whose port feeds both settings() and answerMq; silent
     * only listens and never answers.
     */
    ServerSocket queueServer, silent;
    HttpServer peer;
    /**
     * Written by the test thread and read by the HTTP server's handler thread, so volatile makes
     * the new reply visible to the next request.
     */
    volatile String xmlReply;

    /**
     * Pairs alternate key and value, and a later duplicate key overwrites an earlier one; an odd
     * count fails with an index error and a non-String key with a cast error.
     */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Every channel shares one field template for the send and receive head and body, and receives
     * tradeCode and ATTR1 as serialNo.
     */
    void channel(String code, String type, String address, String model, List<?> send, Object... more) throws Exception {
        Map<String, Object> ccf = map("prod_type", "comm", "prod_version", 1, "commCode", code, "commName", "通道" + code, "commType", type,
                "editType", "create", "encodingType", "UTF-8", "timeOut", 10, "concurrency", "2", "wonzip", "0", "itSystemAddr", address);
        // Added after the defaults so that extra pairs win; for example, settings() with 1
        // replaces the timeOut of 10.
        ccf.putAll(map(more));
        String field = "<$NAME>$VALUE</$NAME>";
        call(C + "commSave", Map.of("ccf", ccf, "scf", Map.of("messageModel", model, "headDataModel", field, "bodySingleDataModel", field,
                "allowHeadNullLabel", "0", "allowBodyNullLabel", "1", "receiveHeadDataModel", field, "receiveBodyDataModel", field, "errorMessage", ""),
                "sendList", send, "receiveList", List.of(row("tradeCode", "tradeCode"), row("ATTR1", "serialNo"))));
        release("comm", code);
    }

    /**
     * Type "1" is used for the passive trade ZSR that the engine answers, and "0" for the active
     * trade ZSS that it sends.
     */
    void trade(String code, String type, List<?> send, List<?> receive) throws Exception {
        call(T + "tradeSave", Map.of("editType", "create", "tbc", Map.of("prod_type", "trade", "prod_version", 1, "tradeCode", code,
                "tradeName", "交易" + code, "tradeType", type), "sendList", send, "receiveList", receive));
    }

    void release(String type, String code) throws Exception {
        call("/product/prodBase/release", Map.of("prod_type", type, "prod_code", code));
    }

    @BeforeAll
    void configure() throws Exception {
        // Every ZS-prefixed channel, trade, flow and their relations are removed first, so each
        // run recreates them with editType create.
        for (String table : new String[] {"RT_COMM", "RT_COMM_MODEL_CONF", "RT_COMM_HEAD_DATA_CONF"}) {
            jdbc.update("DELETE FROM " + table + " WHERE COMM_CODE LIKE 'ZS%'");
        }
        jdbc.update("DELETE FROM RT_TRADE_BASE_CONF WHERE TRADE_CODE LIKE 'ZS%'");
        jdbc.update("DELETE FROM RT_TRADE_DATA_CONF WHERE TRADE_CODE LIKE 'ZS%'");
        jdbc.update("DELETE FROM SYS_PROD_DEFINE WHERE PROD_TYPE IN ('comm', 'trade', 'ruleflow') AND PROD_CODE LIKE 'ZS%'");
        jdbc.update("DELETE FROM SYS_PROD_RELATION WHERE PROD_TYPE IN ('comm', 'trade') AND PROD_CODE LIKE 'ZS%'");
        jdbc.update("DELETE FROM SYS_PROD_PARAM WHERE PROD_CODE = 'ZSSEND'");
        for (String table : new String[] {"rf_systemdefine", "rf_rulenoderela", "RF_JOBRUNINFO"}) {
            jdbc.update("DELETE FROM " + table + " WHERE SYSTEMCODE IN ('RT-ZSR', 'ZSSEND')");
        }
        // the stand-in's queue server, whose class is built with the profile stubs only
        queueServer = (ServerSocket) Class.forName("stubs.mq.QueueServer").getMethod("start", int.class).invoke(null, 0);
        silent = new ServerSocket(0);
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The query is split on & and = with no URL decoding, so a pair lacking = fails the
        // handler. With trade=ZSR, serialNo=N-Ann, name=Ann and amount=21, the JSON reply carries
        // greeting "Hello Ann" and total "42", matching the factor 2 of the engine's own flow.
        peer.createContext("/get", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                query.put(pair.split("=")[0], pair.split("=")[1]);
            }
            byte[] answer = ("{\"tradeCode\":\"" + query.get("trade") + "\",\"serialNo\":\"" + query.get("serialNo") + "\",\"greeting\":\"Hello "
                    + query.get("name") + "\",\"total\":\"" + 2 * Integer.parseInt(query.get("amount")) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        peer.createContext("/xml", exchange -> {
            // A null xmlReply would fail inside the handler, so a test sets it before sending to
            // /xml.
            byte[] answer = xmlReply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        peer.start();
        // Needs queueServer already started, since it connects to that port.
        answerMq();

        String self = "http://127.0.0.1:" + port, peerUrl = "http://127.0.0.1:" + peer.getAddress().getPort();
        // closed is never bound in this class, so the ZSU channels dial a port with no listener.
        int decimal = freePort(), hex = freePort(), closed = freePort(), mq = queueServer.getLocalPort();
        trade("ZSR", "1", List.of(row("greeting", "greeting"), row("total", "total")), List.of(row("name", "name"), row("amount", "amount")));
        call("/product/rfEngine/rfDefine/realtimetrading", "{\"systemcode\":\"RT-ZSR\",\"version\":1}");
        // The RT-ZSR graph comes from trade-flow.xml on the class path and gives the doubling
        // answer of the receive channels.
        call("/product/rfEngine/rfDefine/saveGraph", Map.of("prod_code", "RT-ZSR", "prod_version", 1, "xml",
                new String(new ClassPathResource("trade-flow.xml").getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
        release("trade", "ZSR");
        List<?> reply = List.of(row("tradeCode", "tradeCode"), row("ATTR1", "serialNo"));
        channel("ZSRX", "2", self + "/comm/httpReceive/ZSRX", MODEL, reply);
        channel("ZSRJ", "5", self + "/comm/httpReceive/ZSRJ", MODEL, reply);
        channel("ZSRS", "0", self + "/comm/soapReceive/ZSRS", SOAP, reply);
        // The length-head settings of each socket receive channel must match its sender: ZSC1 uses
        // settings()'s 8 and "0" like ZSRK, and ZSCH uses 4 and "1" like ZSRH.
        channel("ZSRK", "1", "", MODEL, reply, "port", String.valueOf(decimal), "commLengthHead", 8, "lengthTransform", "0");
        channel("ZSRH", "1", "", MODEL, reply, "port", String.valueOf(hex), "commLengthHead", 4, "lengthTransform", "1");
        // The socket receive channels are initialised here so they listen before any send reaches
        // them.
        socketInitService.init("ZSRK");
        socketInitService.init("ZSRH");

        trade("ZSS", "0", List.of(row("name", "name"), row("amount", "amount")), List.of(row("greeting", "greeting"), row("total", "total")));
        release("trade", "ZSS");
        // Type 3 names the trade field "trade", because the /get handler reads that query key.
        List<?> get = List.of(row("trade", "trade", "getType", "2", "getParam", "ZSR"), row("ATTR1", "serialNo"));
        // Indexed by channel type 0 to 6; types 2 and 4 both reach ZSRX, type 3 reaches the
        // loopback /get, and type 6 is only a host because its port comes from settings().
        String[] addresses = {self + "/comm/soapReceive/ZSRS", "127.0.0.1:" + decimal, self + "/comm/httpReceive/ZSRX", peerUrl + "/get",
            self + "/comm/httpReceive/ZSRX", self + "/comm/httpReceive/ZSRJ", "127.0.0.1"};
        // Each type gets a working channel ZSC, one whose peer never answers ZST, and one whose
        // peer refuses ZSU.
        for (int type = 0; type <= 6; type++) {
            String t = String.valueOf(type), model = type == 0 ? SOAP : MODEL;
            List<?> send = type == 3 ? get : HEAD;
            channel("ZSC" + type, t, addresses[type], model, send, settings(type, mq, "ZS.REQ", "ZS.REP", 10));
            // a peer that takes the connection and never answers, and one that refuses it
            channel("ZST" + type, t, address(type, silent.getLocalPort()), model, send, settings(type, mq, "ZS.NONE.REQ", "ZS.NONE", 1));
            // For ZSU6 the MQ port is also the unbound one, so creating the queue manager itself
            // fails.
            channel("ZSU" + type, t, address(type, closed), model, send, settings(type, closed, "ZS.REQ", "ZS.REP", 10));
        }
        channel("ZSCH", "1", "127.0.0.1:" + hex, MODEL, HEAD, "commLengthHead", 4, "lengthTransform", "1");
        // ZSP2 posts to /xml, whose reply each test chooses through xmlReply.
        channel("ZSP2", "2", peerUrl + "/xml", MODEL, HEAD);

        // Flow parameters of type "0" are the inputs comm, name and amount, and those of type "1"
        // are the outputs greeting, total and serialNo.
        call("/product/rfEngine/rfDefine/save", Map.of("rfSystemDefine", Map.of("systemcode", "ZSSEND", "systemname", "发送", "version", 1,
                "sundataEditType", "create", "isstorage", "1"), "rfParameters", List.of(param("comm", "0"), param("name", "0"), param("amount", "0"),
                param("greeting", "1"), param("total", "1"), param("serialNo", "1"))));
        // $comm$, $name$ and $amount$ take the flow's inputs, and ATTR1 becomes "N-" plus the
        // name, so Gus yields serialNo N-Gus; the outputs map greeting, total and ATTR1 to flow
        // parameters.
        String args = "{\"input\":[" + input("rtCommCode", "$comm$") + "," + input("tradeCode", "ZSS") + "," + input("name", "$name$") + ","
                + input("amount", "$amount$") + "," + input("ATTR1", "N-$name$") + "],\"output\":[{\"code\":\"greeting\",\"paramvalue\":\"greeting\"},"
                + "{\"code\":\"total\",\"paramvalue\":\"total\"},{\"code\":\"ATTR1\",\"paramvalue\":\"serialNo\"}]}";
        // The node arguments sit inside an XML attribute, so their quotes are escaped as &quot;;
        // the graph runs start, then the send node, then end.
        call("/product/rfEngine/rfDefine/saveGraph", Map.of("prod_code", "ZSSEND", "prod_version", 1, "xml", "<mxGraphModel><root>"
                + "<start id=\"1\" label=\"开始\"/><PC_SendMessageEp id=\"2\" label=\"发送\" businessLogic=\"com.almevel.product.rfEngine.PublicComponent"
                + ".commEng.TradeComponent.SendMessageEp\" logicArgs=\"" + args.replace("\"", "&quot;") + "\"/><end id=\"3\" label=\"结束\"/>"
                + "<Edge id=\"4\"><mxCell source=\"1\" target=\"2\"/></Edge><Edge id=\"5\"><mxCell source=\"2\" target=\"3\"/></Edge></root></mxGraphModel>"));
        release("ruleflow", "ZSSEND");
    }

    /**
     * Every key is set for every type, but port only for type 6, where it is the MQ port; other
     * types get an empty port.
     */
    static Object[] settings(int type, int mqPort, String sendQueue, String receiveQueue, int timeOut) {
        return new Object[] {"timeOut", timeOut, "commLengthHead", 8, "lengthTransform", "0", "qmanager", "QMZS", "channel", "DEV.APP.SVRCONN",
            "sendqueue", sendQueue, "recvqueue", receiveQueue, "port", type == 6 ? String.valueOf(mqPort) : ""};
    }

    /**
     * Type 6 takes only a host, type 1 a host:port pair, and every other type an HTTP URL with
     * path /x on that port.
     */
    static String address(int type, int port) {
        return type == 6 ? "127.0.0.1" : type == 1 ? "127.0.0.1:" + port : "http://127.0.0.1:" + port + "/x";
    }

    static Map<String, Object> param(String code, String type) {
        return Map.of("paramcode", code, "paramname", code, "paramtype", type, "datatype", "1");
    }

    /**
     * Builds one node input as JSON; the value may hold $name$-style references to flow
     * parameters.
     */
    static String input(String code, String value) {
        return "{\"code\":\"" + code + "\",\"state\":\"0\",\"type\":\"String\",\"paramvalue\":\"" + value + "\"}";
    }

    /** the second MQ client: answers each request of ZS.REQ on ZS.REP, correlated by its message id */
    void answerMq() throws Exception {
        // The queue manager name QMZS matches the qmanager of every channel, so both clients meet
        // on the same server.
        Hashtable<String, Object> properties = new Hashtable<>(Map.of("hostname", "127.0.0.1", "port", queueServer.getLocalPort(), "channel", "C", "CCSID", 0));
        MQQueueManager manager = new MQQueueManager("QMZS", properties);
        MQQueue requests = manager.accessQueue("ZS.REQ", 0), replies = manager.accessQueue("ZS.REP", 0);
        // The loop runs only while the manager is connected; as a daemon thread it cannot keep the
        // JVM alive after the tests.
        Thread thread = new Thread(() -> {
            while (manager.isConnected()) {
                try {
                    MQMessage request = new MQMessage();
                    MQGetMessageOptions options = new MQGetMessageOptions();
                    options.options = 1;
                    // The get waits up to 1000 ms, and an empty queue surfaces as MQException,
                    // which the loop swallows before polling again.
                    options.waitInterval = 1000;
                    requests.get(request, options);
                    byte[] bytes = new byte[request.getMessageLength()];
                    request.readFully(bytes, 0, bytes.length);
                    // The request must be XML with serialNo under head and name and amount under
                    // body, as the engine renders MODEL.
                    Element msg = DocumentHelper.parseText(new String(bytes, StandardCharsets.UTF_8)).getRootElement();
                    MQMessage answer = new MQMessage();
                    // The sender finds its reply on ZS.REP by this correlation id.
                    answer.correlationId = request.messageId;
                    // Tripling tells the MQ path apart from the others: amount 11 gives total 33.
                    answer.write((XML + "<msg><head><tradeCode>ZSR</tradeCode><serialNo>" + msg.element("head").elementText("serialNo")
                            + "</serialNo></head><body><greeting>Hello " + msg.element("body").elementText("name") + "</greeting><total>"
                            + 3 * Integer.parseInt(msg.element("body").elementText("amount")) + "</total></body></msg>").getBytes(StandardCharsets.UTF_8));
                    replies.put(answer, new MQPutMessageOptions());
                } catch (MQException e) {
                    // nothing came within the second
                } catch (Exception e) {
                    // Any other failure, such as a request that does not parse, is printed and the
                    // loop goes on.
                    e.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @AfterAll
    void stop() throws Exception {
        // a later start must not dial the ports of this run
        jdbc.update("DELETE FROM SYS_PROD_DEFINE WHERE PROD_TYPE = 'comm' AND PROD_CODE LIKE 'ZS%'");
        // Zero means the HTTP server stops without waiting for open exchanges.
        peer.stop(0);
        silent.close();
        queueServer.close();
    }

    /**
     * Runs ZSSEND with the given inputs; callers check the flow's output parameters through
     * jsonPath.
     */
    ResultActions flow(String comm, String name, String amount) throws Exception {
        return call(FLOW, Map.of("rulecode", "ZSSEND", "state", "", "inputparam", Map.of("comm", comm, "name", name, "amount", amount)));
    }

    /** the messages of the exception a send ends in, and of its causes */
    String failure(String comm) {
        // Calls the service directly for trade ZSS with name X and amount 1, and the test fails
        // unless NoRollbackException is thrown.
        Exception e = assertThrows(NoRollbackException.class,
                () -> communicationService.sendAndReceive(new HashMap<>(Map.of("name", "X", "amount", "1")), comm, "ZSS"));
        StringBuilder messages = new StringBuilder();
        // Walks the whole cause chain, joining each message with " | ", so a test can match text
        // from any level; a null message appears as "null".
        for (Throwable t = e; t != null; t = t.getCause()) {
            messages.append(t.getMessage()).append(" | ");
        }
        return messages.toString();
    }

    /**
     * The factor is 2 where the engine's RT-ZSR flow or the /get handler answers, and 3 for MQ,
     * where answerMq answers.
     */
    @ParameterizedTest
    @CsvSource({"ZSC0,2", "ZSC1,2", "ZSCH,2", "ZSC2,2", "ZSC3,2", "ZSC4,2", "ZSC5,2", "ZSC6,3"})
    void aFlowSendsATradeAndGetsTheFieldsOfTheReply(String comm, int factor) throws Exception {
        // Two sends per channel show that each reply is matched to its own request: Ann with 21
        // expects 42, or 63 over MQ.
        flow(comm, "Ann", "21").andExpect(jsonPath("$.greeting").value("Hello Ann")).andExpect(jsonPath("$.total").value(String.valueOf(21 * factor)));
        flow(comm, "Bob", "5").andExpect(jsonPath("$.greeting").value("Hello Bob")).andExpect(jsonPath("$.total").value(String.valueOf(5 * factor)));
    }

    @Test
    void theTestConsoleSendsActiveTradesAndAsksTheEngineForPassiveOnes() throws Exception {
        int amount = 1;
        // amount is raised before each request, so ZSC0, ZSC1, ZSC2 and ZSC4 send 2, 3, 4 and 5
        // and expect totals 4, 6, 8 and 10.
        for (String[] c : new String[][] {{"ZSC0", "0"}, {"ZSC1", "1"}, {"ZSC2", "2"}, {"ZSC4", "4"}}) {
            call(T + "executeTest", Map.of("rtCommConfModel", Map.of("commCode", c[0], "rtversion", 1, "commType", c[1]), "rtTradeBaseConfModel",
                    Map.of("tradeCode", "ZSS", "tradeType", "0"), "sendHeadList", List.of(), "sendDataList",
                    List.of(row("name", "name", "getParam", "Cy"), row("amount", "amount", "getParam", String.valueOf(++amount)))))
                    .andExpect(jsonPath("$.greeting").value("Hello Cy")).andExpect(jsonPath("$.total").value(String.valueOf(2 * amount)))
                    .andExpect(jsonPath("$.sendXml").value(containsString("<name>Cy</name>")));
        }
        // The count goes on to 6 through 9 for ZSRX, ZSRS, ZSRK and ZSRH, so the expected backXml
        // totals are 12, 14, 16 and 18; each ++amount runs before its expectation is built.
        for (String[] c : new String[][] {{"ZSRX", "2"}, {"ZSRS", "0"}, {"ZSRK", "1"}, {"ZSRH", "1"}}) {
            call(T + "executeTest", Map.of("rtCommConfModel", Map.of("commCode", c[0], "rtversion", 1, "commType", c[1]), "rtTradeBaseConfModel",
                    Map.of("tradeCode", "ZSR", "tradeType", "1"), "receiveHead", "<tradeCode>ZSR</tradeCode><serialNo>P1</serialNo>",
                    "receiveData", "<name>Di</name><amount>" + ++amount + "</amount>"))
                    .andExpect(jsonPath("$.backXml").value(containsString("<serialNo>P1</serialNo></head><body><greeting>Hello Di</greeting><total>"
                            + 2 * amount + "</total>")));
        }
    }

    @Test
    void mqChannelsConnectAtStartAndKeepWorkingAfterARefresh() throws Exception {
        // Reinitialising the MQ channels must leave ZSC6 with a connected queue manager.
        publicCommService.initPublicCommService();
        MQQueueManager started = publicCommService.getQmanageMap().get("ZSC6").getqMgr();
        assertTrue(started.isConnected());
        flow("ZSC6", "Gus", "11").andExpect(jsonPath("$.total").value("33")).andExpect(jsonPath("$.serialNo").value("N-Gus"));
        // The cached channel is held so the refresh can be seen as a new object; the poll allows
        // up to 50 × 100 ms.
        Object before = cacheManager.getCache("comm").get("ZSC6").get();
        call("/product/prodBase/refacecache?serviceName=individualprodservicecomm&code=ZSC6&version=1", "");
        for (int i = 0; i < 50 && cacheManager.getCache("comm").get("ZSC6").get() == before; i++) {
            Thread.sleep(100);
        }
        assertNotSame(before, cacheManager.getCache("comm").get("ZSC6").get());
        flow("ZSC6", "Hal", "300").andExpect(jsonPath("$.greeting").value("Hello Hal")).andExpect(jsonPath("$.total").value("900"));
        // After the refresh the same queue manager is still in use, so the refresh does not
        // reconnect.
        assertSame(started, publicCommService.getQmanageMap().get("ZSC6").getqMgr());
    }

    @Test
    void theReplyIsReadByTheConfiguredNamesAtAnyDepth() throws Exception {
        // The reply nests the configured names at different depths and adds an extra element that
        // is not configured.
        xmlReply = XML + "<answer><extra>x</extra><tradeCode>ZSR</tradeCode><data><total>5</total><deep><greeting>Hi Jo</greeting></deep></data></answer>";
        Map<String, Object> reply = communicationService.sendAndReceive(new HashMap<>(Map.of("name", "Jo", "amount", "1", "ATTR1", "R1")), "ZSP2", "ZSS");
        assertEquals("ZSR", reply.get("tradeCode"));
        assertEquals("5", reply.get("total"));
        assertEquals("Hi Jo", reply.get("greeting"));
        assertNull(reply.get("extra"));
        assertEquals(xmlReply, reply.get("backXml"));
        assertEquals(MODEL.replace("$HEADDATA", "<tradeCode>ZSR</tradeCode><serialNo>R1</serialNo>").replace("$BODYDATA", "<name>Jo</name><amount>1</amount>"),
                reply.get("sendXml"));
        // A reply that is not XML must make the send fail with the conversion error.
        xmlReply = "refused: busy";
        assertTrue(failure("ZSP2").contains("服务器返回的报文无法转换成XML!"));
    }

    @ParameterizedTest
    @CsvSource({"ZST1,socket连接超时", "ZST2,发送报文失败", "ZST5,发送POST请求出现异常", "ZST6,服务器返回的报文无法转换成XML"})
    void aPeerThatNeverAnswersTimesOut(String comm, String error) {
        long start = System.currentTimeMillis();
        String messages = failure(comm);
        // ZST6 fails with an empty queue ("no message available"); every other silent peer ends in
        // "timed out".
        assertTrue(messages.contains(error) && messages.contains(comm.equals("ZST6") ? "no message available" : "timed out"), messages);
        // HTTP XML over URLConnection (type 2) waits a fixed 10 s, the others the channel's 1 s
        assertTrue(System.currentTimeMillis() - start < (comm.equals("ZST2") ? 15000 : 5000));
    }

    @ParameterizedTest
    @CsvSource({"ZSU0,发送报文失败", "ZSU1,socket通讯异常", "ZSU2,发送报文失败", "ZSU3,发送GET请求出现异常", "ZSU4,httpClient发送报文失败",
        "ZSU5,发送POST请求出现异常", "ZSU6,创建队列管理器失败"})
    void aPeerThatRefusesTheConnectionGetsTheCodesOwnError(String comm, String error) {
        // Every refused send starts with the same common prefix, and only ZSU6 reports "not
        // reachable" instead of "Connection refused".
        String messages = failure(comm);
        assertTrue(messages.startsWith("交易发送异常") && messages.contains(error)
                && messages.contains(comm.equals("ZSU6") ? "not reachable" : "Connection refused"), messages);
    }
}
