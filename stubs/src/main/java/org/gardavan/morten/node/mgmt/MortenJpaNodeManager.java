/*
 * One map holds every service, so registering a name or class again replaces the earlier one.
 */
package org.gardavan.morten.node.mgmt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gardavan.base.exceptions.DydkException;
import org.gardavan.yee.rpc.ServiceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Plain stand-in for the host's node manager: it keeps and logs the services registered with it.
 */
@Component
public class MortenJpaNodeManager {
    protected static Logger logger = LoggerFactory.getLogger(MortenJpaNodeManager.class);

    protected Map<String, Object> services = new ConcurrentHashMap<>();

    public void registNamedService(String name, Class<?> serviceClass, Object service) throws DydkException {
        services.put(name, service);
        logger.info("Registered service '{}' as {}", name, serviceClass.getName());
    }

    public void registService(Class<?> serviceClass, Object service, ServiceType serviceType) {
        services.put(serviceClass.getName(), service);
        logger.info("Registered {} service {}", serviceType, serviceClass.getName());
    }
}
