package com.almevel;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.cache.interceptor.CacheResolver;
import org.springframework.cache.interceptor.SimpleCacheResolver;
import org.springframework.context.annotation.Bean;

/**
 * Starts the program: the designer and page runtime (001), the communication engine (002), the
 * product definitions (003) and the rule-flow engine (004).
 */
@SpringBootApplication
@EnableCaching
@MapperScan(basePackages = "com.almevel.**.mapper", sqlSessionTemplateRef = "sqlSessionTemplate")
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * The rule-flow engine's cache "rfEng" keeps its values serialized and hands each reader its own
     * copy, as the engine writes into the definitions it reads.
     */
    @Bean
    public CacheResolver rfEngCacheResolver() {
        ConcurrentMapCacheManager cacheManager = new ConcurrentMapCacheManager();
        cacheManager.setStoreByValue(true);
        cacheManager.setBeanClassLoader(Application.class.getClassLoader());
        return new SimpleCacheResolver(cacheManager);
    }
}
