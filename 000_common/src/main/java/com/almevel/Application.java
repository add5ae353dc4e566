package com.almevel;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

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
}
