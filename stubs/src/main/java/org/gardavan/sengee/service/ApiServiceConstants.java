package org.gardavan.sengee.service;

/**
 * Stand-in for the platform's service naming.
 */
public abstract class ApiServiceConstants {

    public static String getServiceName(String prefix, String interfaceName) {
        return prefix + "/" + interfaceName;
    }
}
