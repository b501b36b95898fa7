package org.gardavan.util.http;

import java.util.Map;

/**
 * Stand-in for the platform's default request headers; headers already there are kept.
 */
public abstract class HttpRequestHeaderHelper {

    public static void prepareRequestHeaders(Map<String, String> headers) {
        headers.putIfAbsent("Accept", "*/*");
        headers.putIfAbsent("User-Agent", "sengee-dencho");
    }
}
