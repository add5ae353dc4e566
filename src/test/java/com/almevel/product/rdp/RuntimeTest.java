/*
 * Drives the page runtime end to end through MockMvc. Before every test, build deletes all R10
 * products and rebuilds the same fixture: a three-row R10_STAFF table, an R10DEPT dictionary,
 * logics, logic groups, the query page R10F and the maintain page R10M. The helpers logic, group
 * and function save these products through the endpoints the designer posts to. run and save then
 * post query or save calls, and the tests check JSON paths, downloaded files or table rows.
 * failure captures the exception a call throws so its message can be compared. The performance
 * test restores the shared flag in a finally block.
 */
package com.almevel.product.rdp;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.ResultActions;

import com.almevel.ProgramTest;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.rdp.util.PerfInterceptor;

/**
 * The page runtime (001): pages rendered, logics run, exports, select options, the component call,
 * the new engine and the performance log, on functions and logics made through the designer.
 * Codes of the test start with R10; R10_STAFF is the user table the logics read and write.
 */
class RuntimeTest extends ProgramTest {

    /**
     * Prefix of the analysis endpoints; it ends in a slash because callers append paths such as
     * analTemplate/query/R10F.
     */
    static final String RA = "/rdp/rdpAnalysis/";

    /**
     * Run after each change of the performanceTestFlag parameter, once to switch logging on and
     * once to switch it off.
     */
    @Autowired
    PerfInterceptor perfInterceptor;

    /**
     * Rebuilds the fixture before each test, so rows an earlier test saved (such as Dan, id 4)
     * cannot change counts like the total of 3 that later tests expect.
     */
    @BeforeEach
    void build() throws Exception {
        // Pairs of table name and code column; LIKE 'R10%' limits the cleanup to products of this
        // test.
        String[][] tables = {{"SYS_PROD_DEFINE", "PROD_CODE"}, {"SYS_PROD_RELATION", "PROD_CODE"}, {"RDP_FUNCTIONINFO", "FCODE"},
            {"RDP_LOGICINFO", "LID"}, {"RDP_LOGICSRELATION", "LSID"}, {"SYS_NOUN", "NOUNSUPER"}};
        for (String[] t : tables) {
            jdbc.update("DELETE FROM " + t[0] + " WHERE " + t[1] + " LIKE 'R10%'");
        }
        // IF NOT EXISTS lets reruns reuse the table; the DELETE that follows clears rows any
        // earlier test inserted.
        jdbc.update("CREATE TABLE IF NOT EXISTS R10_STAFF (ID VARCHAR(20) PRIMARY KEY, NAME VARCHAR(50), DEPT VARCHAR(20), SALARY DECIMAL(12,2))");
        jdbc.update("DELETE FROM R10_STAFF");
        // Dept A holds Ann (100.5) and Cid (300), whose sum is the 400.5 expected later. Bob (200)
        // is the only B row, which is what holdsDeptA relies on.
        jdbc.update("INSERT INTO R10_STAFF VALUES ('1', 'Ann', 'A', 100.5), ('2', 'Bob', 'B', 200), ('3', 'Cid', 'A', 300)");
        // Two top-level entries (parent '0') A and B, plus A1 under A. A dictParam of 0 therefore
        // yields 2 options and a dictParam of A yields 1.
        jdbc.update("INSERT INTO SYS_NOUN (NOUNID, NOUNSUPER, NOUNVALUE, NOUNNAME, NOUNPARENT, NOUNORDER) VALUES ('R10a', 'R10DEPT', 'A', 'Dept A', '0', 1),"
                + " ('R10b', 'R10DEPT', 'B', 'Dept B', '0', 2), ('R10a1', 'R10DEPT', 'A1', 'Team A1', 'A', 3)");
        // Shared dynamic WHERE clause: a missing or empty dept drops the filter, so a queryCond of
        // {} reads all three rows.
        String where = "<where><if test=\"dept != null and dept != ''\">dept = #{dept}</if></where>";
        // ORDER_BY is spliced in raw through ${}; without it the rows come back ordered by id.
        // Results appear under RstSet plus the logic code.
        logic("R10Q", "0", "<select>select id, name, dept, salary from R10_STAFF " + where
                + " <choose><when test=\"ORDER_BY != null\">order by ${ORDER_BY}</when><otherwise>order by id</otherwise></choose></select>", "");
        // Sums salary under the same filter; dept A gives 100.5 + 300 = 400.5.
        logic("R10S", "0", "<select>select sum(salary) as total from R10_STAFF " + where + "</select>", "");
        // One call to R10G returns both RstSetR10Q and RstSetR10S.
        group("R10G", "R10Q", "R10S");
        // Query page with a dept select fed by the R10DEPT dictionary and a paged table over
        // RstSetR10Q. The table's formula column dbl doubles salary, and a column chart of salary
        // by name fills the lower half.
        function("R10F", "query", "R10G", "query", "{\"conarea\":{\"conditions\":[{\"id\":\"dept\",\"label\":\"Dept\",\"type\":\"select\",\"dictype\":\"dict\","
                + "\"dicval\":\"R10DEPT\"}]},\"tableReareas\":[{\"id\":\"t0\",\"type\":\"table\",\"resultkey\":\"RstSetR10Q\",\"paging\":\"on\",\"top\":\"0%\","
                + "\"results\":[{\"id\":\"id\",\"label\":\"ID\",\"type\":\"common\"},{\"id\":\"name\",\"label\":\"Name\",\"type\":\"common\"},{\"id\":\"salary\","
                + "\"label\":\"Salary\",\"type\":\"common\",\"datatype\":\"money\"},{\"id\":\"dbl\",\"label\":\"Double\",\"type\":\"common\",\"datatype\":\"money\","
                + "\"formula\":\"${salary}*2\"}]}],\"chartReareas\":[{\"id\":\"c0\",\"type\":\"chart\",\"resultkey\":\"RstSetR10Q\",\"charttype\":\"column\","
                + "\"showtype\":\"normal\",\"top\":\"50%\",\"dimensions\":[{\"id\":\"name\"}],\"data\":[{\"id\":\"salary\",\"label\":\"Salary\"}]}]}");
        // Loads the single row the maintain page edits, keyed by id.
        logic("R10ONE", "0", "<select>select id, name, dept, salary from R10_STAFF where id = #{id}</select>", "");
        group("R10MG", "R10ONE");
        // Check logic (sqlExecuteType 2) reading form d0: flag '1' with its checkmsg ends the save
        // with that message as the error. The comparison is written &gt; because the body is XML.
        logic("R10CHK", "0", "<select>select case when count(1) &gt; 0 then '1' else '0' end as flag, 'id taken' as checkmsg from R10_STAFF"
                + " where id = #{d0.id}</select>", "2");
        // Flag '2' when the salary is above 1000; the check test shows it comes back as a warning
        // and no insert runs.
        logic("R10WARN", "0", "<select>select case when #{d0.salary} &gt; 1000 then '2' else '0' end as flag, 'salary high' as checkmsg from dual</select>", "2");
        logic("R10INS", "0", "<insert>insert into R10_STAFF (id, name, dept, salary) values (#{d0.id}, #{d0.name}, #{d0.dept}, #{d0.salary})</insert>", "");
        // Both checks come before R10INS, so a check that stops the save does so before the
        // insert.
        group("R10SAVEG", "R10CHK", "R10WARN", "R10INS");
        // Maintain page whose form d0 reads RstSetR10ONE. Its dept select uses a fixed list of
        // label:value pairs.
        function("R10M", "maintain", "R10MG", "maintain", "{\"detailTableAreas\":[{\"id\":\"d0\",\"type\":\"form\",\"resultkey\":\"RstSetR10ONE\","
                + "\"dataItems\":[{\"id\":\"id\",\"type\":\"text\"},{\"id\":\"name\",\"type\":\"text\"},{\"id\":\"dept\",\"type\":\"select\",\"dictype\":\"fixed\","
                + "\"dicval\":\"Dept A:A,Dept B:B\"},{\"id\":\"salary\",\"type\":\"text\"}]}]}");
    }

    /**
     * ltype 0 marks an SQL body, while the tests use 1 for a body naming a method. sqlExecuteType
     * is 2 only for the check logics and empty otherwise.
     */
    void logic(String code, String ltype, String body, String sqlExecuteType) throws Exception {
        call("/product/rdp/logicInfoManage/saveLogicInfo", Map.of("detail", Map.of("prod_code", code, "prod_version", 1, "prod_type", "log", "ltype", ltype,
                "prod_name", code, "operAtt", "create", "lbody", body, "sqlExecuteType", sqlExecuteType)));
    }

    /**
     * Saves a group (ltype 9) whose children are listed in the order given, which is the order the
     * save test relies on.
     */
    void group(String code, String... members) throws Exception {
        call("/product/rdp/logicInfoManage/saveLogicInfo", Map.of("detail", Map.of("prod_code", code, "prod_version", 1, "prod_type", "logs", "ltype", "9",
                "prod_name", code, "operAtt", "create"), "childList", Arrays.stream(members).map(m -> Map.of("prod_code", m)).toList()));
    }

    /** a function of template tcode with the given template, saved as the designer does; analType null: the new engine */
    void function(String code, String tcode, String dftlid, String analType, String template) throws Exception {
        // Saves the product record first, then the layout through the settings endpoint.
        call("/product/rdp/functionInfoManage/save", Map.of("detail", Map.of("prod_code", code, "prod_version", 1, "prod_type", "rdp", "prod_name", code,
                "tcode", tcode, "ftype", "1", "dftlid", dftlid, "dftltype", "logs", "isinit", "1", "operAtt", "create"), "childList", List.of()));
        // A mutable copy, because Map.of rejects null values and analType is added only when
        // present.
        Map<String, Object> body = new HashMap<>(Map.of("prod_code", code, "prod_version", "1", "dftlid", dftlid, "useTime", "1", "template", template));
        if (analType != null) {
            body.put("analType", analType);
        }
        // A null analType sends the layout to the new engine's settings endpoint.
        call(analType == null ? "/newrdp/setting/mpss" : "/rdp/setting/mpss", body);
    }

    /** runs logic (a group unless more says otherwise) of page R10F */
    ResultActions run(String logic, String queryCond, String... more) throws Exception {
        // resultKey all asks for every result set of the group. Pairs in more are put after the
        // base keys, so they can override them, as logicType ruleflow does.
        return call(RA + "analResultArea/query/R10F", body(Map.of("logicCode", logic, "logicType", "logs", "state", "modifying", "queryCond", queryCond,
                "resultKey", "all"), more));
    }

    ResultActions save(String queryCond) throws Exception {
        // Runs the save group as a save call on behalf of page R10M; queryCond carries the form
        // rows under d0.
        return run("R10SAVEG", queryCond, "callType", "save", "prodCode", "R10M");
    }

    /**
     * Reads more as key, value pairs, with later keys replacing earlier ones. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> body(Map<String, Object> base, String... more) {
        Map<String, Object> body = new HashMap<>(base);
        for (int i = 0; i < more.length; i += 2) {
            body.put(more[i], more[i + 1]);
        }
        return body;
    }

    /** the error a call ends in */
    Throwable failure(String url, Object body) {
        // MockMvc rethrows an exception the handler does not handle, wrapped in a
        // ServletException, so the cause taken below is the application's own exception.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON)
                .content(JsonUtil.toJSONString(body))));
        return e.getCause();
    }

    MockHttpServletResponse export(String method, String... more) throws Exception {
        // Every export runs group R10G over dept A, so each file should hold Ann and Cid but not
        // Bob.
        String body = JsonUtil.toJSONString(body(Map.of("prodCode", "R10F", "state", "modifying", "logicCode", "R10G", "queryCond", "{\"dept\":\"A\"}",
                "exportMethod", method), more));
        return mvc.perform(post(RA + "exportPage/x/R10F").session(session).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk()).andReturn().getResponse();
    }

    /**
     * Flattens the first sheet row by row into cell text followed by '|'. DataFormatter gives the
     * cell as displayed, for example 100.5 rather than a raw double.
     */
    static String cells(byte[] xlsx) throws Exception {
        StringBuilder text = new StringBuilder();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            wb.getSheetAt(0).forEach(row -> row.forEach(cell -> text.append(new DataFormatter().formatCellValue(cell)).append('|')));
        }
        return text.toString();
    }

    static void holdsDeptA(String text) {
        assertTrue(text.contains("Ann") && text.contains("Cid") && !text.contains("Bob"), text);
    }

    @Test
    void renderQueryMaintainAndTabPages() throws Exception {
        // The dept condition gives the first area a search bar, and the chart is the second area.
        call(RA + "analTemplate/query/R10F", Map.of("prodCode", "R10F", "state", "modifying")).andExpect(jsonPath("$.resultKeys[0]").value("RstSetR10Q"))
                .andExpect(jsonPath("$.areaDatas[0].haveSearch").value(true)).andExpect(jsonPath("$.areaDatas[1].reaType").value("chart"));
        // editType update with id 2 loads Bob's row into the form.
        call(RA + "analTemplate/maintain/R10M", Map.of("prodCode", "R10M", "state", "modifying", "editType", "update", "queryCond", "{\"id\":\"2\"}"))
                .andExpect(jsonPath("$.areaDatas[0].data[0].name").value("Bob"));
        // A tab page has no logic group; its tabs point to the other pages by address with
        // parameters.
        function("R10T", "tabFrame", "", "tabFrame", "{\"tabs\":[{\"name\":\"List\",\"funurl\":\"x?prod_code=R10F&dept=A\"},{\"name\":\"Edit\","
                + "\"funurl\":\"x?prod_code=R10M\"}]}");
        // The dept=A in the first tab's address becomes its initParams. The second tab's type
        // comes from R10M's template.
        call(RA + "analTemplate/tabFrame/R10T", Map.of("prodCode", "R10T", "state", "modifying")).andExpect(jsonPath("$.tabs[0].initParams.dept").value("A"))
                .andExpect(jsonPath("$.tabs[1].templateType").value("maintain"));
        // After release, state latest reads the released version.
        call("/product/prodBase/release", Map.of("prod_type", "rdp", "prod_code", "R10F"));
        Map<String, String> released = Map.of("prodCode", "R10F", "state", "latest");
        // Three identical renders must return the same body as the first.
        String first = call(RA + "analTemplate/query/R10F", released).andReturn().getResponse().getContentAsString();
        call(RA + "analTemplate/query/R10F", released);
        call(RA + "analTemplate/query/R10F", released).andExpect(jsonPath("$.areaDatas[0].haveSearch").value(true)).andExpect(content().string(first));
        // a released page's child area takes each request's values into its address
        function("R10C", "maintain", "R10MG", "maintain", "{\"childFunAreas\":[{\"id\":\"c0\",\"top\":\"0%\",\"funurl\":\"x?prod_code=R10F&id=${id}\"}]}");
        call("/product/prodBase/release", Map.of("prod_type", "rdp", "prod_code", "R10C"));
        // Two ids in turn, so each response must carry its own request's id rather than one from
        // an earlier request.
        for (String id : new String[] {"2", "3"}) {
            call(RA + "analTemplate/maintain/R10C", Map.of("prodCode", "R10C", "state", "latest", "queryCond", "{\"id\":\"" + id + "\"}"))
                    .andExpect(jsonPath("$.areaDatas[0].initParams.id").value(id));
        }
    }

    @Test
    void runLogicsAndSaveARowTheNextQueryShows() throws Exception {
        // Dept A: two rows, and a total of 100.5 + 300 = 400.5.
        run("R10G", "{\"dept\":\"A\"}").andExpect(jsonPath("$.RstSetR10Q.length()").value(2)).andExpect(jsonPath("$.RstSetR10S[0].total").value(400.5));
        run("R10G", "{\"dept\":\"B\"}").andExpect(jsonPath("$.RstSetR10Q.length()").value(1)).andExpect(jsonPath("$.RstSetR10Q[0].name").value("Bob"));
        // RstSetR10INS reports 1 row inserted.
        save("{\"d0\":{\"id\":\"4\",\"name\":\"Dan\",\"dept\":\"B\",\"salary\":\"50\"}}").andExpect(jsonPath("$.RstSetR10INS[0].value").value(1));
        // Ordered by id, Dan ('4') comes after Bob ('2') in dept B.
        run("R10G", "{\"dept\":\"B\"}").andExpect(jsonPath("$.RstSetR10Q[1].name").value("Dan"));
        // ltype 1: the body names a method rather than SQL; its result is the session's active
        // user.
        logic("R10J", "1", "commonLogics.getActiveUser", "");
        group("R10JG", "R10J");
        run("R10JG", "{}").andExpect(jsonPath("$.RstSetR10J[0].value.account").value("admin"));
        defineFlow("R10RF");
        call("/product/prodBase/release", Map.of("prod_type", "ruleflow", "prod_code", "R10RF"));
        // Overrides logicType so the code is run as a released rule flow.
        run("R10RF", "{\"x\":\"Ann\"}", "logicType", "ruleflow").andExpect(jsonPath("$.y[0].value").value("hello Ann"));
    }

    @Test
    void exportsDownloadTheRows() throws Exception {
        // Raw data as an xlsx attachment.
        MockHttpServletResponse raw = export("exportRawData");
        assertTrue(raw.getHeader("Content-Disposition").endsWith(".xlsx\""));
        holdsDeptA(cells(raw.getContentAsByteArray()));
        MockHttpServletResponse csv = export("exportRawDataCsv");
        assertTrue(csv.getHeader("Content-Disposition").endsWith(".csv\""));
        holdsDeptA(csv.getContentAsString(StandardCharsets.UTF_8));
        // Cell layout for allTables; the page passes its own table of one header cell and two data
        // rows.
        String cell = "{\"value\":\"%s\",\"colspan\":1,\"rowspan\":1}";
        String tables = "{\"tables\":[{\"title\":\"Staff\",\"columns\":[[" + String.format(cell, "Name") + "]],\"datas\":[[" + String.format(cell, "Ann")
                + "],[" + String.format(cell, "Cid") + "]]}]}";
        // The ${dept} placeholder in the file name is filled from queryCond, giving staff_A.
        assertEquals("attachment;filename=\"staff_A.xlsx\"", export("exportPage", "allTables", tables, "exportFileName", "staff_${dept}")
                .getHeader("Content-Disposition"));
        // Builds an Excel template in memory: a header with ${dept} and one row naming the columns
        // of RstSetR10Q. REPLACE lets reruns overwrite it.
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XSSFSheet sheet = wb.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("Dept ${dept}");
            XSSFRow row = sheet.createRow(1);
            row.createCell(0).setCellValue("${RstSetR10Q.name}");
            row.createCell(1).setCellValue("${RstSetR10Q.salary}");
            wb.write(out);
            jdbc.update("REPLACE INTO SYS_EXCEL_TEMPLATE (TEMPLATECODE, TEMPLATENAME, TEMPLATECONTENT) VALUES ('R10RPT', 'staff', ?)", (Object) out.toByteArray());
        }
        var model = export("exportModelData", "fileCode", "R10RPT");
        assertTrue(model.getHeader("Content-Disposition").contains(".xls"), model.getHeader("Content-Disposition"));
        String report = cells(model.getContentAsByteArray());
        holdsDeptA(report);
        // Expected expansion: the header becomes Dept A, and the template row repeats once per
        // dept A record.
        assertTrue(report.startsWith("Dept A|Ann|100.5|Cid|300|"), report);
    }

    @Test
    void selectOptionsOfDictionaryFixedAndLogicLists() throws Exception {
        String options = RA + "querySelectOptions";
        // dictParam 0 selects the top-level entries A and B.
        call(options, Map.of("dictType", "dict", "dictKey", "R10DEPT", "dictParam", "0")).andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[1].label").value("Dept B"));
        // dictParam A selects the children of A, only A1.
        call(options, Map.of("dictType", "dict", "dictKey", "R10DEPT", "dictParam", "A")).andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].value").value("A1"));
        // A fixed list is split on commas into label:value pairs.
        call(options, Map.of("dictType", "fixed", "dictKey", "Yes:1,No:0")).andExpect(jsonPath("$[1].value").value("0"));
        // Option columns are id, text and parentid; dictParam A keeps the rows whose dept is A.
        logic("R10OPT", "0", "<select>select id, name as text, dept as parentid from R10_STAFF order by id</select>", "");
        call(options, Map.of("dictType", "logic", "dictKey", "R10OPT", "dictParam", "A", "state", "modifying")).andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[1].label").value("Cid"));
    }

    @Test
    void componentCall() throws Exception {
        // The component endpoint takes upper-case keys and returns a total with rows; dept A gives
        // 2 rows, Cid second.
        call(RA + "analFuncResultArea", Map.of("LID", "R10G", "QUERU_COND", "{\"dept\":\"A\"}", "LOGIC_TYPE", "logs", "INVOKE_STATE", "modifying",
                "RESULT_KEY", "RstSetR10Q")).andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.rows[1].name").value("Cid"));
    }

    @Test
    void newEngineTableFormAndChart() throws Exception {
        // No analType, so the layout goes to the new engine: a tree of a table, a form and a
        // chart, each identified by pk.
        function("R10N", "query", "R10G", null, "{\"pk\":\"R10N\",\"childs\":[{\"type\":\"Table\",\"pk\":\"tb1\",\"childs\":[{\"type\":\"Column\",\"pk\":\"c1\","
                + "\"id\":\"name\"}]},{\"type\":\"Form\",\"pk\":\"fm1\",\"childs\":[{\"type\":\"Text\",\"pk\":\"t1\",\"id\":\"name\"}]},{\"type\":\"Chart\","
                + "\"pk\":\"ch1\",\"xaxis\":[{\"id\":\"name\"}],\"series\":[{\"id\":\"salary\"}]}]}");
        String engine = "/newrdp/rdpanalysis/do/";
        // The chart is the third child of the page.
        call(engine + "analysis/R10N", Map.of("prodCode", "R10N", "state", "modifying", "queryCond", "{}")).andExpect(jsonPath("$.childs[2].pk").value("ch1"));
        // The new engine takes the result key RstSetR10Q as logicCode.
        Map<String, Object> execute = Map.of("prodCode", "R10N", "state", "modifying", "logicCode", "RstSetR10Q");
        // Page 2 of size 2 over the three rows ordered by id holds only the third row, Cid; total
        // still counts 3.
        call(engine + "execute/R10N", body(execute, "callType", "table", "pk", "tb1", "queryCond", "{\"current\":2,\"pageSize\":2}"))
                .andExpect(jsonPath("$.data.total").value(3)).andExpect(jsonPath("$.data.data[0].name").value("Cid"));
        // A form call returns one row as an object; dept B gives Bob.
        call(engine + "execute/R10N", body(execute, "callType", "form", "pk", "fm1", "queryCond", "{\"dept\":\"B\"}"))
                .andExpect(jsonPath("$.data.name").value("Bob"));
        // Dept A rows are Ann then Cid: the x axis holds the names and the first series value is
        // Ann's 100.5.
        call(engine + "execute/R10N", body(execute, "callType", "chart", "pk", "ch1", "queryCond", "{\"dept\":\"A\"}"))
                .andExpect(jsonPath("$.data.chart.xaxis[0].data[1]").value("Cid")).andExpect(jsonPath("$.data.chart.series[0].data[0]").value(100.5));
    }

    @Test
    void performanceLogWhenTheFlagIsOn() throws Exception {
        // Shared FROM and WHERE for the cleanup and both checks, matching rows of this page or of
        // R10Q's statement.
        String rows = " FROM RDP_PERFORMANCELOG WHERE (FCODE = 'R10F' OR SQLID = 'autoSql.logicR10Q[1]')";
        // Clears earlier log rows so the count below is exactly 1.
        jdbc.update("DELETE" + rows);
        jdbc.update("REPLACE INTO SYS_PARAM (PARAMCODE, PARAMVALUE) VALUES ('performanceTestFlag', '1')");
        perfInterceptor.run();
        // The finally turns the flag off even if a call fails, so later tests do not keep logging.
        try {
            call(RA + "analTemplate/query/R10F", Map.of("prodCode", "R10F", "state", "modifying"));
            run("R10G", "{}");
        } finally {
            jdbc.update("UPDATE SYS_PARAM SET PARAMVALUE = '0' WHERE PARAMCODE = 'performanceTestFlag'");
            perfInterceptor.run();
        }
        // The page render is logged under analysisFunction with the call's state.
        assertEquals("modifying", jdbc.queryForObject("SELECT STATE" + rows + " AND METHODNAME = 'analysisFunction'", String.class));
        // R10Q's statement ran once in the group run and is logged once.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(1)" + rows + " AND METHODNAME = 'selSqlmapForMapList'", Integer.class));
    }

    @Test
    void userParametersFillAndOverrideTheQuery() throws Exception {
        // Selects two parameters back so the test can see which values won.
        logic("R10P", "0", "<select>select #{curUserAccount} as acct, #{dept} as dept from dual</select>", "");
        group("R10PG", "R10P");
        // The session account replaces the curUserAccount the request supplied, and
        // ${curUserOrgCode} resolves to the user's org code 001.
        run("R10PG", "{\"dept\":\"${curUserOrgCode}\",\"curUserAccount\":\"x\"}").andExpect(jsonPath("$.RstSetR10P[0].acct").value("admin"))
                .andExpect(jsonPath("$.RstSetR10P[0].dept").value("001"));
    }

    @Test
    void checkLogicsRefuseOrWarnAndStopTheSave() throws Exception {
        // Id 1 exists, so R10CHK flags '1' and the save ends with its checkmsg as the exception
        // message.
        assertEquals("id taken", failure(RA + "analResultArea/save/R10M", body(Map.of("logicCode", "R10SAVEG", "logicType", "logs", "state", "modifying",
                "callType", "save", "prodCode", "R10M", "queryCond", "{\"d0\":{\"id\":\"1\",\"name\":\"Al\"}}"))).getMessage());
        // Id 5 is free but the salary of 5000 exceeds 1000: the warning comes back under checkmsg
        // and R10INS does not run.
        save("{\"d0\":{\"id\":\"5\",\"name\":\"Eve\",\"dept\":\"B\",\"salary\":\"5000\"}}").andExpect(jsonPath("$.checkmsg[0].checkmsg").value("salary high"))
                .andExpect(jsonPath("$.RstSetR10INS").doesNotExist());
        // Neither save left a row.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM R10_STAFF WHERE ID = '5' OR NAME = 'Al'", Integer.class));
    }

    @Test
    void pagedAndSortedQueries() throws Exception {
        // Page settings: which result set to page, its page size and page number.
        String paging = "{\"pageRstSet\":\"RstSetR10Q\",\"pageSize\":2,\"pageNum\":%d}";
        // By salary descending the order is Cid 300, Bob 200, Ann 100.5, so page 1 of size 2 ends
        // with Bob. _COUNT still reports all 3.
        run("R10G", "{}", "sort", "salary", "order", "desc", "otherParam", String.format(paging, 1)).andExpect(jsonPath("$._COUNT[0].RstSetR10Q").value(3))
                .andExpect(jsonPath("$.RstSetR10Q.length()").value(2)).andExpect(jsonPath("$.RstSetR10Q[1].name").value("Bob"));
        // Page 2 holds only Ann.
        run("R10G", "{}", "sort", "salary", "order", "desc", "otherParam", String.format(paging, 2)).andExpect(jsonPath("$.RstSetR10Q.length()").value(1))
                .andExpect(jsonPath("$.RstSetR10Q[0].name").value("Ann"));
        // A sort value that is not a plain column name is refused with this exact message.
        assertEquals("排序参数不合法", failure(RA + "analResultArea/query/R10F", Map.of("logicCode", "R10G", "logicType", "logs", "queryCond", "{}",
                "sort", "salary;drop", "order", "desc")).getMessage());
    }

    /**
     * Dept A with dbl = salary*2: the second row, Cid, gives 300 * 2 = 600.0.
     */
    @Test
    void queryCallComputesFormulaColumnsAndCharts() throws Exception {
        // a chart area reads the client's User-Agent (a browser sends one)
        mvc.perform(post(RA + "analResultArea/query/R10F").session(session).header("User-Agent", "Mozilla/5.0").contentType(MediaType.APPLICATION_JSON)
                .content(JsonUtil.toJSONString(Map.of("logicCode", "R10G", "logicType", "logs", "state", "modifying", "queryCond", "{\"dept\":\"A\"}",
                "callType", "query", "prodCode", "R10F"))))
                .andExpect(jsonPath("$.RstSetR10Q[0].dataSource[1].dbl").value(600.0))
                .andExpect(jsonPath("$.chartDatas[0].c0.seriesStr").value(containsString("name:'Cid'")));
        // a dynamic column's formula takes each title's values; a chart writes a quoted name as script text, and a rate needs no multiplier
        function("R10D", "query", "R10G", "query", "{\"tableReareas\":[{\"id\":\"t1\",\"type\":\"table\",\"resultkey\":\"RstSetR10Q\",\"top\":\"0%\","
                + "\"results\":[{\"id\":\"dept\",\"label\":\"Dept\",\"type\":\"common\"},{\"id\":\"name\",\"label\":\"Name\",\"type\":\"title\"},"
                + "{\"id\":\"salary\",\"label\":\"Salary\",\"type\":\"dynamic\"},{\"id\":\"dbl\",\"label\":\"Double\",\"type\":\"dynamic\",\"formula\":\"${salary}*2\"}]}],"
                + "\"chartReareas\":[{\"id\":\"c1\",\"type\":\"chart\",\"resultkey\":\"RstSetR10Q\",\"charttype\":\"column\",\"showtype\":\"normal\",\"top\":\"50%\","
                + "\"dimensions\":[{\"id\":\"name\"}],\"data\":[{\"id\":\"salary\",\"label\":\"Salary\",\"datatype\":\"rate\"}]}]}");
        // The doubled quote is SQL's escape, so the stored name is O'Cid.
        jdbc.update("UPDATE R10_STAFF SET NAME = 'O''Cid' WHERE ID = '3'");
        // Ann's dbl column is named Anndbl, with 100.5 * 2 = 201.0. The quote in O'Cid appears
        // backslash-escaped in the chart script.
        mvc.perform(post(RA + "analResultArea/query/R10D").session(session).header("User-Agent", "Mozilla/5.0").contentType(MediaType.APPLICATION_JSON)
                .content(JsonUtil.toJSONString(Map.of("logicCode", "R10G", "logicType", "logs", "state", "modifying", "queryCond", "{\"dept\":\"A\"}",
                "callType", "query", "prodCode", "R10D"))))
                .andExpect(jsonPath("$.RstSetR10Q[0].dataSource[0].Anndbl").value(201.0))
                .andExpect(jsonPath("$.chartDatas[0].c1.seriesStr").value(containsString("name:'O\\'Cid'")));
    }

    @Test
    void unknownPageAndLogicCodes() throws Exception {
        // Exact refusal message for a page code with no product in the modifying state.
        assertEquals("功能不存在！代码【R10NOPE】调用模式为【modifying】",
                failure(RA + "analTemplate/query/R10NOPE", Map.of("prodCode", "R10NOPE", "state", "modifying")).getMessage());
        // The new engine refuses the same code with the same message.
        assertEquals("功能不存在！代码【R10NOPE】调用模式为【modifying】", failure("/newrdp/rdpanalysis/do/analysis/R10NOPE",
                Map.of("prodCode", "R10NOPE", "state", "modifying", "queryCond", "{}")).getMessage());
        // An unknown logic code fails nothing; the response holds only the echoed queryCond.
        run("R10NOPE", "{\"dept\":\"A\"}").andExpect(jsonPath("$.length()").value(1)).andExpect(jsonPath("$.queryCond[0].dept").value("A"));
        // A logic option list with an unknown code yields an empty array.
        call(RA + "querySelectOptions", Map.of("dictType", "logic", "dictKey", "R10NOPE")).andExpect(content().string("[]"));
    }
}
