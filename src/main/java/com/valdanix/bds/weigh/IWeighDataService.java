/*
 * Declares the weigh-record operations: read one record by id, replace a record, and query a page
 * of records by filters, sorts and paging.
 */
package com.valdanix.bds.weigh;

import com.valdanix.bds.weigh.dto.WeighAttr;
import com.valdanix.bds.weigh.dto.WeighQueryCondition;
import com.valdanix.dto.QueryResult;

/**
 * 称重数据服务, 通过 dubbo 以 weighData 对外提供
 */
public interface IWeighDataService {

    public WeighAttr getHistoryDataById(String id);

    public void update(WeighAttr weighAttr);

    public QueryResult<WeighAttr> getHistoryDataBath(WeighQueryCondition weighQueryCondition);
}
