/*
 * These tests drive the rule-flow test-run and analysis endpoints through MockMvc, using the mvc,
 * session, jdbc, call and defineFlow members inherited from ProgramTest, and every test starts
 * with defineFlow("RFRUN"). A run starts either from toTest with a JSON parameter list or from an
 * uploaded copy of the exported Excel template. The analysis endpoints then report counts and
 * instance ids, and each id feeds the detail calls that follow. Some tests rewrite the flow's
 * MODELINFO in rf_systemdefine with SQL REPLACE so that the run fails on purpose.
 */
package com.almevel.product.rfEngine;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import com.almevel.ProgramTest;

/**
 * Test runs of a flow (single, simulated, from a filled template) and their analysis, through
 * /product/rfEngine/rfJobRunTest and /product/rfEngine/rfAnalyse, for the signed-in user admin.
 */
class RuleFlowTestRunTest extends ProgramTest {

    /**
     * Both prefixes end in a slash, so the helpers append only the action name.
     */
    static final String TEST = "/product/rfEngine/rfJobRunTest/", ANALYSE = "/product/rfEngine/rfAnalyse/";

    @BeforeEach
    void flow() throws Exception {
        defineFlow("RFRUN");
    }

    /**
     * Every run targets version 1 of RFRUN in state modifying, with a single parameter map. type
     * chooses a single or a simulated run, and simcnt sets how many runs a simulated run makes: 3
     * gives the three queryTest rows expected below.
     */
    void toTest(String type, Object simcnt, Map<String, Object> param) throws Exception {
        call(TEST + "toTest", Map.of("systemcode", "RFRUN", "version", 1, "state", "modifying", "type", type,
                "simcnt", simcnt, "paramls", List.of(param)));
    }

    /**
     * Posts with mvc directly and keeps the body as bytes, because the workbook is binary;
     * prepareATest reads it as an HSSF (.xls) workbook.
     */
    byte[] template() throws Exception {
        return mvc.perform(post(TEST + "exportExcel").session(session).contentType("application/json")
                .content("{\"prod_code\":\"RFRUN\",\"prod_version\":1}")).andReturn().getResponse().getContentAsByteArray();
    }

    /**
     * Sends the workbook as the multipart part imfile, with systemcode and version as form
     * parameters. The response is not checked here; callers learn the outcome from initTestRt.
     */
    void upload(byte[] xls) throws Exception {
        mvc.perform(multipart(TEST + "toTestExcel").file(new MockMultipartFile("imfile", "t.xls", "application/vnd.ms-excel", xls))
                .param("systemcode", "RFRUN").param("version", "1").session(session));
    }

    @Test
    void prepareATest() throws Exception {
        // The plain-text answer "1" is the version that toTest and template use.
        call(TEST + "queryVersion", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFRUN\",\"state\":\"modifying\"}").andExpect(content().string("1"));
        call(TEST + "singleInit", "{\"prod_code\":\"RFRUN\",\"prod_version\":1}")
                .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].datatypenm").value("String"));
        call(TEST + "simulateInit", "{\"prod_code\":\"RFRUN\",\"prod_version\":1}").andExpect(jsonPath("$.nounls").isArray());
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(template()))) {
            assertEquals("X(x)", workbook.getSheet("Sheet1").getRow(0).getCell(0).getStringCellValue());
        }
    }

    @Test
    void singleTestAndItsAnalysis() throws Exception {
        toTest("single", 1, Map.of("paramcode", "x", "datavalue", "one"));
        // In these tests initTestRt answers "1" after a job that ran, and "2" after the bad
        // workbook below.
        call(ANALYSE + "initTestRt", "").andExpect(content().string("1"));
        call(ANALYSE + "showTestRt", "").andExpect(jsonPath("$.normalcnt").value(1)).andExpect(jsonPath("$.exceptcnt").value(0));
        // The id of the only run is the key for the four detail calls below.
        String id = read(call(ANALYSE + "queryTest", "{\"page\":1,\"rows\":10}").andExpect(jsonPath("$.total").value(1)), "$.rows[0].instanceid");
        String key = "{\"instanceid\":\"" + id + "\"}";
        call(ANALYSE + "getTestDataDetailForm", key).andExpect(jsonPath("$.systemcode").value("RFRUN"));
        call(ANALYSE + "getTestDataDetailList", key).andExpect(jsonPath("$.rows[1].name").value("拼接"));
        // The output is 'hello ' joined with x, so x = "one" gives "hello one".
        call(ANALYSE + "queryTestDetailparamForm", key).andExpect(jsonPath("$.paramvalues[0].paramvalue").value("hello one"));
        call(ANALYSE + "queryTestDetailparamList", key).andExpect(jsonPath("$.rows[0].paramcode").value("y"));
    }

    @Test
    void simulatedTestRunsEachTime() throws Exception {
        toTest("simulatetoTest", 3, Map.of("paramcode", "x", "busitype", "3", "datavalue", "same"));
        call(ANALYSE + "queryTest", "{}").andExpect(jsonPath("$.total").value(3));
        call(ANALYSE + "showTestRt", "").andExpect(jsonPath("$.normalcnt").value(3));
        // x counts 1.0, 2.0, 3.0 and the flow fails on 2.0 only: each row keeps its own state and result
        jdbc.update("UPDATE rf_systemdefine SET MODELINFO = REPLACE(MODELINFO, '''hello ''+''$x$''', '$x$==2?null.a:''ok''') WHERE SYSTEMCODE = 'RFRUN'");
        toTest("simulatetoTest", 3, Map.of("paramcode", "x", "datatype", "1", "busitype", "4"));
        call(ANALYSE + "showTestRt", "").andExpect(jsonPath("$.normalcnt").value(2)).andExpect(jsonPath("$.exceptcnt").value(1));
        // queryForObject expects exactly one row, so this also checks that only one run ended in
        // state 2, and that its stored output is the text "null".
        assertEquals("null", jdbc.queryForObject("SELECT PARAMVALUE FROM RF_JOBTEST WHERE SYSTEMCODE = 'RFRUN' AND STATE = '2'", String.class));
    }

    @Test
    void aFailingFlowIsCountedAsAnException() throws Exception {
        // Renames the connectString call in the model to noSuchMethod, so the step that called it
        // fails.
        jdbc.update("UPDATE rf_systemdefine SET MODELINFO = REPLACE(MODELINFO, 'connectString\" logicArgs', 'noSuchMethod\" logicArgs')"
                + " WHERE SYSTEMCODE = 'RFRUN'");
        toTest("single", 1, Map.of("paramcode", "x", "datavalue", "one"));
        call(ANALYSE + "initTestRt", "").andExpect(content().string("1"));
        call(ANALYSE + "showTestRt", "").andExpect(jsonPath("$.exceptcnt").value(1));
        String key = "{\"instanceid\":\"" + read(call(ANALYSE + "queryTest", "{}"), "$.rows[0].instanceid") + "\"}";
        // The failed run records no output parameters at all.
        call(ANALYSE + "queryTestDetailparamList", key).andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void filledTemplate() throws Exception {
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(template())); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.getSheet("Sheet1");
            // Rows 1 and 2 below the header row each hold an x value.
            sheet.createRow(1).createCell(0).setCellValue("row1");
            sheet.createRow(2).createCell(0).setCellValue("row2");
            workbook.write(out);
            upload(out.toByteArray());
        }
        call(ANALYSE + "initTestRt", "").andExpect(content().string("1"));
        // The two filled rows still give a single instance, whose first output comes from row1.
        String id = read(call(ANALYSE + "queryTest", "{}").andExpect(jsonPath("$.total").value(1)), "$.rows[0].instanceid");
        call(ANALYSE + "queryTestDetailparamForm", "{\"instanceid\":\"" + id + "\"}")
                .andExpect(jsonPath("$.paramvalues[0].paramvalue").value("hello row1"));
    }

    @Test
    void aWorkbookWithABadRowFailsTheJob() throws Exception {
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(template())); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Only row 2 is filled, leaving row 1 empty between the header and the data.
            workbook.getSheet("Sheet1").createRow(2).createCell(0).setCellValue("after an empty row");
            workbook.write(out);
            upload(out.toByteArray());
        }
        call(ANALYSE + "initTestRt", "").andExpect(content().string("2"));
        // A failed job leaves no normalcnt in the result at all.
        call(ANALYSE + "showTestRt", "").andExpect(jsonPath("$.normalcnt").doesNotExist());
    }

    @Test
    void runLogOfStartedFlows() throws Exception {
        // Releases RFRUN, then starts it through the interface action with an empty state and x =
        // "log"; getDataList then shows that one run.
        call("/product/prodBase/release", "{\"prod_type\":\"ruleflow\",\"prod_code\":\"RFRUN\"}");
        call("/product/rfEngine/ruleFlowItfJsAction/startRuleFlow", "{\"rulecode\":\"RFRUN\",\"state\":\"\",\"inputparam\":{\"x\":\"log\"}}");
        String id = read(call(ANALYSE + "getDataList", "{\"systemcode\":\"RFRUN\",\"page\":1,\"rows\":5}")
                .andExpect(jsonPath("$.total").value(1)), "$.rows[0].instanceid");
        String key = "{\"instanceid\":\"" + id + "\"}";
        // The run took three routes, which matches the three detail rows below.
        call(ANALYSE + "getDataDetailForm", key).andExpect(jsonPath("$.routels.length()").value(3));
        call(ANALYSE + "getDataDetailList", key).andExpect(jsonPath("$.total").value(3));
        call(ANALYSE + "queryDetailparamForm", key).andExpect(content().string(containsString("hello log")));
        call(ANALYSE + "queryDetailparamList", key).andExpect(jsonPath("$.rows[0].paramvalue").value("hello log"));
    }

    /**
     * JsonPath.read is generic and its result is inferred here as String, so a path that selects a
     * number or an object fails with ClassCastException.
     */
    static String read(org.springframework.test.web.servlet.ResultActions result, String path) throws Exception {
        return com.jayway.jsonpath.JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
    }
}
