package com.almevel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import com.almevel.product.prodBase.service.IIndividualProdService;

/**
 * Base of the tests: one running program for all of them (the parts keep static references to its
 * beans), against MariaDB, with a product type "testtype" whose hooks record what they are handed.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@Import(ProgramTest.Hooks.class)
public abstract class ProgramTest {

    protected static final List<String> calls = new ArrayList<>();

    @TestConfiguration
    static class Hooks {
        @Bean("individualprodservicetesttype")
        IIndividualProdService testType() {
            return new IIndividualProdService() {
                public void releaseproduct(String code, int version) { calls.add("release " + code + " " + version); }
                public void deleteproduct(String code, int version) { calls.add("delete " + code + " " + version); }
                public void copyproduct(String code, int from, String to, int toVersion) { calls.add("copy " + code + " " + from + " " + to + " " + toVersion); }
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
    protected final MockHttpSession session = new MockHttpSession();
}
