/*
 * Carries a list of filters, a list of sorts and a start/limit pair; both lists start empty, and
 * -1 for start or limit means no paging.
 */
package com.valdanix.bds.weigh.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 称重记录查询条件: 过滤条件, 排序, 分页(start/limit 为 -1 时不分页)
 */
@Data
public class WeighQueryCondition implements Serializable {
    private List<QueryConditionInfo> filterPropertyMap = new ArrayList<>();
    private List<SortInfo> sortValueMap = new ArrayList<>();
    private int start = -1;
    private int limit = -1;
}
