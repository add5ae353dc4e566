package com.almevel.common.config;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * The program's own database (spring.datasource.*, mybatis.*), declared as the primary one: when
 * flink.server.ip is set, the rule-flow engine's FlinkDataSourceConfig adds a second DataSource and
 * SqlSessionFactory, on which Spring Boot's DataSource and MyBatis auto-configuration back off.
 * The beans are built as that auto-configuration builds them.
 */
@Configuration
public class DataSourceConfig {

    @Bean
    @Primary
    @ConfigurationProperties("spring.datasource.hikari")
    public DataSource dataSource(DataSourceProperties properties) {
        return properties.initializeDataSourceBuilder().build();
    }

    @Bean
    @Primary
    public SqlSessionFactory sqlSessionFactory(MybatisAutoConfiguration mybatis, DataSource dataSource) throws Exception {
        return mybatis.sqlSessionFactory(dataSource);
    }

    @Bean
    @Primary
    public SqlSessionTemplate sqlSessionTemplate(MybatisAutoConfiguration mybatis, SqlSessionFactory sqlSessionFactory) {
        return mybatis.sqlSessionTemplate(sqlSessionFactory);
    }
}
