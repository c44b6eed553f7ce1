/*
 * Turns one filter into a SQL fragment with a placeholder. The property must name a WeighAttr
 * field and the operator must be in a fixed set, so only the value reaches SQL, as a parameter.
 */
package com.valdanix.bds.weigh.dto;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import lombok.Data;

import org.springframework.util.ReflectionUtils;

/**
 * 一个过滤条件: weigh_data 的列(即 WeighAttr 的属性), 操作符(=, <>, >, <, >=, <=, like), 值(作为 SQL 参数传入)
 */
@Data
public class QueryConditionInfo implements Serializable {
    private static final ImmutableSet<String> OPERATORS = ImmutableSet.of("=", "<>", ">", "<", ">=", "<=", "like", "LIKE");

    private String property;
    private String operator = "=";
    private String value;

    public String getConditionString() {
        // A null or empty property or value yields null, so that filter is dropped rather than
        // rejected.
        if (Strings.isNullOrEmpty(property) || Strings.isNullOrEmpty(value)) {
            return null;
        }
        if (ReflectionUtils.findField(WeighAttr.class, property) == null || !OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("Invalid condition: " + property + " " + operator);
        }
        return property + " " + operator + " ?";
    }
}
