/*
 * Stores and serves weigh records and handles weigh device messages. At startup it takes the
 * device manage service from WeighConfig and subscribes itself for "WEIGH" devices. Incoming
 * messages arrive in onSuccess, where code 9 saves a record and code 13 deletes one, and each is
 * answered with a reply (code 10 or 14) sent back through the same service. Queries build an " and
 * "-joined condition string and a comma-joined sort string from the request DTO and pass them with
 * positional values to IWeighRepository.
 */
package com.valdanix.bds.weigh.service;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.valdanix.Callback;
import com.valdanix.bds.weigh.IWeighDataService;
import com.valdanix.bds.weigh.config.WeighConfig;
import com.valdanix.bds.weigh.dao.IWeighRepository;
import com.valdanix.bds.weigh.dto.QueryConditionInfo;
import com.valdanix.bds.weigh.dto.SortInfo;
import com.valdanix.bds.weigh.dto.WeighAttr;
import com.valdanix.bds.weigh.dto.WeighQueryCondition;
import com.valdanix.common.util.JsonUtils;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.IDeviceManageService;
import com.valdanix.dto.QueryResult;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <Description> 称重数据的处理类<br>
 *
 */
@Service("weighData")
public class WeighDataService implements IWeighDataService, Callback<IMsg> {
    /**
     * JSON keys read from the incoming DataContent and echoed in the reply as SiteCode, SystemCode
     * and recordNO.
     */
    private static final String Key_SiteCode = "disposeUnitCode";
    private static final String Key_SystemCode = "systemCode";
    private static final String Key_RecordNO = "no";

    private static final Logger LOG = LoggerFactory.getLogger(WeighDataService.class);
    @Autowired
    WeighConfig weighConfig;

    @Autowired
    private IWeighRepository weighRepository;

    /**
     * Set once in init and used by the message handlers to send replies; it is null until init
     * runs.
     */
    IDeviceManageService dms;

    @PostConstruct
    private void init(){
        dms = weighConfig.getDms();
        // Registers this object as the Callback, so from now on device messages reach onSuccess or
        // onFailure.
        dms.subscribeMsgByDeviceTypes(this, Lists.newArrayList("WEIGH"));
    }

    @Override
    public WeighAttr getHistoryDataById(String id) {
        return weighRepository.getById(id);
    }

    @Override
    public void update(WeighAttr weighAttr) {
        //先删除再插入
        weighRepository.deleteById(weighAttr.getId());
        // Deleting first makes this a full replacement of the stored record under the same id
        // rather than a merge of fields.
        weighRepository.insertRawData(ImmutableList.of(weighAttr));
    }

    @Override
    public QueryResult<WeighAttr> getHistoryDataBath(WeighQueryCondition weighQueryCondition) {
        List<String> queryValues = Lists.newArrayList();
        String queryCondition = getQueryCondition(weighQueryCondition.getFilterPropertyMap(), queryValues);
        // An empty filter list, or one whose conditions are all null, yields an empty string, and
        // the method returns null instead of running an unfiltered query.
        if (Strings.isNullOrEmpty(queryCondition)) {
            return null;
        }
        return weighRepository.getHistoryDataBath(
                queryCondition, queryValues,
                getQuerySortInfo(weighQueryCondition.getSortValueMap()),
                weighQueryCondition.getStart(), weighQueryCondition.getLimit()
        );
    }

    /**
     * Joins each entry's sort string with commas in list order, e.g. entries giving X and Y
     * produce "X,Y"; an empty list gives an empty string.
     */
    private String getQuerySortInfo(List<SortInfo> sortInfos) {
        StringBuffer sbSortInfo = new StringBuffer("");
        for (SortInfo sortInfo : sortInfos) {
            if (sbSortInfo.length() > 0) {
                sbSortInfo.append(",").append(sortInfo.getSortInfoStr());
            } else {
                sbSortInfo.append(sortInfo.getSortInfoStr());
            }
        }
        return sbSortInfo.toString();
    }

    /**
     * Skips entries whose condition string is null and adds each kept entry's value to queryValues
     * in the same order, so the n-th value matches the n-th condition; e.g. conditions A, null, B
     * give "A and B" with the values of the first and third entries.
     */
    private String getQueryCondition(List<QueryConditionInfo> queryConditionInfos, List<String> queryValues) {
        StringBuffer sbCondition = new StringBuffer("");
        String strCondition = null;

        for (QueryConditionInfo queryConditionInfo : queryConditionInfos) {
            strCondition = queryConditionInfo.getConditionString();
            if (strCondition == null) {
                continue;
            }
            queryValues.add(queryConditionInfo.getValue());
            if (sbCondition.length() > 0) {
                sbCondition.append(" and ").append(strCondition);
            } else {
                sbCondition.append(strCondition);
            }
        }

        return sbCondition.toString();
    }

    @Override
    public void onSuccess(IMsg msg) {
        LOG.info("onSuccess:{}", msg.toString());
        // The message code arrives as a string; codes other than 9 and 13 are logged above and
        // otherwise ignored.
        short msgCode = Short.parseShort( msg.getMsgCode());
        switch (msgCode){
            case 9: onSaveWeighData(msg);break;
            case 13: onDeleteWeightData(msg); break;
            default:

        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Failures are only printed to standard error, and no reply is sent.
        t.printStackTrace();
    }

    void onSaveWeighData(IMsg msg){

        try {
            //解析消息
            String jsonData = (String)msg.get("DataContent");
            Map<String, String> map = JsonUtils.json2Map(jsonData);

            //更新数据
            WeighAttr attr = WeighAttr.createFromMapData(map);

            String terminalId = msg.getSourceDeviceId();
            attr.setTerm_id(terminalId);

            // The id concatenates terminal id, system code, dispose unit code, weight number and
            // record number with no separator, e.g. T1, S2, U3, W4, N5 give T1S2U3W4N5; the same
            // device resending the same record produces the same id.
            String attrId = String.format("%s%s%s%s%s", terminalId, attr.getSystemCode(), attr.getDisposeUnitCode(), attr.getWeightNo(), attr.getNo());
            attr.setId(attrId);

            weighRepository.insertRawData(Lists.newArrayList(attr));

            //发送回复消息
            DeviceMsg res = DeviceMsg.newMsgFromCloud(String.valueOf(10),
                    msg.getSourceDeviceType(), msg.getSourceDeviceId());

            // The reply uses code 10 and carries the request's tag and a result built from the
            // original DataContent; an exception in any earlier step skips the reply and is only
            // logged.
            String resJson = buildResultContentString(msg);
            res.put("DataContent", resJson);
            res.setTag(msg.getTag());
            dms.sendMsg(res);
        } catch (Exception e) {
            LOG.warn("onSaveWeighData error:{}", e.getMessage());
        }
    }

    void onDeleteWeightData(IMsg msg){

        try {
            // The record id is read directly from the message, not from DataContent.
            String id = (String)msg.get("id");

            //数据删除
            weighRepository.deleteById(id);

            //发送回复消息
            DeviceMsg res = DeviceMsg.newMsgFromCloud(String.valueOf(14),
                    msg.getSourceDeviceType(), msg.getSourceDeviceId());

            // The reply uses code 14, but buildResultContentString still reads DataContent from
            // this delete message to fill its fields.
            String resJson = buildResultContentString(msg);
            res.put("DataContent", resJson);
            res.setTag(msg.getTag());
            dms.sendMsg(res);
        } catch (Exception e) {
            LOG.warn("onDeleteWeightData error:{}", e.getMessage());
        }
    }

    /**
     * Parses the request's DataContent again and formats a fixed success reply with Result 1 and
     * an empty ErrorInfo; a key missing from the map is written as the text null by String.format.
     */
    String buildResultContentString(IMsg msg){
        String jsonData = (String)msg.get("DataContent");
        Map<String, Object> map = JsonUtils.json2Map(jsonData);

        String resultFormat = "{\"ErrorInfo\":{},\"Result\":1,\"SiteCode\":\"%s\",\"SystemCode\":\"%s\",\"recordNO\":\"%s\"}";
        return String.format( resultFormat, map.get(Key_SiteCode), map.get(Key_SystemCode), map.get(Key_RecordNO));
    }
}
