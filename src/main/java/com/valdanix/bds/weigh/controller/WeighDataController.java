/*
 * Exposes weigh records over HTTP under /bds/weigh. It offers a paged batch query, a single-record
 * lookup and an update, and passes each straight to WeighDataService. Each result is wrapped in a
 * Result envelope. The controller keeps no state, and only the update path catches exceptions.
 */
package com.valdanix.bds.weigh.controller;

import com.valdanix.bds.weigh.dto.WeighAttr;
import com.valdanix.bds.weigh.dto.WeighQueryCondition;
import com.valdanix.bds.weigh.service.WeighDataService;
import com.valdanix.dto.QueryResult;
import com.valdanix.dto.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/bds/weigh"})
public class WeighDataController{

    @Autowired
    private WeighDataService weighDataService;

    @RequestMapping(value = "/getHistoryDataBath", method = RequestMethod.POST)
    public Result<QueryResult<WeighAttr>> getHistoryDataBath(@RequestBody WeighQueryCondition weighQueryCondition) {
        QueryResult<WeighAttr> result = weighDataService.getHistoryDataBath(weighQueryCondition);
        return Result.result(result);
    }

    // The id is bound from a plain request parameter such as ?id=..., not a path variable; when
    // the parameter is absent, the service receives null.
    @RequestMapping(value = "/getHistoryDataById", method = RequestMethod.GET)
    public Result<WeighAttr> getHistoryDataById(String id) {
        WeighAttr weighAttr = weighDataService.getHistoryDataById(id);
        return  Result.result(weighAttr);
    }

    @RequestMapping(value = "/update", method = RequestMethod.POST)
    public Result<?> update(@RequestBody WeighAttr weighAttr) {
        try {
            weighDataService.update(weighAttr);
            return Result.newRC();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed update comes back as error code 1 with the exception message, not as an
            // HTTP error, so callers must check the code.
            return Result.error(1, e.getMessage());
        }
    }
}
