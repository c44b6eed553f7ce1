package com.valdanix.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the platform library's QueryResult (not available here): the rows of a page and the total count.
 */
@Data
@AllArgsConstructor
public class QueryResult<T> implements Serializable {
    private List<T> rows;
    private long total;
}
