package com.valdanix.bds.weigh.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 一个排序: weigh_data 的列及方向(asc, desc)
 */
@Data
public class SortInfo implements Serializable {
    private String property;
    private String direction = "asc";

    public String getSortInfoStr() {
        return property + " " + direction;
    }
}
