package com.valdanix.bds.weigh.config;

import com.valdanix.dms.IDeviceManageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * 称重服务配置: DMS 的 dubbo 引用在 dubbo-provider.xml 中定义, 地址为 dms.url
 */
@Configuration
public class WeighConfig {

    /**
     * Required injection: startup fails if no IDeviceManageService bean is defined.
     */
    @Autowired
    private IDeviceManageService dms;

    public IDeviceManageService getDms() {
        return dms;
    }
}
