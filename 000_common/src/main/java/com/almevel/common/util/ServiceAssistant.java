package com.almevel.common.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;

/**
 * Static access to the Spring beans and settings, for code that is not a bean itself.
 */
@Component
public class ServiceAssistant implements ApplicationContextAware, PriorityOrdered {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }

    /** the bean, or null where no program context runs (the rule-flow batch job on the Flink cluster) */
    @SuppressWarnings("unchecked")
    public static <T> T getServiceBean(String beanName) {
        return context == null ? null : (T) context.getBean(beanName);
    }

    public static <T> T getServiceBean(String beanName, Class<T> type) {
        return context.getBean(beanName, type);
    }

    public static String getProperty(String key) {
        return context == null ? null : context.getEnvironment().getProperty(key);
    }
}
