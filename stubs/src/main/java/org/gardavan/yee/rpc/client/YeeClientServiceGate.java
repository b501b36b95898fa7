package org.gardavan.yee.rpc.client;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.gardavan.yee.channel.YeeClientChannel;
import org.gardavan.yee.exception.CommunicationException;
import org.gardavan.yee.exception.ConnectionException;

/**
 * Plain stand-in for the cluster client's service gate: it keeps the delegated services of this
 * node by type and answers lookups from them, by type or by type name.
 */
public class YeeClientServiceGate {
    protected YeeClientChannel channel;
    protected volatile boolean opened;
    protected Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public YeeClientServiceGate(YeeClientChannel channel, Properties props) {
        this.channel = channel;
    }

    public void open() throws ConnectionException {
        if (channel == null) {
            throw new ConnectionException("No channel to open!");
        }
        opened = true;
    }

    public Object delegate(Object service, Class<?> serviceClass) {
        services.put(serviceClass, service);
        return service;
    }

    /**
     * The key is the service or its type; the dropped service is returned.
     */
    public Object undelegate(Object key) {
        Object service = services.remove(key);
        if (service == null && services.values().remove(key)) {
            service = key;
        }
        return service;
    }

    public Object lookup(Class<?> serviceClass) throws CommunicationException {
        return lookupNamedService(serviceClass.getName());
    }

    public Object lookupNamedService(String serviceName) throws CommunicationException {
        if (!opened) {
            throw new CommunicationException("The gate is not open!");
        }
        for (Map.Entry<Class<?>, Object> entry : services.entrySet()) {
            if (entry.getKey().getName().equals(serviceName)) {
                return entry.getValue();
            }
        }
        throw new CommunicationException(String.format("No service '%s'!", serviceName));
    }
}
