package com.valdanix.das.msg;

/**
 * Stand-in for the platform library's device message (not available here).
 */
public interface IMsg {

    String getMsgCode();

    Object get(String key);

    String getSourceDeviceType();

    String getSourceDeviceId();

    String getTag();
}
