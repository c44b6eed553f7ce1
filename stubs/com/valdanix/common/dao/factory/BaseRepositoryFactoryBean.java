package com.valdanix.common.dao.factory;

import java.io.Serializable;

import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.Repository;

/**
 * Stand-in for the platform library's repository factory (not available here): plain Spring Data JPA.
 */
public class BaseRepositoryFactoryBean<R extends Repository<T, I>, T, I extends Serializable>
        extends JpaRepositoryFactoryBean<R, T, I> {

    public BaseRepositoryFactoryBean(Class<? extends R> repositoryInterface) {
        super(repositoryInterface);
    }
}
