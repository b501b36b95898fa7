package org.gardavan.sengee.service;

/**
 * Stand-in for the platform's contract to find services of other nodes.
 */
public interface RemoteServiceFinder {
    <T> T lookupService(Class<?> serviceClass);

    <T> T lookupNamedService(String serviceName);

    <T> T delegate(Object service, Class<?> serviceClass);

    <T> T undelegate(Object key);
}
