package org.gardavan.dencho.service;

import java.util.Map;

public interface ApiGateway {
    /**
     * Calls the API entry apiName for principal with the call's parameters; the answer is a String.
     */
    String call(String principal, String apiName, Map<String, Object> mapParams,
            Map<String, Object> callingContext);
}
