/*
 * Drives the product-base and product-development controllers over MockMvc against definition rows
 * written straight into the product tables under the type testtype. Each test then checks the HTTP
 * answer, the rows left in the database and the hook calls recorded in calls. Before each test,
 * all testtype rows are deleted, product audit is switched off and calls is emptied, so no test
 * depends on another. Small helpers build a product key, seed a definition row, post JSON and
 * expect 200, post JSON and expect an exception, and upload an exported configuration as a real
 * multipart form.
 */
package com.almevel.product.prodBase;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.almevel.ProgramTest;

/**
 * Product definitions and versions through /product/prodBase and /product/prodDev, with a product
 * type of the test whose hooks record what they are handed.
 */
class ProductActionTest extends ProgramTest {

    @Autowired
    TestRestTemplate rest;

    @BeforeEach
    void clean() {
        // Only rows of the test type are deleted, so other product types in the shared database
        // are kept. Any table the tests write must be in this list, or rows left by one test
        // change totals and versions seen by the next.
        for (String table : new String[] {"SYS_PROD_DEFINE", "SYS_PROD_PARAM", "SYS_PROD_RELATION", "SYS_PROD_IMPORTMESS"}) {
            jdbc.update("DELETE FROM " + table + " WHERE PROD_TYPE = 'testtype'");
        }
        // releaseUnderAuditNeedsVerifying turns audit on; setting it back here lets every other
        // test release without submitting for verifying first.
        jdbc.update("UPDATE SYS_PARAM SET PARAMVALUE = '0' WHERE PARAMCODE = 'PRODUCTAUDIT'");
        // Emptying the recorded hook calls makes calls.get(0) in a test point at that test's own
        // first hook call.
        calls.clear();
    }

    void product(String code, int version, String state) {
        // Modifier, date, department and data scope are fixed, and the name is "name " plus the
        // code: P1 gives "name P1", which relations expects in the tree title "name P1(P1)".
        jdbc.update("INSERT INTO SYS_PROD_DEFINE (PROD_TYPE, PROD_CODE, PROD_VERSION, PROD_NAME, PROD_STATE, REC_MODIFYID,"
                + " REC_MODIFYDATE, PROD_DEPT, DATASCOPEACCOUNT) VALUES ('testtype', ?, ?, ?, ?, 'admin', '2026-01-01 00:00:00', '001', 'admin')",
                code, version, "name " + code, state);
    }

    ResultActions call(String url, String json) throws Exception {
        // Every request made through this helper must answer 200. Requests expected to fail go
        // through refused instead, because their failure comes out as an exception.
        return mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).content(json)).andExpect(status().isOk());
    }

    void refused(String url, String json, String message) {
        // The controller's failure is thrown out of mvc.perform instead of being turned into an
        // error status. The expected text is searched for in the cause's string form, and that
        // string is also the assertion message, so a mismatch shows the real cause.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post(url).session(session)
                .contentType(MediaType.APPLICATION_JSON).content(json)));
        assertTrue(String.valueOf(e.getCause()).contains(message), String.valueOf(e.getCause()));
    }

    /** multipart upload through the server itself, as a browser sends it */
    String upload(byte[] cfg, String importType) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no file name of its own, and a part without one is not sent as a
        // file upload, so the anonymous subclass supplies one.
        form.add("file", new ByteArrayResource(cfg) {
            @Override
            public String getFilename() {
                return "a.cfg";
            }
        });
        form.add("importType", importType);
        // Sent through the running server with TestRestTemplate so the file arrives as a genuine
        // multipart request; the raw response body is returned for string checks.
        return rest.postForObject("/product/prodBase/saveimport", form, String.class);
    }

    String key(String code, Integer version) {
        // A null version leaves the field out, so the endpoint acts on the product code as a
        // whole: key("P1", null) gives {"prod_type":"testtype","prod_code":"P1"}, and key("P1", 1)
        // adds ,"prod_version":1.
        return "{\"prod_type\":\"testtype\",\"prod_code\":\"" + code + "\"" + (version == null ? "" : ",\"prod_version\":" + version) + "}";
    }

    @Test
    void listAndLookups() throws Exception {
        product("P1", 1, "latest");
        product("P1", 2, "modifying");
        product("P2", 1, "history");
        // Three rows over two codes give a total of 1. The only row listed is P1 version 2, so P2,
        // which has only a history row, and P1's latest version 1 are not counted.
        call("/product/prodBase/getDataList", "{\"prod_type\":\"testtype\",\"page\":1,\"rows\":10}")
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].prod_version").value(2));
        // queryVersion answers with the bare version number held in the given state, here 1 for
        // latest and 2 for modifying.
        call("/product/prodBase/queryVersion?type=testtype&code=P1&state=latest", "").andExpect(content().string("1"));
        call("/product/prodBase/queryVersion?type=testtype&code=P1&state=modifying", "").andExpect(content().string("2"));
        call("/product/prodBase/queryProdIsExist?code=P2&type=testtype", "").andExpect(content().string("1"));
        call("/product/prodBase/getDetail", key("P1", 1)).andExpect(jsonPath("$.prod_state").value("latest"));
        call("/product/prodBase/init?prod_type=ruleflow", "").andExpect(jsonPath("$.fieldNameConfig.prod_code").value("规则代码"));
    }

    @Test
    void versionLifeCycle() throws Exception {
        product("P1", 1, "latest");
        // With only a latest version present, the first updateprod answers modify and copies
        // version 1 into a new version 2 through the hook, recorded as "copy P1 1 P1 2". The
        // second call answers update because a modifying version now exists.
        call("/product/prodBase/updateprod", key("P1", null)).andExpect(content().string("modify"));
        assertEquals("copy P1 1 P1 2", calls.get(0));
        call("/product/prodBase/updateprod", key("P1", null)).andExpect(content().string("update"));
        // The product is submitted for verifying, isUpdate then answers with an audit message, and
        // it is put back to modifying before release.
        call("/product/prodBase/updateprodoveryfying", key("P1", null));
        call("/product/prodBase/isUpdate", key("P1", null)).andExpect(content().string(containsString("审核")));
        call("/product/prodBase/updateprodtomodifying", key("P1", null));
        call("/product/prodBase/release", "{\"prod_type\":\"testtype\",\"prod_code\":\"P1\",\"changedesc\":\"c\"}")
                .andExpect(content().string(containsString("发布成功")));
        // Release turns the old latest version 1 into history and makes version 2 latest; ordering
        // by version fixes the list order.
        assertEquals(List.of("history", "latest"), jdbc.queryForList(
                "SELECT PROD_STATE FROM SYS_PROD_DEFINE WHERE PROD_TYPE='testtype' ORDER BY PROD_VERSION", String.class));
        // Both the release hook and the cache refresh are handed the released version 2.
        assertTrue(calls.contains("release P1 2") && calls.contains("refresh P1 2"), calls.toString());
        // A new modifying version 3 is opened and then cancelled; cancelling hands version 3 to
        // the delete hook.
        call("/product/prodBase/updateprod", key("P1", null));
        call("/product/prodBase/cancelupdate", key("P1", null));
        assertTrue(calls.contains("delete P1 3"), calls.toString());
        // Recovering from version 1 creates a modifying version numbered 3 again, so the number
        // freed by the cancel is given out once more.
        call("/product/prodBase/recover", key("P1", 1));
        call("/product/prodBase/queryVersion?type=testtype&code=P1&state=modifying", "").andExpect(content().string("3"));
    }

    @Test
    void releaseUnderAuditNeedsVerifying() throws Exception {
        // With audit on, a product still in modifying state is refused at release until it has
        // been submitted for verifying.
        jdbc.update("UPDATE SYS_PARAM SET PARAMVALUE = '1' WHERE PARAMCODE = 'PRODUCTAUDIT'");
        product("P1", 1, "modifying");
        refused("/product/prodBase/release", key("P1", null), "配置未提交审核");
        call("/product/prodBase/updateprodoveryfying", key("P1", null));
        call("/product/prodBase/release", key("P1", null)).andExpect(content().string(containsString("发布成功")));
    }

    @Test
    void refreshCache() throws Exception {
        // This request carries no session. The refresh is only seen in calls some time after the
        // response, so the loop polls up to 50 times 100 ms, 5 seconds, before checking.
        mvc.perform(post("/product/prodBase/refacecache").param("serviceName", "individualprodservicetesttype")
                .param("code", "P1").param("version", "3")).andExpect(jsonPath("$.success").value(true));
        for (int i = 0; i < 50 && calls.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("refresh P1 3"), calls);
        // only product services are refreshed
        assertThrows(Exception.class, () -> mvc.perform(post("/product/prodBase/refacecache").param("serviceName", "productService")
                .param("code", "P1").param("version", "3")));
    }

    @Test
    void copyDeleteAndHistory() throws Exception {
        product("P1", 1, "latest");
        // One parameter row is seeded so the copy can be checked to carry parameters over to the
        // new code.
        jdbc.update("INSERT INTO SYS_PROD_PARAM (PROD_TYPE, PROD_CODE, PROD_VERSION, PARAMCODE) VALUES ('testtype', 'P1', 1, 'a')");
        // A copy to a new code starts that code at version 1, recorded as "copy P1 1 P9 1".
        call("/product/prodBase/copy", "{\"prod_type\":\"testtype\",\"prod_code\":\"P1\",\"prod_version\":1,\"copycode\":\"P9\"}");
        assertEquals("copy P1 1 P9 1", calls.get(0));
        call("/product/prodBase/selectProdparamVoid?type=testtype&code=P9&version=1", "").andExpect(jsonPath("$.rows[0].paramcode").value("a"));
        // delete leaves P9 listed in history; deleteprod then removes it completely, giving a
        // total of 0 and a delete hook call for version 1.
        call("/product/prodBase/delete", key("P9", null));
        call("/product/prodBase/history", "{\"prod_type\":\"testtype\",\"prod_code\":\"P9\"}")
                .andExpect(jsonPath("$.rows[0].prod_state").value("history"));
        call("/product/prodBase/deleteprod", key("P9", null)).andExpect(jsonPath("$.total").value(0));
        assertTrue(calls.contains("delete P9 1"), calls.toString());
    }

    @Test
    void relations() throws Exception {
        product("P1", 1, "latest");
        product("P2", 1, "latest");
        product("P2", 2, "modifying");
        // Both versions of P2 reference P1, which makes P1 referenced by the latest and by the
        // modifying version.
        jdbc.update("INSERT INTO SYS_PROD_RELATION (PROD_TYPE, PROD_CODE, PROD_VERSION, SUB_PROD_TYPE, SUB_PROD_CODE, SUB_PROD_VERSION)"
                + " VALUES ('testtype', 'P2', 1, 'testtype', 'P1', 0), ('testtype', 'P2', 2, 'testtype', 'P1', 0)");
        // Tree ids are type, code and state joined by underscores. The quote tree of P2 lists P1,
        // titled as name followed by code in brackets.
        call("/product/prodBase/doGetQuoteTree?id=testtype_P2_modifying", "").andExpect(jsonPath("$[0].value").value("testtype_P1_modifying"))
                .andExpect(jsonPath("$[0].title").value("name P1(P1)"));
        // The reverse tree from P1 finds P2, the product that references it.
        call("/product/prodBase/doGetReferencedTree?id=testtype_P1_modifying", "").andExpect(jsonPath("$[0].value").value("testtype_P2_modifying"));
        call("/product/prodBase/queryProdRelation", key("P2", 1)).andExpect(jsonPath("$[0].sub_prod_code").value("P1"));
        call("/product/prodBase/isRelExist", key("P1", null)).andExpect(content().string("1"));
        call("/product/prodBase/queryCountRef", key("P1", 1)).andExpect(jsonPath("$.data").value(1));
        // The development controller returns the same count, but wrapped one level deeper, under
        // message.data.
        call("/product/prodDev/queryCountRef", key("P1", null)).andExpect(jsonPath("$.message.data").value(1));
        // A product that is still referenced cannot be deleted.
        refused("/product/prodBase/delete", key("P1", null), "正在被引用");
        product("P1", 2, "modifying");
        // Releasing a new version of P1 fills SUB_PROD_ISSUEDATE in both relation rows that point
        // at it.
        call("/product/prodBase/release", key("P1", null));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(SUB_PROD_ISSUEDATE) FROM SYS_PROD_RELATION WHERE PROD_TYPE = 'testtype'", Integer.class));
    }

    @Test
    void exportAndImport() throws Exception {
        product("P1", 1, "latest");
        jdbc.update("INSERT INTO SYS_PROD_PARAM (PROD_TYPE, PROD_CODE, PROD_VERSION, PARAMCODE, DATATYPE) VALUES ('testtype', 'P1', 1, 'a', '2')");
        // The export answers with the configuration file bytes of the listed products, which are
        // then fed back through upload.
        byte[] cfg = mvc.perform(post("/product/prodBase/exporttrue").session(session)
                .param("exportJson", "[" + key("P1", 1) + "]")).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        mvc.perform(post("/product/prodBase/exportQueryResult").param("exportJson", "{\"prod_type\":\"testtype\"}").session(session))
                .andExpect(content().string(containsString("P1")));
        // sysoverwrite imports over the existing P1 as a new version 2, and the answer reports old
        // version 1 and new version 2.
        assertTrue(upload(cfg, "sysoverwrite").contains("\"newversion\":2,\"oldversion\":1,\"result\":\"True\""));
        // The first recorded hook call is the import of version 2 with the data element that
        // travelled in the file, including a ]]> sequence in its text.
        assertEquals("import P1 2 <data code=\"P1\">x]]>y</data>", calls.get(0));
        // The parameter's DATATYPE is carried into the imported version 2.
        assertEquals("2", jdbc.queryForObject("SELECT DATATYPE FROM SYS_PROD_PARAM WHERE PROD_TYPE = 'testtype' AND PROD_VERSION = 2", String.class));
        // The same file imported again under userreserve is answered with result False.
        assertTrue(upload(cfg, "userreserve").contains("\"result\":\"False\""));
        // Both import attempts are logged, the failed one included, so the import list totals 2.
        call("/product/prodBase/queryimport", "{\"prod_type\":\"testtype\",\"page\":1,\"rows\":10}").andExpect(jsonPath("$.total").value(2));
    }

    @Test
    void developmentCopy() throws Exception {
        product("P1", 1, "latest");
        // The development init renders the shared define page with the ruleflow field labels.
        mvc.perform(post("/product/prodDev/init").param("prod_type", "ruleflow").session(session))
                .andExpect(view().name("product/prodBase/devproductdefine")).andExpect(content().string(containsString("规则代码")));
        mvc.perform(post("/product/prodDev/getDataList").param("prod_type", "testtype").session(session))
                .andExpect(jsonPath("$.rows[0].prod_code").value("P1"));
        // Opening the frame on a product that has only a latest version copies it into version 2,
        // as updateprod does.
        mvc.perform(post("/product/prodDev/toFrame").param("prod_type", "testtype").param("prod_code", "P1").session(session))
                .andExpect(view().name("product/prodBase/update"));
        assertEquals("copy P1 1 P1 2", calls.get(0));
        mvc.perform(post("/product/prodDev/inithistory").param("prod_type", "testtype").param("prod_code", "P1").session(session))
                .andExpect(content().string(containsString("P1")));
        call("/product/prodDev/querymodifyingProdIsExist", key("P1", 1)).andExpect(jsonPath("$.success").value(false));
    }
}
