package org.gardavan.util.http;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;

/**
 * Stand-in for the platform's HttpClient 4 helpers; HttpClient does the work.
 */
public abstract class HttpClientHelper {

    /**
     * Any of the maps and the entity may be null.
     */
    public static HttpUriRequest buildHttpUriRequest(String url, RequestBuilder requestBuilder, Map<String, String> params,
            Map<String, String> headers, HttpEntity entity, String charset) {
        requestBuilder.setUri(url).setCharset(Charset.forName(charset)).setEntity(entity);
        if (params != null) {
            params.forEach(requestBuilder::addParameter);
        }
        if (headers != null) {
            headers.forEach(requestBuilder::addHeader);
        }
        return requestBuilder.build();
    }

    /**
     * Each argument is used when set.
     */
    public static CloseableHttpClient generateClient(HttpClientConnectionManager connectionManager, RequestConfig requestConfig,
            RedirectStrategy redirectStrategy, CredentialsProvider credentialsProvider) {
        HttpClientBuilder builder = HttpClientBuilder.create();
        if (connectionManager != null) {
            builder.setConnectionManager(connectionManager);
        }
        if (requestConfig != null) {
            builder.setDefaultRequestConfig(requestConfig);
        }
        if (redirectStrategy != null) {
            builder.setRedirectStrategy(redirectStrategy);
        }
        if (credentialsProvider != null) {
            builder.setDefaultCredentialsProvider(credentialsProvider);
        }
        return builder.build();
    }

    /**
     * Follows redirects of every method.
     */
    public static class DefaultRedirectStrategy extends LaxRedirectStrategy {
    }
}
