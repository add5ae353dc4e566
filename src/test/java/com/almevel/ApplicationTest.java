/*
 * Checks that the OpenAPI document at /v3/api-docs names each of the program's own controllers. It
 * fetches the document once, then looks up each controller bean's expected tag name in it.
 */
package com.almevel;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;

import io.swagger.v3.oas.annotations.tags.Tag;

/**
 * The program starts against MariaDB and its API documentation lists every controller of the build.
 */
class ApplicationTest extends ProgramTest {

    @Autowired
    private ApplicationContext context;

    @Test
    void apiDocsListEveryController() throws Exception {
        String docs = mvc.perform(get("/v3/api-docs")).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        for (Object controller : context.getBeansWithAnnotation(Controller.class).values()) {
            // A bean may be a proxy; the target class carries the real package name and the Tag
            // annotation.
            Class<?> type = org.springframework.aop.support.AopUtils.getTargetClass(controller);
            // Controllers from libraries outside com.almevel are not required to appear.
            if (!type.getName().startsWith("com.almevel")) {
                continue;
            }
            Tag tag = type.getAnnotation(Tag.class);
            // Without a Tag, a hyphen goes between each lower-case letter and the capital after
            // it, then all is lowercased: CommInfoController becomes comm-info-controller.
            String name = tag != null ? tag.name()
                    : type.getSimpleName().replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase();
            // Matching the name inside quotes requires it as a whole JSON string, not as part of a
            // longer one.
            assertTrue(docs.contains("\"" + name + "\""), "api-docs lacks " + name);
        }
    }
}
