package com.valdanix.dms;

import com.valdanix.Callback;
import com.valdanix.das.msg.IMsg;

import java.util.List;

/**
 * Stand-in for the platform's device-management service API (DMS, not available here).
 */
public interface IDeviceManageService {

    /** The callback gets every message that a device of one of these types sends. */
    void subscribeMsgByDeviceTypes(Callback<IMsg> callback, List<String> deviceTypes);

    /** Sends a message to the device that it names. */
    void sendMsg(IMsg msg);
}
