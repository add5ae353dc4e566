/*
 * Registers the signIn interceptor for all paths except the API documentation and error pages.
 * After all singletons exist, it also adds each com.almevel @Controller bean's class to
 * springdoc's REST controllers so those classes are documented too.
 */
package com.almevel.common.config;

import org.springdoc.core.utils.SpringDocUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import com.almevel.common.login.SignInStandIn;

/**
 * Puts the signed-in user in place before each handler, and has the API documentation list the
 * page controllers (plain @Controller) as well.
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

    private final SignInStandIn signIn;

    public WebConfig(SignInStandIn signIn) {
        this.signIn = signIn;
    }

    @Bean
    SmartInitializingSingleton documentPageControllers(ApplicationContext context) {
        // This runs once every singleton is created, so every controller bean is found;
        // getBeansWithAnnotation also finds @RestController beans, since that annotation carries
        // @Controller. getTargetClass unwraps AOP proxies so springdoc sees the controller's own
        // class.
        return () -> context.getBeansWithAnnotation(Controller.class).values().stream().map(AopUtils::getTargetClass)
                .filter(type -> type.getName().startsWith("com.almevel"))
                .forEach(type -> SpringDocUtils.getConfig().addRestControllers(type));
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The documentation and /error paths skip the interceptor, so they are reached without it
        // running first.
        registry.addInterceptor(signIn).excludePathPatterns("/v3/api-docs/**", "/swagger-ui/**", "/error");
    }
}
