/*
 * Data-access contract for weigh_data records: batch insert, fetch or delete by id, run
 * conditional paged queries, and turn raw row arrays into WeighAttr objects.
 */
package com.valdanix.bds.weigh.dao;

import com.valdanix.bds.weigh.dto.WeighAttr;
import com.valdanix.dto.QueryResult;

import java.text.ParseException;
import java.util.List;

public interface IWeighRepository {

    public int deleteById(String id);

    public void insertRawData(List<WeighAttr> weighAttrs);

    public WeighAttr getById(String id);

    /**
     * condition is a SQL fragment whose positional placeholders are filled from values in order;
     * in the shown implementation, a start or limit of -1 turns paging off.
     */
    public QueryResult<WeighAttr> getHistoryDataBath(String condition, List<String> values, String sort, int start, int limit);

    public QueryResult<WeighAttr> buildQueryResult(List<Object[]> datas, long rowCount);

    public WeighAttr createWeighAttr(Object[] datas) throws ParseException;
}
