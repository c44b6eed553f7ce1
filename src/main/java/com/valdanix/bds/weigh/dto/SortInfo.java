/*
 * Checks one sort term against WeighAttr's fields and a fixed set of directions, then renders it
 * as "property direction" for an ORDER BY clause.
 */
package com.valdanix.bds.weigh.dto;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import lombok.Data;

import org.springframework.util.ReflectionUtils;

/**
 * 一个排序: weigh_data 的列(即 WeighAttr 的属性)及方向(asc, desc)
 */
@Data
public class SortInfo implements Serializable {
    private static final ImmutableSet<String> DIRECTIONS = ImmutableSet.of("asc", "desc", "ASC", "DESC");

    private String property;
    private String direction = "asc";

    public String getSortInfoStr() {
        // Unlike filters, a null property is not skipped; it also ends in an
        // IllegalArgumentException.
        if (ReflectionUtils.findField(WeighAttr.class, property) == null || !DIRECTIONS.contains(direction)) {
            throw new IllegalArgumentException("Invalid sort: " + property + " " + direction);
        }
        return property + " " + direction;
    }
}
