/*
 * Base of the integration tests. It boots the program on a random port with MockMvc and registers
 * a product service for type "testtype" that logs each hook call into a static list. It also
 * offers helpers: one posts JSON through a shared session, the other defines a small rule flow
 * through the designer endpoints. Each test instance keeps its own session, but the calls list is
 * shared by every subclass for the whole run, so a test that reads it sees entries left by others.
 */
package com.almevel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.almevel.common.util.JsonUtil;
import com.almevel.product.rfEngine.rfManage.service.RfAnalyticService;

import com.almevel.product.prodBase.service.IIndividualProdService;

/**
 * Base of the tests: one running program for all of them (the parts keep static references to its
 * beans), against MariaDB, with a product type "testtype" whose hooks record what they are handed.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@Import(ProgramTest.Hooks.class)
public abstract class ProgramTest {

    /**
     * Static and never cleared here, so entries pile up across tests and classes; each one is a
     * space-joined string such as "release code 1".
     */
    protected static final List<String> calls = new ArrayList<>();

    @TestConfiguration
    static class Hooks {
        /**
         * The bean name is "individualprodservice" followed by the type, the same form
         * CommEngTest.refresh passes as serviceName for a type.
         */
        @Bean("individualprodservicetesttype")
        IIndividualProdService testType() {
            return new IIndividualProdService() {
                public void releaseproduct(String code, int version) { calls.add("release " + code + " " + version); }
                public void deleteproduct(String code, int version) { calls.add("delete " + code + " " + version); }
                public void copyproduct(String code, int from, String to, int toVersion) { calls.add("copy " + code + " " + from + " " + to + " " + toVersion); }
                // Export logs nothing; it returns fixed XML that quotes the code and whose text
                // contains the CDATA end sequence "]]>".
                public String exportproduct(String code, int version) { return "<data code=\"" + code + "\">x]]>y</data>"; }
                public void importproduct(String code, int version, String content) { calls.add("import " + code + " " + version + " " + content); }
                public void refreshCache(String code, int version) { calls.add("refresh " + code + " " + version); }
            };
        }
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected RfAnalyticService rfAnalyticService;
    /**
     * A field, so each test instance has its own session; sending it on every call keeps whatever
     * the server stores in it across that instance's requests.
     */
    protected final MockHttpSession session = new MockHttpSession();

    /** posts the body (a JSON text, or an object written as JSON) and expects 200 */
    protected ResultActions call(String url, Object body) throws Exception {
        // A String is sent as it is, so "" posts an empty body; any other object is written as
        // JSON by JsonUtil.
        String json = body instanceof String ? (String) body : JsonUtil.toJSONString(body);
        // Any status other than 200 fails the calling test at once.
        return mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).content(json)).andExpect(status().isOk());
    }

    protected static String graph() throws Exception {
        // flow-connect.xml is read again from the test classpath, as UTF-8, on each call.
        return new String(new ClassPathResource("flow-connect.xml").getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Defines, through the designer's endpoints, version 1 of a flow that joins 'hello ' and its
     * String input x into its output y, storing its runs.
     */
    protected void defineFlow(String code) throws Exception {
        // Earlier rows for the code are removed first, so the create-mode save below does not meet
        // an existing definition. Product tables are keyed by type and code, rule tables by
        // SYSTEMCODE.
        for (String table : new String[] {"SYS_PROD_DEFINE", "SYS_PROD_PARAM"}) {
            jdbc.update("DELETE FROM " + table + " WHERE PROD_TYPE = 'ruleflow' AND PROD_CODE = ?", code);
        }
        for (String table : new String[] {"rf_systemdefine", "rf_rulenoderela", "RF_JOBRUNINFO"}) {
            jdbc.update("DELETE FROM " + table + " WHERE SYSTEMCODE = ?", code);
        }
        // Runs after the rows are cleared and before the new definition is saved.
        rfAnalyticService.defuleRemoveAutoflowcachebysystemcode(code);
        // x is an input (paramtype 0) and y an output (paramtype 1), both of datatype 1. The third
        // entry has a blank paramcode, and the save must still answer 200.
        call("/product/rfEngine/rfDefine/save", "{\"rfSystemDefine\":{\"systemcode\":\"" + code + "\",\"systemname\":\"测试\",\"version\":1,"
                + "\"sundataEditType\":\"create\",\"isstorage\":\"1\"},\"rfParameters\":[{\"paramcode\":\"x\",\"paramname\":\"X\",\"paramtype\":\"0\","
                + "\"datatype\":\"1\"},{\"paramcode\":\"y\",\"paramtype\":\"1\",\"datatype\":\"1\"},{\"paramcode\":\"\",\"paramtype\":\"0\"}]}");
        // The graph is saved for version 1 only after the definition it belongs to exists.
        call("/product/rfEngine/rfDefine/saveGraph", Map.of("prod_code", code, "prod_version", 1, "xml", graph()));
    }
}
