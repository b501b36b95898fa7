package org.gardavan.dencho.aep;

/**
 * ApiGateway.call takes the method as a String, not as this enum.
 */
public enum MethodType {
    GET, POST;

}
