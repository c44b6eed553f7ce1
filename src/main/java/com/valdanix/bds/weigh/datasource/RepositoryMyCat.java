/*
 * Defines the Spring JPA wiring for the MyCat-backed store: a DataSource bound from
 * mycat.datasource.* properties, an entity manager factory that scans com.valdanix.bds.weigh.model
 * with Hibernate settings from JpaProperties, and a JPA transaction manager over that factory. The
 * repositories in com.valdanix.bds.weigh.dao are tied to this factory and transaction manager by
 * bean name, so those names must match the @Bean names below. Every bean is @Primary, so it is the
 * one chosen when other beans of the same type exist.
 */
package com.valdanix.bds.weigh.datasource;

import com.valdanix.common.dao.factory.BaseRepositoryFactoryBean;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.jdbc.DataSourceBuilder;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 关于MyCat的数据源定义
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(entityManagerFactoryRef = "entityManagerFactoryMyCat",
        transactionManagerRef = "myCatTransactionManager",
        basePackages = "com.valdanix.bds.weigh.dao",
        repositoryFactoryBeanClass = BaseRepositoryFactoryBean.class)
public class RepositoryMyCat {
    @Autowired
    private JpaProperties jpaProperties;

    @Bean(name = "myCatDataSource")
    @Qualifier("myCatDataSource")
    @Primary
    @ConfigurationProperties(prefix = "mycat.datasource")
    public DataSource myCatDataSource() {
        // Builds an unconfigured DataSource; Spring then binds the mycat.datasource.* properties
        // onto it through @ConfigurationProperties.
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "myCatEntityManager")
    @Primary
    public EntityManager entityManager(EntityManagerFactoryBuilder builder) {
        // Because the class is a @Configuration, this call to entityManagerFactoryMyCat returns
        // the singleton factory bean rather than a new factory, so this EntityManager comes from
        // the shared factory.
        return entityManagerFactoryMyCat(builder).getObject().createEntityManager();
    }

    @Bean(name = "entityManagerFactoryMyCat")
    @Primary
    public LocalContainerEntityManagerFactoryBean entityManagerFactoryMyCat(EntityManagerFactoryBuilder builder) {
        // Both myCatDataSource() calls resolve to the one DataSource bean through Spring's
        // configuration proxy, so settings and connections use the same pool.
        return builder
                .dataSource(myCatDataSource())
                .properties(getVendorProperties(myCatDataSource()))
                .packages("com.valdanix.bds.weigh.model") //设置实体类所在位置
                .persistenceUnit("myCatPersistenceUnit")
                .build();
    }

    private Map<String, String> getVendorProperties(DataSource dataSource) {
        return jpaProperties.getHibernateProperties(dataSource);
    }

    @Bean(name = "myCatTransactionManager")
    @Primary
    PlatformTransactionManager transactionManagerMyCat(EntityManagerFactoryBuilder builder) {
        // Wraps the same factory instance the repositories use, so transactions opened through
        // this manager cover their EntityManagers.
        return new JpaTransactionManager(entityManagerFactoryMyCat(builder).getObject());
    }
}
