package com.valdanix.bds.weigh.dto;

import com.google.common.base.Strings;

import java.io.Serializable;

import lombok.Data;

/**
 * 一个过滤条件: weigh_data 的列, 操作符(=, <>, >, <, >=, <=, like), 值
 */
@Data
public class QueryConditionInfo implements Serializable {
    private String property;
    private String operator = "=";
    private String value;

    public String getConditionString() {
        if (Strings.isNullOrEmpty(property) || Strings.isNullOrEmpty(value)) {
            return null;
        }
        return property + " " + operator + " '" + value.replace("'", "''") + "'";
    }
}
