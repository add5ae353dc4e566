/*
 * Exercises rule flows through the program's endpoints and two static entry points. Before each
 * test, RFTEST is defined again and graph() is saved through the validating save, so every test
 * starts from version 1, where node 3 is the String component. Tests read the definition back,
 * configure node 3 and run it, step through it in debug mode, and release and call it. They also
 * copy, export and delete it and upgrade its stored graph text. run turns a debug run into its
 * variable pool so a test can read output y directly.
 */
package com.almevel.product.rfEngine;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import com.almevel.ProgramTest;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.rfEngine.PublicComponent.BaseSystem.BaseComponent;
import com.almevel.product.rfEngine.rfAnalyse.util.RuleFlowAnalyticIF;

/**
 * Rule flows defined, configured, run, released, called and upgraded through the program's endpoints.
 * The flow RFTEST joins 'hello ' and its input x into its output y with the String component.
 */
class RuleFlowTest extends ProgramTest {

    /**
     * Prefix of the flow-definition endpoints; callers append the action name.
     */
    static final String RF = "/product/rfEngine/rfDefine/";


    /**
     * Removes RFCOPY rows productHooks may have left, then runs rfAnalyticService before RFTEST is
     * defined again and saved; the save must report _success true.
     */
    @BeforeEach
    void defineFlow() throws Exception {
        jdbc.update("DELETE FROM SYS_PROD_DEFINE WHERE PROD_CODE = 'RFCOPY'");
        jdbc.update("DELETE FROM rf_systemdefine WHERE SYSTEMCODE = 'RFCOPY'");
        rfAnalyticService.run();
        defineFlow("RFTEST");
        call(RF + "saveGraphBeforeValite", Map.of("prod_code", "RFTEST", "prod_version", 1, "xml", graph()))
                .andExpect(jsonPath("$._success").value(true));
    }

    @Test
    void defineAFlow() throws Exception {
        // The stored detail of the flow defined before each test.
        call(RF + "doGetDetail", "{\"systemcode\":\"RFTEST\",\"version\":1}")
                .andExpect(jsonPath("$.systemname").value("测试")).andExpect(jsonPath("$.isstorage").value("1"));
        // The flow has two parameters, input x and output y.
        call(RF + "getRfParameters", "{\"prod_code\":\"RFTEST\",\"prod_version\":1}").andExpect(jsonPath("$.length()").value(2));
        // fetchGraph takes form parameters rather than JSON and returns the graph XML itself.
        mvc.perform(post(RF + "fetchGraph").param("prod_code", "RFTEST").param("prod_version", "1").session(session))
                .andExpect(content().string(containsString("PC_connectString")));
        call(RF + "fetchGraphList", "{\"prod_code\":\"RFTEST\",\"prod_version\":1}")
                .andExpect(jsonPath("$[0].children[0].title").value("拼接"));
        // Only version 1 exists.
        call(RF + "queryVersion", "{\"prod_code\":\"RFTEST\"}").andExpect(content().string("1"));
        call(RF + "realtimetrading", "{\"systemcode\":\"RFTEST\",\"version\":1}").andExpect(content().string("1"));
    }

    @Test
    void duplicateNodeNamesAreRefused() throws Exception {
        // Gives the end node the String node's label, so two nodes share one name.
        String twice = graph().replace("label=\"结束\"", "label=\"拼接\"");
        call(RF + "saveGraphBeforeValite", Map.of("prod_code", "RFTEST", "prod_version", 1, "xml", twice))
                .andExpect(jsonPath("$._success").value(false));
    }

    @Test
    void configureComponents() throws Exception {
        String method = "/product/rfEngine/rfMethod/";
        // The component id resolves to a method class of the String component.
        call(method + "selparam", "{\"methodid\":\"PC_connectString\"}").andExpect(jsonPath("$.rfMethod.methodclass").value(containsString("StringComponent")));
        call(method + "queryRuleNodeRelaList", "{\"prod_code\":\"RFTEST\",\"prod_version\":1}").andExpect(jsonPath("$.rows[0].nodeid").value("3"));
        // The input list offered for node 3 contains the parameter str.
        call(method + "initBusiMethod", "{\"prod_code\":\"RFTEST\",\"prod_version\":1,\"nodeid\":\"3\",\"methodid\":\"PC_connectString\"}")
                .andExpect(jsonPath("$.putList").value(containsString("str")));
        // Replaces node 3's expression; $x$ is replaced by the value of x, so input a gives hi a.
        call(method + "saveBusiMethod", "{\"prod_code\":\"RFTEST\",\"prod_version\":1,\"nodeid\":\"3\",\"methodid\":\"PC_connectString\","
                + "\"param\":{\"input\":[{\"code\":\"str\",\"state\":\"0\",\"type\":\"String\",\"paramvalue\":\"'hi '+'$x$'\"}],"
                + "\"output\":[{\"code\":\"result\",\"paramvalue\":\"y\"}]}}");
        assertEquals("hi a", run("a").get("y"));
        // Switches the script parsing mode; the finally removes it so other tests keep the
        // default.
        jdbc.update("REPLACE INTO SYS_PARAM (PARAMCODE, PARAMVALUE) VALUES ('rf_jsparsemethod', 'parallel')");
        try {
            assertEquals("hi b", run("b").get("y"));
        } finally {
            jdbc.update("DELETE FROM SYS_PARAM WHERE PARAMCODE = 'rf_jsparsemethod'");
        }
        // INSERT IGNORE keeps reruns from failing on the existing key.
        jdbc.update("INSERT IGNORE INTO SYS_NOUN (NOUNID, NOUNSUPER, NOUNVALUE, NOUNNAME) VALUES ('rftest_1', 'rftest_dict', '1', 'one')");
        call(method + "subselect", "{\"nounid\":\"rftest_dict\",\"jsondata\":\"{}\"}").andExpect(jsonPath("$.noun[0].NOUNNAME").value("one"));
        // indexlist is itself a JSON string, hence the doubled escaping.
        call(method + "decisiondetail", "{\"indexlist\":\"[{\\\"indexdict\\\":\\\"rftest_dict\\\",\\\"indexname\\\":\\\"n\\\",\\\"indexvalue\\\":\\\"v\\\"}]\",\"decisionlist\":\"\"}")
                .andExpect(content().string(containsString("\"nounname\":\"one\"")));
    }

    @Test
    void conditionsAndListComponentsTakeValuesAsData() throws Exception {
        // saveGraph skips validation. Node 3 now yields the constant 'hello', and edge 5 gets a
        // condition over x.
        call(RF + "saveGraph", Map.of("prod_code", "RFTEST", "prod_version", 1, "xml", graph().replace("'hello '+'$x$'", "'hello'")
                .replace("<Edge id=\"5\" label=\"\">", "<Edge id=\"5\" label=\"\" lineCondition=\"0:'$x$' != '' and $x$ != 1\">")));
        // A quote inside x must not break the condition; the run still reaches node 3.
        assertEquals("hello", run("it's").get("y"));
        BaseComponent lists = new BaseComponent();
        // Rows hold a quote, a dollar sign and a backslash. They are HashMaps so listclassify can
        // add its tag column.
        List<Map<String, Object>> rows = List.of(new HashMap<>(Map.of("n", "10", "who", "O'Neil")), new HashMap<>(Map.of("n", "8", "who", "$5 \\ Ann")));
        // With state 2 and condition 9, only the row whose n is 10 is kept, not the one with 8.
        assertEquals(List.of(rows.get(0)), lists.listselect(Map.<String, Object>of("inputlist", rows, "name", "n", "state", "2", "condition", "9")).get("resultlist"));
        // State 1 with a value containing a quote selects the matching row.
        assertEquals(List.of(rows.get(0)), lists.listselect(Map.<String, Object>of("inputlist", rows, "name", "who", "state", "1", "condition", "O'Neil")).get("resultlist"));
        // The formula '#who#' copies each row's who into tag.
        lists.listclassify(Map.<String, Object>of("inputlist", rows, "addname", "tag", "indexlist", List.of(Map.of("name", "'#who#'", "formula", ""))));
        // The copied values keep the dollar sign and backslash as written.
        assertEquals(List.of("O'Neil", "$5 \\ Ann"), List.of(rows.get(0).get("tag"), rows.get(1).get("tag")));
        // a command whose output outgrows the pipe still ends
        assertEquals("0", assertTimeoutPreemptively(Duration.ofSeconds(30), () -> lists.executecommand(Map.of("input", "head -c 300000 /dev/zero"))).get("result"));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> run(String x) throws Exception {
        // Status 1 with no debug nodes runs the whole graph; the pool under debugData holds every
        // variable.
        String body = call(RF + "runGraph", Map.of("systemcode", "RFTEST", "version", 1, "status", 1, "debugNodes", "",
                "paramls", List.of(Map.of("paramcode", "x", "datavalue", x)))).andReturn().getResponse().getContentAsString();
        return (Map<String, Object>) ((Map<String, Object>) JsonUtil.jsonToMap(body).get("debugData")).get("poolmap");
    }

    @Test
    @SuppressWarnings("unchecked")
    void runAndStepThroughAGraph() throws Exception {
        assertEquals("hello a", run("a").get("y"));
        // debugNodes 3 pauses the run at node 3.
        String stop = call(RF + "runGraph", Map.of("systemcode", "RFTEST", "version", 1, "status", 1, "debugNodes", "3",
                "paramls", List.of(Map.of("paramcode", "x", "datavalue", "b")))).andReturn().getResponse().getContentAsString();
        Map<String, Object> debugData = (Map<String, Object>) JsonUtil.jsonToMap(stop).get("debugData");
        assertEquals("3", ((Map<String, Object>) debugData.get("curNode")).get("id"));
        // Status 2 resumes from cell 3 with the debug data sent back, and the String node then
        // writes hello b.
        call(RF + "runGraph", Map.of("systemcode", "RFTEST", "version", 1, "status", 2, "debugNodes", "", "cellId", "3",
                "debugData", JsonUtil.toJSONString(debugData))).andExpect(jsonPath("$.debugData.outputMap.y").value("hello b"));
        // The breakpoint call echoes the cell id from its query string.
        call(RF + "setBreakpoint?cellId=3", "").andExpect(jsonPath("$.cellId").value("3"));
    }

    @Test
    void releaseAndCallAFlow() throws Exception {
        call("/product/prodBase/release", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFTEST\"}");
        // Calls the released version by code; an empty state is sent.
        call("/product/rfEngine/ruleFlowItfJsAction/startRuleFlow", "{\"rulecode\":\"RFTEST\",\"state\":\"\",\"inputparam\":{\"x\":\"c\"}}")
                .andExpect(jsonPath("$.y").value("hello c"));
        // The call leaves one run record for RFTEST.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM RF_JOBRUNINFO WHERE SYSTEMCODE = 'RFTEST'", Integer.class));
        rfAnalyticService.run();
        assertTrue(rfAnalyticService.getRfInfoMapCache().containsKey("RFTEST"));
        // a draft edited after release does not change what released callers run
        call("/product/prodBase/updateprod", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFTEST\"}").andExpect(content().string("modify"));
        // The draft is version 2 once updateprod has answered modify; it is saved with constant
        // 'draft' and no output.
        call("/product/rfEngine/rfMethod/saveBusiMethod", "{\"prod_code\":\"RFTEST\",\"prod_version\":2,\"nodeid\":\"3\",\"methodid\":\"PC_connectString\","
                + "\"param\":{\"input\":[{\"code\":\"str\",\"state\":\"0\",\"type\":\"String\",\"paramvalue\":\"'draft'\"}],\"output\":[]}}");
        // The released version 1 still answers hello e.
        call("/product/rfEngine/ruleFlowItfJsAction/startRuleFlow", "{\"rulecode\":\"RFTEST\",\"state\":\"\",\"inputparam\":{\"x\":\"e\"}}")
                .andExpect(jsonPath("$.y").value("hello e"));
        // a parent calling RFTEST as its child, with its own name w for y, leaves RFTEST's definition as it was
        defineFlow("RFPARENT");
        // Child node 2 runs RFTEST version 1, passing x as x and taking y back as w.
        call(RF + "saveGraph", Map.of("prod_code", "RFPARENT", "prod_version", 1, "xml", "<mxGraphModel><root><start id=\"1\"/><child id=\"2\""
                + " rulechoose=\"RFTEST:RFTEST:1:ruleflow\" ruleArgChoose=\"[{&quot;input&quot;:[{&quot;code&quot;:&quot;x&quot;,&quot;paramvalue&quot;:&quot;x&quot;}]},"
                + "{&quot;output&quot;:[{&quot;code&quot;:&quot;y&quot;,&quot;paramvalue&quot;:&quot;w&quot;}]}]\"/><end id=\"3\"/><Edge id=\"4\"><mxCell source=\"1\" target=\"2\"/>"
                + "</Edge><Edge id=\"5\"><mxCell source=\"2\" target=\"3\"/></Edge></root></mxGraphModel>"));
        call("/product/prodBase/release", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFPARENT\"}");
        RuleFlowAnalyticIF.startAutoRuleflow(new HashMap<>(Map.of("x", "f")), "RFPARENT", "");
        // Called directly, RFTEST still returns y, not w.
        assertEquals("hello g", RuleFlowAnalyticIF.startAutoRuleflow(new HashMap<>(Map.of("x", "g")), "RFTEST", "").get("y"));
    }

    @Test
    void anUnknownFlowIsRefused() {
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/product/rfEngine/ruleFlowItfJsAction/startRuleFlow")
                .session(session).contentType(MediaType.APPLICATION_JSON).content("{\"rulecode\":\"NOSUCHFLOW\",\"state\":\"\",\"inputparam\":{}}")));
        // Exact refusal message for a code with no released version.
        assertEquals("规则[NOSUCHFLOW]没有已发布版本", e.getCause().getMessage());
    }

    @Test
    void productHooks() throws Exception {
        // Copies RFTEST version 1 to RFCOPY, which productHooks then releases.
        call("/product/prodBase/copy", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFTEST\",\"prod_version\":1,\"copycode\":\"RFCOPY\"}");
        call("/product/prodBase/release", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFCOPY\"}");
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM rf_systemdefine WHERE SYSTEMCODE = 'RFCOPY'", Integer.class));
        // exporttrue takes its list as a form parameter and returns the configuration text.
        String cfg = mvc.perform(post("/product/prodBase/exporttrue").session(session)
                .param("exportJson", "[{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFCOPY\",\"prod_version\":1}]"))
                .andReturn().getResponse().getContentAsString();
        assertTrue(cfg.contains("mxGraphModel"), cfg);
        // delete runs before deleteprod; afterwards no definition row remains.
        call("/product/prodBase/delete", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFCOPY\"}");
        call("/product/prodBase/deleteprod", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFCOPY\"}");
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM rf_systemdefine WHERE SYSTEMCODE = 'RFCOPY'", Integer.class));
        // a deleted flow is refused at once, without a restart
        assertTrue(assertThrows(Exception.class, () -> RuleFlowAnalyticIF.startAutoRuleflow(new HashMap<>(), "RFCOPY", "")).getMessage().contains("没有已发布版本"));
    }

    @Test
    void upgradeStoredGraphs() throws Exception {
        // Appends a comment holding an old relative path, so the upgrade has one graph to rewrite.
        jdbc.update("UPDATE rf_systemdefine SET MODELINFO = CONCAT(MODELINFO, '<!--../../../views/product/rfEngine/graph/a.js-->')"
                + " WHERE SYSTEMCODE = 'RFTEST'");
        // Exactly one stored graph needs upgrading.
        call("/product/rfEngine/rfUpgrade/getBlobUprgadeData", "{\"systemcode\":\"RFTEST\"}").andExpect(jsonPath("$.total").value(1));
        call("/product/rfEngine/rfUpgrade/blobUprgade", "{\"systemcode\":\"RFTEST\"}");
        // The relative prefix is rewritten to /rfEngine/.
        assertTrue(new String(jdbc.queryForObject("SELECT MODELINFO FROM rf_systemdefine WHERE SYSTEMCODE = 'RFTEST'", byte[].class),
                StandardCharsets.UTF_8).contains("<!--/rfEngine/graph/a.js-->"));
        // After the upgrade nothing remains to upgrade.
        call("/product/rfEngine/rfUpgrade/getBlobUprgadeData", "{\"systemcode\":\"RFTEST\"}").andExpect(jsonPath("$.total").value(0));
    }
}
