/*
 * Builds a second MyBatis stack, separate from the main one, made of a data source bound from
 * flink.datasource.* properties, a session factory that loads one mapper XML, and a session
 * template. Mapper interfaces in the flinkMapper package are wired to that template through
 * @MapperScan, using the bean name flinkSqlSessionTemplate.
 */
package com.almevel.product.rfEngine.config;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * The SpEL condition negates isEmpty on the resolved flink.server.ip value, so none of these beans
 * or mapper proxies exist when that value is empty. RfJobRunTestAction reads the same property to
 * reject flinkTest runs.
 */
@Configuration
// 在配置文件中 ${flink.server.ip}不为空才启用此配置
@ConditionalOnExpression("!'${flink.server.ip}'.isEmpty()")
@MapperScan(basePackages = "com.almevel.product.rfEngine.rfAnalyse.flinkMapper", sqlSessionTemplateRef = "flinkSqlSessionTemplate")
public class FlinkDataSourceConfig {

    /**
     * 加载数据源
     * 加载配置文件中 flink.datasource开头的数据源配置
     */
    @Bean
    @ConfigurationProperties(prefix = "flink.datasource")
    public DataSource flinkDatasource() {
        // The builder returns an unconfigured data source, and Spring Boot then binds the
        // flink.datasource.* properties onto the returned bean through @ConfigurationProperties.
        return DataSourceBuilder.create().build();
    }

    /**
     * 加载数据源工厂
     * 传入数据源，确定数据源指向的数据库
     * 读取指定目录下（RuleSourceMapper.xml）,读取具体的执行sql语句
     */
    @Bean
    public SqlSessionFactory flinkSqlSessionFactory(@Qualifier("flinkDatasource") DataSource dataSource)
            throws Exception {
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        // Only RuleSourceMapper.xml is loaded, so any other XML placed in that package has no
        // effect here. The classpath*: prefix searches every classpath root for it.
        bean.setMapperLocations(new PathMatchingResourcePatternResolver()
                .getResources("classpath*:com/almevel/product/rfEngine/rfAnalyse/flinkMapper/RuleSourceMapper.xml"));
        // getObject builds the factory on first call if it has not been built yet.
        return bean.getObject();
    }

    /**
     * 加载执行引擎
     * 传入数据源工厂，在执行sql时，由这个引擎执行已加载的数据源对应的sql语句
     * 
     */
    @Bean
    public SqlSessionTemplate flinkSqlSessionTemplate(
            @Qualifier("flinkSqlSessionFactory") SqlSessionFactory sqlSessionFactory) {
        // @MapperScan looks this bean up by name, so renaming it breaks injection of the flink
        // mappers.
        return new SqlSessionTemplate(sqlSessionFactory);
    }
}
