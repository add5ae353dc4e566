/*
 * Exercises the page and logic designer end to end: logics and a logic group are saved through the
 * logic controller, a function page is built on them, and each logic's generated SQL is run by
 * statement id through DBExecutor against T9_STAFF. Further tests design templates for the old and
 * new engines, and generate pages from a table, a SQL text or a spreadsheet. Others go through the
 * fast-template wizard and the template registry, release, copy, export and re-import designer
 * products, check that startup registration skips a broken logic, and round-trip template objects
 * through XML. Statement ids take the form autoSql.logic, then the logic code, then the version in
 * brackets.
 */
package com.almevel.product.rdp;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.almevel.ProgramTest;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.rdp.model.template.QueryListTemplateDomain;
import com.almevel.product.rdp.model.template.ResultDomain;
import com.almevel.product.rdp.model.template.TableReareaDomain;
import com.almevel.product.rdp.rdpanalysis.service.DnyAnaSqlMapService;
import com.almevel.product.rdp.util.XmlBuilder;

/**
 * The page and logic designer (001): functions, logics, templates, fast demo, the fast-template
 * wizard, the template registry, the new engine's design and the product hooks of rdp, log and logs.
 * Codes of the test contain "T9"; T9_STAFF is the user table the generated logics read.
 */
class DesignerTest extends ProgramTest {

    /**
     * Base path of the fast-template wizard endpoints.
     */
    static final String FAST = "/product/rdp/template/settings/fastTemp/";

    /**
     * Used directly to register every stored logic and to run one logic statement outside the
     * controllers.
     */
    @Autowired
    DnyAnaSqlMapService sqlMaps;
    /**
     * Its configuration is checked for which statement ids were registered.
     */
    @Autowired
    SqlSessionFactory sqlSessionFactory;
    @Autowired
    TestRestTemplate rest;

    @BeforeEach
    void clean() {
        // Each pair is a table and its key column; rows whose key contains T9 are removed, which
        // covers every code the tests create, such as T9staffList or T9G2.
        String[][] tables = {{"SYS_PROD_DEFINE", "PROD_CODE"}, {"SYS_PROD_RELATION", "PROD_CODE"}, {"SYS_PROD_PARAM", "PROD_CODE"},
            {"SYS_PROD_IMPORTMESS", "PROD_CODE"}, {"RDP_FUNCTIONINFO", "FCODE"}, {"RDP_LOGICINFO", "LID"}, {"RDP_LOGICSRELATION", "LSID"},
            {"RDP_TEMPLATEINFO", "TCODE"}, {"RDP_TEMPDEFINE", "PROD_CODE"}, {"RDP_QUERYLISTTEMPLATE", "PROD_CODE"}};
        for (String[] t : tables) {
            jdbc.update("DELETE FROM " + t[0] + " WHERE " + t[1] + " LIKE '%T9%'");
        }
        // The staff table is created once and refilled on every test, so counts and values hold: 2
        // rows, with Ann at id 1 and Bob at id 2.
        jdbc.update("CREATE TABLE IF NOT EXISTS T9_STAFF (ID VARCHAR(20) PRIMARY KEY, NAME VARCHAR(50), SALARY DECIMAL(12,2))");
        jdbc.update("DELETE FROM T9_STAFF");
        jdbc.update("INSERT INTO T9_STAFF VALUES ('1', 'Ann', 100.5), ('2', 'Bob', 200)");
    }

    ResultActions json(String url, String json) throws Exception {
        // No status is asserted here. Callers check the JSON body or the data the call leaves
        // behind.
        return mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    void logic(String code, String type, String body, String children) throws Exception {
        // ltype is 9 for a logs group and 0 otherwise. children is raw JSON spliced in, "null" for
        // a single logic. body is spliced without escaping, so it must not contain double quotes.
        json("/product/rdp/logicInfoManage/saveLogicInfo", "{\"detail\":{\"prod_code\":\"" + code + "\",\"prod_version\":1,\"prod_type\":\""
                + type + "\",\"ltype\":\"" + ("logs".equals(type) ? "9" : "0") + "\",\"prod_name\":\"n " + code + "\",\"operAtt\":\"create\",\"lbody\":\""
                + body + "\"},\"childList\":" + children + "}");
    }

    void functionWithTwoLogics() throws Exception {
        // Two plain logics are saved first, then group T9G listing both in order. After that comes
        // function T9F of type rdp, with T9G as its default logic, init on, and one parameter
        // dept.
        logic("T9L1", "log", "<select>select id, name from T9_STAFF order by id</select>", "null");
        logic("T9L2", "log", "<select>select sum(salary) as total from T9_STAFF</select>", "null");
        logic("T9G", "logs", "", "[{\"prod_code\":\"T9L1\"},{\"prod_code\":\"T9L2\"}]");
        json("/product/rdp/functionInfoManage/save", "{\"detail\":{\"prod_code\":\"T9F\",\"prod_version\":1,\"prod_type\":\"rdp\",\"prod_name\":\"page\","
                + "\"tcode\":\"query\",\"ftype\":\"1\",\"dftlid\":\"T9G\",\"dftltype\":\"logs\",\"isinit\":\"1\",\"operAtt\":\"create\"},"
                + "\"childList\":[{\"pcode\":\"dept\",\"pname\":\"Dept\"}]}");
    }

    static byte[] xlsx(String[][] rows) throws Exception {
        return book(new XSSFWorkbook(), rows);
    }

    static byte[] book(Workbook book, String[][] rows) throws Exception {
        // The try closes the workbook passed in. Only the first sheet is created, and each string
        // array becomes one row of string cells.
        try (Workbook wb = book; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            wb.createSheet();
            for (int i = 0; i < rows.length; i++) {
                Row row = wb.getSheetAt(0).createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    row.createCell(j).setCellValue(rows[i][j]);
                }
            }
            // The workbook must be written before the buffer is read, or the returned bytes are
            // empty.
            wb.write(out);
            return out.toByteArray();
        }
    }

    List<Map<String, Object>> run(String statement, Map<String, Object> params) {
        // DBExecutor returns an untyped result; the rows are maps keyed by upper-case column
        // names, as NAME and CODE in the asserts show.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) DBExecutor.doQueryObjectList(statement, params);
        return rows;
    }

    @Test
    void logicDefinition() throws Exception {
        functionWithTwoLogics();
        // The group's detail keeps ltype 9 and the name built by logic, "n " plus the code.
        json("/product/rdp/logicInfoManage/getDetail", "{\"prod_code\":\"T9G\",\"prod_version\":1,\"prod_type\":\"logs\"}")
                .andExpect(jsonPath("$.ltype").value("9")).andExpect(jsonPath("$.prod_name").value("n T9G"));
        // The second child is T9L2, with order number 2 and result-set code RstSet plus its code.
        json("/product/rdp/logicInfoManage/getChildrenList", "{\"prod_code\":\"T9G\",\"prod_version\":1}")
                .andExpect(jsonPath("$[1].prod_code").value("T9L2")).andExpect(jsonPath("$[1].ono").value(2))
                .andExpect(jsonPath("$[1].rstSetCode").value("RstSetT9L2"));
        // The statement of T9L1 version 1 orders by id, so row 1 is Bob.
        assertEquals("Bob", run("autoSql.logicT9L1[1]", Map.of()).get(1).get("NAME"));
        // The header row gives the column names, and the value a'1 carries a single quote into the
        // import.
        byte[] file = xlsx(new String[][] {{"code", "amount"}, {"a'1", "4.5"}});
        // After the import, T9L2's statement returns the imported rows keyed by the header names,
        // with the quote in a'1 intact.
        mvc.perform(multipart("/product/rdp/logicInfoManage/impData").file(new MockMultipartFile("dataFile", "d.xlsx", null, file))
                .param("prod_code", "T9L2").param("prod_version", "1").session(session));
        assertEquals("a'1", run("autoSql.logicT9L2[1]", Map.of()).get(0).get("CODE"));
        // The same import in the older .xls format; its single row b is then the first row
        // returned.
        file = book(new HSSFWorkbook(), new String[][] {{"code", "amount"}, {"b", "2"}});
        mvc.perform(multipart("/product/rdp/logicInfoManage/impData").file(new MockMultipartFile("dataFile", "d.xls", null, file))
                .param("prod_code", "T9L2").param("prod_version", "1").session(session));
        assertEquals("b", run("autoSql.logicT9L2[1]", Map.of()).get(0).get("CODE"));
    }

    @Test
    void functionDefinition() throws Exception {
        functionWithTwoLogics();
        // The function's detail carries the name and version of its default logic T9G.
        json("/product/rdp/functionInfoManage/getDetail", "{\"prod_code\":\"T9F\",\"prod_version\":1}")
                .andExpect(jsonPath("$.lname").value("n T9G")).andExpect(jsonPath("$.dftversion").value(1)).andExpect(jsonPath("$.prod_name").value("page"));
        json("/product/rdp/functionInfoManage/getparamList", "{\"prod_code\":\"T9F\",\"prod_version\":1}")
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].pname").value("Dept"));
        json("/product/rdp/functionInfoManage/fetchFunctionInfo", "{\"prod_code\":\"T9F\",\"state\":\"modifying\"}").andExpect(jsonPath("$.tcode").value("query"));
        // Saving the function records a relation from it to its default logic group.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM SYS_PROD_RELATION WHERE PROD_CODE = 'T9F' AND SUB_PROD_CODE = 'T9G'", Integer.class));
    }

    @Test
    void templateDesign() throws Exception {
        functionWithTwoLogics();
        // genAreaDomain builds a table area from the columns of result set RstSetT9L1. results[1]
        // is name because the logic selects id, name; the returned JSON is embedded as-is in the
        // template saved next.
        String area = json("/rdp/setting/genAreaDomain", "{\"id\":\"t0\",\"type\":\"table\",\"resultkey\":\"RstSetT9L1\"}")
                .andExpect(jsonPath("$.results[1].id").value("name")).andReturn().getResponse().getContentAsString();
        json("/rdp/setting/mpss", JsonUtil.toJSONString(Map.of("prod_code", "T9F", "prod_version", "1", "dftlid", "T9G", "useTime", "5",
                "analType", "query", "template", "{\"tableReareas\":[" + area + "]}")));
        // mps reads back the template saved by mpss, keeping the result key and the column order.
        json("/rdp/setting/mps", "{\"prodCode\":\"T9F\",\"version\":\"1\",\"template\":\"query\"}")
                .andExpect(jsonPath("$.tableReareas[0].resultkey").value("RstSetT9L1")).andExpect(jsonPath("$.tableReareas[0].results[0].id").value("id"));
        // The dictionary endpoints list the function's parameters, every logic by code and name,
        // and the function's result sets in the group's order.
        json("/rdp/setting/dictParams", "{\"prod_code\":\"T9F\",\"prod_version\":1}").andExpect(jsonPath("$[0].value").value("dept"));
        json("/rdp/setting/dictLogResult", "{}").andExpect(content().string(containsString("{\"value\":\"T9L1\",\"label\":\"n T9L1\"}")));
        json("/rdp/setting/dictResultSetList", "{\"prod_code\":\"T9F\",\"prod_version\":1}")
                .andExpect(jsonPath("$[0].value").value("RstSetT9L1")).andExpect(jsonPath("$[1].label").value("n T9L2"));
        json("/rdp/setting/v2tov3", "{}").andExpect(jsonPath("$").isArray());
    }

    @Test
    void newEngineDesign() throws Exception {
        functionWithTwoLogics();
        // A new-engine template is a tree of childs identified by pk and is saved as a JSON
        // string.
        json("/newrdp/setting/mpss", JsonUtil.toJSONString(Map.of("prod_code", "T9F", "prod_version", "1", "dftlid", "T9G",
                "template", "{\"pk\":\"T9F\",\"childs\":[{\"type\":\"Table\",\"pk\":\"tb1\",\"label\":\"Staff\"}]}")));
        json("/newrdp/setting/mps", "{\"prodCode\":\"T9F\",\"version\":\"1\"}").andExpect(jsonPath("$.childs[0].pk").value("tb1"));
        json("/newrdp/setting/logicDict", "{}").andExpect(content().string(containsString("\"value\":\"T9L2\",\"label\":\"n T9L2\"")));
    }

    @Test
    void fastDemoFromTableSqlAndExcel() throws Exception {
        // create_type 1 builds from a table. It generates a list logic and a detail logic, named
        // from the page code with "Detail" in place of "List" and a suffix log_0; the list
        // statement returns both staff rows.
        mvc.perform(multipart("/product/rdp/fastDemoManage/savedemo").param("prod_code", "T9staffList").param("prod_name", "员工列表")
                .param("tcode", "query").param("create_type", "1").param("table_name", "T9_STAFF").session(session));
        assertEquals(2, run("autoSql.logicT9staffListlog_0[1]", Map.of()).size());
        // The detail statement takes id, so id 2 returns Bob's row.
        assertEquals("Bob", run("autoSql.logicT9staffDetaillog_0[1]", Map.of("id", "2")).get(0).get("NAME"));
        json("/rdp/setting/mps", "{\"prodCode\":\"T9staffList\",\"version\":\"1\",\"template\":\"query\"}")
                .andExpect(jsonPath("$.tableReareas[0].resultkey").value("RstSetT9staffListlog_0"));
        // create_type 3 builds from a SQL text. The generated statement filters by id when it is
        // given, so id 1 returns one of the two rows.
        mvc.perform(multipart("/product/rdp/fastDemoManage/savedemo").param("prod_code", "T9sql").param("prod_name", "s")
                .param("tcode", "maintain").param("create_type", "3").param("table_name", "select id, salary from T9_STAFF").session(session));
        assertEquals(1, run("autoSql.logicT9sqllog_0[1]", Map.of("id", "1")).size());
        // For create_type 2 the spreadsheet's first row gives column ids, the second their labels
        // and the third data, so dataItems[1] is labelled Amount.
        byte[] file = xlsx(new String[][] {{"code", "amount"}, {"Code", "Amount"}, {"x", "1"}});
        mvc.perform(multipart("/product/rdp/fastDemoManage/savedemo").file(new MockMultipartFile("excel_file", "d.xlsx", null, file))
                .param("prod_code", "T9xls").param("prod_name", "x").param("tcode", "maintain").param("create_type", "2").session(session));
        json("/rdp/setting/mps", "{\"prodCode\":\"T9xls\",\"version\":\"1\",\"template\":\"maintain\"}")
                .andExpect(jsonPath("$.detailTableAreas[0].dataItems[1].label").value("Amount"));
    }

    @Test
    void fastTemplateWizardAndTemplateRegistry() throws Exception {
        // The wizard saves a query-list page together with its logic, one query condition name and
        // one result column id.
        json(FAST + "save", "{\"fun\":{\"prod_code\":\"T9FT\",\"prod_name\":\"fast\",\"operAtt\":\"create\",\"pagingradio\":\"on\",\"reladressradio\":\"oper\","
                + "\"temptype\":\"querylist\"},\"logic\":{\"lbody\":\"select id, name from T9_STAFF where 1=1\"},\"queryCond\":[{\"id\":\"name\",\"label\":\"Name\","
                + "\"type\":\"text\"}],\"resuleSet\":[{\"id\":\"id\",\"label\":\"ID\",\"datatype\":\"text\"}],\"operSet\":[],\"hidenSet\":[]}")
                .andExpect(jsonPath("$.success").value(true));
        // The generated statement takes no parameters and returns both staff rows.
        assertEquals(2, run("autoSql.logicT9FT[1]", Map.of()).size());
        mvc.perform(post(FAST + "initQueryList").param("prod_code", "T9FT").param("temptype", "querylist").session(session))
                .andExpect(view().name("product/rdp/template/settings/fastTemp/queryListTemplate"))
                .andExpect(content().string(containsString("select id, name from T9_STAFF")));
        mvc.perform(post(FAST + "selectQueryListTemplate").param("prod_code", "T9FT").session(session)).andExpect(jsonPath("$[0].id").value("name"));
        // A detail page over T9_STAFF with id marked as key generates a select statement that
        // takes id.
        json(FAST + "saveAddInfo", "{\"fun\":{\"prod_code\":\"T9FD\",\"prod_name\":\"detail\",\"operAtt\":\"create\",\"tabname\":\"T9_STAFF\"},"
                + "\"detailSetlist\":[{\"id\":\"id\",\"label\":\"ID\",\"type\":\"text\",\"iskey\":\"y\"},{\"id\":\"name\",\"label\":\"Name\",\"type\":\"text\"}]}");
        assertEquals("Ann", run("autoSql.logicselectT9FD[1]", Map.of("id", "1")).get(0).get("NAME"));
        mvc.perform(post(FAST + "delete").param("prod_code", "T9FT").session(session));
        // After delete, the page list of T9FT is empty.
        mvc.perform(post(FAST + "selectQueryListqueryPage").param("prod_code", "T9FT").session(session)).andExpect(content().string("[]"));

        String tm = "/product/rdp/templatemanage/";
        // The first save creates the template with a three-byte picture; getDetail returns those
        // bytes 1, 2, 3 Base64-encoded as AQID.
        mvc.perform(multipart(tm + "save").file(new MockMultipartFile("showpic", "p.png", "image/png", new byte[] {1, 2, 3}))
                .param("tcode", "T9q").param("tname", "query").param("sundataEditType", "create").session(session));
        // Saving again without the create flag updates the name, which getDataList then shows.
        mvc.perform(post(tm + "save").param("tcode", "T9q").param("tname", "query list").session(session));
        mvc.perform(post(tm + "getDataList").param("tcode", "T9").session(session)).andExpect(jsonPath("$.rows[0].tname").value("query list"));
        mvc.perform(post(tm + "isNotExist").param("tcode", "T9q").session(session)).andExpect(content().string("false"));
        mvc.perform(post(tm + "getDetail").param("tcode", "T9q").session(session)).andExpect(jsonPath("$[0].creator").value("admin"))
                .andExpect(jsonPath("$[0].showpic").value("AQID"));
        json(tm + "delete", "[{\"tcode\":\"T9q\"}]").andExpect(jsonPath("$.success").value(true));
        mvc.perform(post(tm + "init").session(session)).andExpect(view().name("product/rdp/templatemanage/rdpTemplateQuery"));
    }

    @Test
    void productHooksExportAndImportBack() throws Exception {
        functionWithTwoLogics();
        // The two logics are released first, then the group, then the function, and each release
        // must answer with success.
        for (String[] p : new String[][] {{"log", "T9L1"}, {"log", "T9L2"}, {"logs", "T9G"}, {"rdp", "T9F"}}) {
            json("/product/prodBase/release", "{\"prod_type\":\"" + p[0] + "\",\"prod_code\":\"" + p[1] + "\"}").andExpect(content().string(containsString("发布成功")));
        }
        // Copying the group copies both member relations under the new code T9G2.
        json("/product/prodBase/copy", "{\"prod_type\":\"logs\",\"prod_code\":\"T9G\",\"prod_version\":1,\"copycode\":\"T9G2\"}");
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(1) FROM RDP_LOGICSRELATION WHERE LSID = 'T9G2'", Integer.class));
        // The function, the group and one logic are exported together into one file.
        byte[] cfg = mvc.perform(post("/product/prodBase/exporttrue").session(session).param("exportJson",
                "[{\"prod_type\":\"rdp\",\"prod_code\":\"T9F\",\"prod_version\":1},{\"prod_type\":\"logs\",\"prod_code\":\"T9G\",\"prod_version\":1},"
                + "{\"prod_type\":\"log\",\"prod_code\":\"T9L1\",\"prod_version\":1}]")).andReturn().getResponse().getContentAsByteArray();
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new ByteArrayResource(cfg) {
            @Override
            public String getFilename() {
                return "c.cfg";
            }
        });
        form.add("importType", "sysoverwrite");
        // After the import, the function and the group each have a version 2, the group's version
        // 2 lists both members, and T9L1 version 2 has a registered statement that reads both
        // rows.
        assertTrue(rest.postForObject("/product/prodBase/saveimport", form, String.class).contains("\"result\":\"True\""));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(1) FROM RDP_FUNCTIONINFO WHERE FCODE = 'T9F'", Integer.class));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(1) FROM RDP_LOGICSRELATION WHERE LSID = 'T9G' AND LSVERNO = 2", Integer.class));
        assertEquals(2, run("autoSql.logicT9L1[2]", Map.of()).size());
        // Cancelling the function's update removes its version 2 info row, leaving one.
        json("/product/prodBase/cancelupdate", "{\"prod_type\":\"rdp\",\"prod_code\":\"T9F\"}");
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM RDP_FUNCTIONINFO WHERE FCODE = 'T9F'", Integer.class));
    }

    @Test
    void startupRegistersEveryStoredLogicAndSkipsBadOnes() throws Exception {
        // Two logics are written straight into the tables without the controller, the second with
        // an unparsable body.
        for (String[] l : new String[][] {{"T9S1", "<select>select 1 as one</select>"}, {"T9S2", "<select>select <bad/></select>"}}) {
            jdbc.update("INSERT INTO SYS_PROD_DEFINE (PROD_TYPE, PROD_CODE, PROD_VERSION, PROD_STATE) VALUES ('log', ?, 1, 'modifying')", l[0]);
            jdbc.update("INSERT INTO RDP_LOGICINFO (LID, LVERNO, LTYPE, LBODY) VALUES (?, 1, '0', ?)", l[0], l[1]);
        }
        // Registers every stored logic. The valid one also gets a queryPage statement, while the
        // broken one is left out without stopping registration of the rest.
        sqlMaps.dnyAnaAllLogicSqlMap();
        assertTrue(sqlSessionFactory.getConfiguration().hasStatement("autoSql.logicT9S1[1]queryPage"));
        assertTrue(!sqlSessionFactory.getConfiguration().hasStatement("autoSql.logicT9S2[1]"));
    }

    @Test
    void anEmptyBodyFailsWithTheLogicsMessage() throws Exception {
        logic("T9E", "log", "<select></select>", "null");
        // An empty select body fails only when run, with a message naming the logic code T9E.
        Exception e = assertThrows(Exception.class, () -> sqlMaps.selSqlmapForMapList(Map.of(), "autoSql.logicT9E[1]"));
        assertEquals("解析查询SqlMap列表失败,逻辑编号为:T9E", e.getMessage());
    }

    @Test
    void mysqlCatalogueColumns() throws Exception {
        // The table name is given in lower case. Column id comes back marked as key, and the third
        // column, SALARY DECIMAL(12,2), is typed money.
        mvc.perform(post(FAST + "getTableCol").param("type", "table").param("datasource", "t9_staff").session(session))
                .andExpect(jsonPath("$.result.result[0].id").value("id")).andExpect(jsonPath("$.result.result[0].iskey").value("y"))
                .andExpect(jsonPath("$.result.result[2].datatype").value("money"));
        // A SQL text yields its selected columns as results and each #{} placeholder, here id, as
        // a query field.
        mvc.perform(post(FAST + "queryDataSource").param("type", "sql").param("datasource", "select name from T9_STAFF where id = #{id}").session(session))
                .andExpect(jsonPath("$.result[0].id").value("name")).andExpect(jsonPath("$.query[0].id").value("id"));
    }

    @Test
    void templateXmlToObjectsAndBack() {
        QueryListTemplateDomain template = new QueryListTemplateDomain();
        TableReareaDomain table = new TableReareaDomain();
        table.setId("t0");
        ResultDomain result = new ResultDomain();
        result.setId("name");
        table.getResults().add(result);
        // setOTHER stores an extra named attribute on the area, which must survive the round trip.
        table.setOTHER("note", "x");
        template.getTableReareas().add(table);
        String xml = template.getXmlStr();
        // The map handed to xml2Obj fills fields absent from the XML, so PROD_VERSION "3" becomes
        // version 3 on the area.
        QueryListTemplateDomain back = (QueryListTemplateDomain) new XmlBuilder().xml2Obj(xml,
                Map.of("PROD_CODE", "T9F", "PROD_VERSION", "3", "STATE", "latest"));
        assertEquals("name", back.getTableReareas().get(0).getResults().get(0).getId());
        assertEquals("x", back.getTableReareas().get(0).getOTHER("note"));
        assertEquals(3, back.getTableReareas().get(0).getProd_version());
        // Rebuilding the XML from the parsed objects gives exactly the original string.
        assertEquals(xml, back.getXmlStr());
    }
}
