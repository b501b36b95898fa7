package org.gardavan.dencho.service;

import java.util.Map;

public interface ApiGateway {
    /**
     * Method and response are plain Strings, and headers and body are name-to-value maps.
     */
    String call(String apiUrl, String methodType, Map<String, Object> headers,
            Map<String, Object> body);
}
