/*
 * Holds one weigh record. Its field names double as the columns and properties that filter and
 * sort terms are checked against. createFromMapData builds a record from a map of terminal fields:
 * Jackson binds each key to the same-named property and parses times in yyyy-MM-dd HH:mm:ss, then
 * the creation time is stamped.
 */
package com.valdanix.bds.weigh.dto;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * 称重记录, 对应 weigh_data 表
 */
@Data
public class WeighAttr implements Serializable {
    private String id;
    private String systemCode;
    private Date tareTime;
    private String sourceUnit;
    private String handleUnitInnerCode;
    private String memo;
    private String no;
    private String sourceUnitInnerCode;
    private String transportUnitInnerCode;
    private String term_id;
    private String areaInnerCode;
    private String area;
    private String weightNo;
    private String icCodeInnerCode;
    private String driver;
    private String icCode;
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    private String disposeUnitCode;
    private String weighMan;
    private String carInnerCode;
    private String tareWeight;
    private Date grossTime;
    private String handleUnit;
    private String grossWeight;
    private String netWeight;
    private String carNo;
    private String productNameInnerCode;
    private String transportUnit;
    private String productName;
    private Date create_time;

    /**
     * 由终端上报的数据(键为属性名, 时间为 yyyy-MM-dd HH:mm:ss)创建记录
     */
    public static WeighAttr createFromMapData(Map<String, String> map) {
        // Each call builds its own ObjectMapper and SimpleDateFormat, so no formatter is shared
        // between threads; keys with no matching property are ignored instead of failing.
        WeighAttr attr = new ObjectMapper().setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .convertValue(map, WeighAttr.class);
        // create_time is set here, overriding any value the map carried.
        attr.setCreate_time(new Date());
        return attr;
    }
}
