package com.valdanix.das.msg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the platform library's DeviceMsg (not available here): a message code, its source and target
 * device, a tag that pairs a reply with its request, and the message's fields.
 */
@Data
public class DeviceMsg implements IMsg, Serializable {
    public static final String CLOUD = "CLOUD";

    private String msgCode;
    private String sourceDeviceType;
    private String sourceDeviceId;
    private String targetDeviceType;
    private String targetDeviceId;
    private String tag;
    private Map<String, Object> fields = new HashMap<>();

    public static DeviceMsg newMsgFromCloud(String msgCode, String deviceType, String deviceId) {
        DeviceMsg msg = new DeviceMsg();
        msg.setMsgCode(msgCode);
        msg.setSourceDeviceType(CLOUD);
        msg.setSourceDeviceId(CLOUD);
        msg.setTargetDeviceType(deviceType);
        msg.setTargetDeviceId(deviceId);
        return msg;
    }

    @Override
    public Object get(String key) {
        return fields.get(key);
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }
}
