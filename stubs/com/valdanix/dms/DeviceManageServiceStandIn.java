package com.valdanix.dms;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.valdanix.Callback;
import com.valdanix.common.util.JsonUtils;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for DMS, the platform's device-management server, which is not rebuilt here. It serves
 * IDeviceManageService over Dubbo, keeps the subscribers of each device type, hands every line typed on its
 * standard input, "msgCode deviceType deviceId JSON", to the subscribers of that type as a device message, and
 * prints every message that it is asked to send to a device. Its one argument is the Dubbo port (20890).
 */
public class DeviceManageServiceStandIn implements IDeviceManageService {

    public final Map<String, List<Callback<IMsg>>> subscribers = new ConcurrentHashMap<>();
    private final AtomicLong tags = new AtomicLong();

    public static void main(String[] args) throws IOException {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        DeviceManageServiceStandIn dms = new DeviceManageServiceStandIn();
        dms.export(args.length > 0 ? Integer.parseInt(args[0]) : 20890);
        System.out.println("DMS stand-in ready; type: msgCode deviceType deviceId JSON");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                dms.receive(line.trim());
            }
        }
    }

    public void export(int port) {
        ServiceConfig<IDeviceManageService> service = new ServiceConfig<>();
        service.setApplication(new ApplicationConfig("dms-stand-in"));
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(new ProtocolConfig("dubbo", port));
        service.setInterface(IDeviceManageService.class);
        service.setRef(this);
        service.setTimeout(10000);
        service.setParameters(Collections.singletonMap("subscribeMsgByDeviceTypes.0.callback", "true"));
        service.export();
    }

    /** Hands one device message, "msgCode deviceType deviceId JSON", to the subscribers of its device type. */
    public DeviceMsg receive(String line) {
        String[] parts = line.split(" ", 4);
        DeviceMsg msg = new DeviceMsg();
        msg.setMsgCode(parts[0]);
        msg.setSourceDeviceType(parts[1]);
        msg.setSourceDeviceId(parts[2]);
        msg.setTargetDeviceType(DeviceMsg.CLOUD);
        msg.setTargetDeviceId(DeviceMsg.CLOUD);
        msg.setTag(String.valueOf(tags.incrementAndGet()));
        String json = parts.length > 3 ? parts[3] : "{}";
        try {
            msg.getFields().putAll(JsonUtils.json2Map(json));
        } catch (IllegalArgumentException e) {
            System.out.println("DataContent is not a JSON object, handed on as it is");
        }
        msg.put("DataContent", json);
        List<Callback<IMsg>> callbacks = subscribers.getOrDefault(msg.getSourceDeviceType(), Collections.emptyList());
        System.out.println("received: " + msg + ", handing it to " + callbacks.size() + " subscriber(s)");
        for (Callback<IMsg> callback : callbacks) {
            try {
                callback.onSuccess(msg);
            } catch (RuntimeException e) {
                System.out.println("subscriber failed: " + e);
            }
        }
        return msg;
    }

    @Override
    public void subscribeMsgByDeviceTypes(Callback<IMsg> callback, List<String> deviceTypes) {
        for (String deviceType : deviceTypes) {
            subscribers.computeIfAbsent(deviceType, type -> new CopyOnWriteArrayList<>()).add(callback);
        }
        System.out.println("subscribed for " + deviceTypes);
    }

    @Override
    public void sendMsg(IMsg msg) {
        System.out.println("sent: " + msg);
    }
}
