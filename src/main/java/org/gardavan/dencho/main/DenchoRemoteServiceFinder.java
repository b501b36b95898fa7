/*
 * Adapts a Yee client service gate to the RemoteServiceFinder interface, forwarding each lookup,
 * delegate and undelegate call to the gate and casting its result to the caller's type.
 */
package org.gardavan.dencho.main;

import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.yee.exception.CommunicationException;
import org.gardavan.yee.rpc.client.YeeClientServiceGate;

public class DenchoRemoteServiceFinder implements RemoteServiceFinder {

    protected YeeClientServiceGate yeeClientServiceGate;

    public DenchoRemoteServiceFinder(YeeClientServiceGate yeeClientServiceGate) {
        this.yeeClientServiceGate = yeeClientServiceGate;
    }

    @Override
    public <T> T lookupService(Class<?> serviceClass) {
        // The cast to T is unchecked, so a type mismatch surfaces at the caller's assignment; a
        // CommunicationException from the gate is rethrown wrapped in a RuntimeException.
        try {
            return (T) yeeClientServiceGate.lookup(serviceClass);
        } catch (CommunicationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> T lookupNamedService(String serviceName) {
        try {
            return (T) yeeClientServiceGate.lookupNamedService(serviceName);
        } catch (CommunicationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> T delegate(Object service, Class<?> serviceClass) {
        // Unlike the lookups, delegate and undelegate need no exception wrapping and pass the
        // gate's result straight through.
        return (T) yeeClientServiceGate.delegate(service, serviceClass);
    }

    @Override
    public <T> T undelegate(Object key) {
        return (T) yeeClientServiceGate.undelegate(key);
    }
}
