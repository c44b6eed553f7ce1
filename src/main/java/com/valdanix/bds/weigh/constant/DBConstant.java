/*
 * Shared bean and persistence-unit name strings for two database setups, one labelled MySQL and
 * one MyCat, so configuration and repositories can refer to the same beans.
 */
package com.valdanix.bds.weigh.constant;

/**
 * mysql 常量
 */
public class DBConstant {

    public static final String MYSQL_ENTITY_MANAGER = "mySqlEntityManager";
    public static final String MYSQL_PERSISTENCE_UNIT = "mySqlPersistenceUnit";
    public static final String MYSQL_TRANSACTION_MANAGER = "mySqlTransactionManager";

    public static final String MYCAT_ENTITY_MANAGER = "myCatEntityManager";
    /**
     * WeighRepository writes this unit name as a literal string, so changing the value here does
     * not change the unit it uses.
     */
    public static final String MYCAT_PERSISTENCE_UNIT = "myCatPersistenceUnit";
    public static final String MYCAT_TRANSACTION_MANAGER = "myCatTransactionManager";
    public static final String MYCAT_DATA_SOURCE = "myCatJdbcTemplate";
    
}
