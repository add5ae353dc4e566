package com.almevel.common.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import com.almevel.common.login.SignInStandIn;

/**
 * Puts the signed-in user in place before each handler.
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

    private final SignInStandIn signIn;

    public WebConfig(SignInStandIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(signIn).excludePathPatterns("/v3/api-docs/**", "/swagger-ui/**", "/error");
    }
}
