/*
 * Spring configuration that loads the Dubbo provider bean definitions from the classpath file
 * dubbo-provider.xml.
 */
package com.valdanix.bds.weigh.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource(value ={"classpath:dubbo-provider.xml"})
public class WeighDataDubboServiceConfig {
}
