/*
 * Routes a named API call either to an HTTP endpoint or to a graph run on a pooled caller, and
 * saves one record for the call. call looks up the entry point, rejects disabled ones and
 * dispatches by type. REMOTE and INNER both build an HTTP request from templates whose
 * placeholders are resolved from the call parameters. Any other type loads a graph and runs it on
 * an ApiGraphCaller taken from a shared pool. A failure in lookup or dispatch is caught, and its
 * root-cause message is returned as the result string. The idle-caller list is locked on itself,
 * and a created-caller count caps new allocations.
 */
package org.gardavan.dencho.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.kerby.util.Base64;
import org.gardavan.base.exceptions.NotAvailableException;
import org.gardavan.base.exceptions.QuotaExceededException;
import org.gardavan.base.io.ResourceNotFoundException;
import org.gardavan.dencho.aep.ApiGraph;
import org.gardavan.dencho.aep.ApiGraphCaller;
import org.gardavan.dencho.aep.BodyType;
import org.gardavan.dencho.aep.DenchoConfiguration;
import org.gardavan.dencho.domain.ApiCallingRecord;
import org.gardavan.dencho.domain.ApiEntryPoint;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.engine.ApiGraphResult;
import org.gardavan.dencho.exception.CallingApiEntryException;
import org.gardavan.dencho.helper.ApiGraphResultHelper;
import org.gardavan.dencho.repository.ApiCallingRecordRepository;
import org.gardavan.dencho.repository.ApiEntryPointRepository;
import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.oyez.engine.OyezPythonInteractionContext;
import org.gardavan.oyez.op.PythonInteractionContext;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.util.http.HttpClientHelper;
import org.gardavan.util.http.HttpRequestHeaderHelper;
import org.gardavan.util.io.InputStreamUtils;
import org.gardavan.wangee.job.RunningState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Repositories and the graph supplier arrive by field injection, so they stay null until Spring
 * fills the bean. The constructor sets only the collaborators derived from configuration.
 */
public class DenchoApiGateway implements ApiGateway {
    protected Logger logger = LoggerFactory.getLogger(DenchoApiGateway.class);

    @Autowired
    protected ApiEntryPointRepository apiEntryPointRepository;

    @Autowired
    protected ApiCallingRecordRepository apiCallingRecordRepository;

    @Autowired
    protected ApiGraphSupplier apiGraphSupplier;

    protected DenchoConfiguration denchoConfiguration;

    protected JarGate jarGate;

    protected RemoteServiceFinder remoteServiceFinder;

    protected PythonInteractionContext pythonInteractionContext;

    /**
     * Pool of idle graph callers. allocCaller takes from its head and releaseCaller appends to its
     * tail, and both lock on this list.
     */
    protected List<ApiGraphCaller> apiGraphCallers = new LinkedList<>();

    /**
     * Counts callers ever created, not callers in use. allocCaller raises it when it builds one
     * and nothing here lowers it, so once it reaches the configured maximum, calls can only reuse
     * pooled callers.
     */
    protected int currentCallers = 0;

    /**
     * A null argument makes Validate throw NullPointerException. The Python interaction context is
     * built once from the configured port and is handed to every caller this gateway creates.
     */
    public DenchoApiGateway(DenchoConfiguration denchoConfiguration,
                            JarGate jarGate, RemoteServiceFinder remoteServiceFinder) {
        Validate.notNull(denchoConfiguration, "denchoConfiguration is null!");
        Validate.notNull(jarGate, "jarGate is null!");
        Validate.notNull(remoteServiceFinder, "remoteServiceFinder is null!");
        this.denchoConfiguration = denchoConfiguration;
        this.jarGate = jarGate;
        this.remoteServiceFinder = remoteServiceFinder;
        this.pythonInteractionContext = new OyezPythonInteractionContext(
                denchoConfiguration.getPythonInteractionPort());
    }

    /**
     * Returns the response text or graph JSON on success, or the root-cause message on failure.
     * The string alone does not say which; the saved record's state does.
     */
    @Override
    public String call(String principal, String apiName,
                       Map<String, Object> mapParams, Map<String, Object> callingContext) {
        // These checks run before the try, so a null or empty principal or apiName throws to the
        // caller and no record is saved.
        Validate.notEmpty(principal, "principal is empty!");
        Validate.notEmpty(apiName, "apiName is empty!");
        // The record takes its wall-clock and nano start times here, before the millisecond timer
        // below starts.
        ApiCallingRecord apiCallingRecord = createApiCallingRecord(principal,
                apiName, null);
        long startTime = System.currentTimeMillis();
        try {
            // The parameters are serialized first, so even a failed call records its input, and a
            // value Gson cannot serialize fails the call like any other error.
            apiCallingRecord.setParameters(new Gson().toJson(mapParams));
            // A missing entry point throws here and is recorded as a failure by the catch below.
            ApiEntryPoint aep = this.getApiEntryPoint(apiName);
            if (!aep.isApiEnabled()) {
                throw new NotAvailableException(String.format("The api entry point of '%s' doesn't available!", apiName));
            }

            // INNER takes the same HTTP path as REMOTE. Any other type, including a null type,
            // runs a graph.
            if (aep.getApiType() == ApiType.REMOTE) {
                return this.callRemoteApi(principal, aep, mapParams, callingContext,
                        apiCallingRecord);
            } else if (aep.getApiType() == ApiType.INNER) {
                return callInnerGraph(principal, aep, mapParams, callingContext,
                        apiCallingRecord);
            } else
                return this.callApiGraph(principal, aep, mapParams, callingContext,
                        apiCallingRecord);
        }
        catch (Throwable t) {
            // From here on, state is non-null, so the finally block leaves FAILURE in place and
            // records no duration. A graph's own error message, set before, is kept.
            if (apiCallingRecord.getException() == null) {
                apiCallingRecord.setException(ExceptionUtils.stackTrace2String(t));
            }
            apiCallingRecord.setState(RunningState.FAILURE);
            logger.error("call error", t);
            return org.apache.commons.lang3.exception.ExceptionUtils.getRootCauseMessage(t);
        } finally {
            // A null state means nothing was caught, so the call counts as finished, and duration
            // is set only on this path. Example: start 1000 ms and end 1250 ms give a duration of
            // 250.
            if (apiCallingRecord.getState() == null) {
                apiCallingRecord.setState(RunningState.FINISHED);
                apiCallingRecord.setDuration(System.currentTimeMillis()
                        - startTime);
            }
            // Runs on both paths, so each call past the argument checks is saved once. An
            // exception thrown while saving propagates instead of the returned value.
            this.apiCallingRecordRepository.saveAndFlush(apiCallingRecord);
        }
    }

    /**
     * Delegates unchanged to callRemoteApi, so INNER and REMOTE entry points are handled
     * identically.
     */
    private String callInnerGraph(String principal, ApiEntryPoint apiEntryPoint, Map<String, Object> mapParams,
                                  Map<String, Object> callingContext, ApiCallingRecord apiCallingRecord) {
        return callRemoteApi(principal, apiEntryPoint, mapParams, callingContext,
                apiCallingRecord);
    }

    /**
     * Fills caller, api name, start times and parameters. State, url, duration and exception stay
     * unset until the call path sets them.
     */
    protected ApiCallingRecord createApiCallingRecord(String principal,
                                                      String apiName, String parameters) {
        ApiCallingRecord apiCallingRecord = new ApiCallingRecord();
        apiCallingRecord.setStartTime(new Date());
        apiCallingRecord.setCaller(principal);
        apiCallingRecord.setApiName(apiName);
        apiCallingRecord.setStartNanoTime(System.nanoTime());
        apiCallingRecord.setParameters(parameters);
        return apiCallingRecord;
    }

    protected ApiEntryPoint getApiEntryPoint(String apiName) {
        // When the repository answers null, a ResourceNotFoundException is thrown, and call turns
        // it into a failed record.
        ApiEntryPoint aep = this.apiEntryPointRepository.getOne(apiName);
        if (aep == null) {
            throw new ResourceNotFoundException(String.format(
                    "The api entry point of '%s' doesn't existed!", apiName));
        }

        return aep;
    }

    protected String callRemoteApi(String principal, ApiEntryPoint apiEntryPoint,
                                   Map<String, Object> mapParams, Map<String, Object> callingContext,
                                   ApiCallingRecord apiCallingRecord) {
        // The url goes onto the record before any template is resolved, so a failure while
        // building the request still records which url was targeted.
        String url = this.selectApiUrl(apiEntryPoint);
        apiCallingRecord.setUrl(url);
        try {
            String charset = apiEntryPoint.getCharset();
            if (StringUtils.isBlank(charset)) {
                charset = "utf-8";
            }
            // Each template is resolved against the same call parameters. Query parameters and
            // headers come from JSON objects, and the body is built according to the body type.
            HttpUriRequest httpUriRequest = HttpClientHelper.buildHttpUriRequest(
                    url,
                    this.getRequestBuilder(apiEntryPoint.getMethod().name()),
                    this.buildRequestParams(apiEntryPoint.getParametersTemplate(), mapParams),
                    this.buildHeaderMap(apiEntryPoint.getHeadersTemplate(), mapParams),
                    this.buildHttpEntity(apiEntryPoint.getBodyTemplate(),
                            apiEntryPoint.getBodyType(), charset, mapParams),
                    charset);
            return this.doRequest(url, httpUriRequest);
        } catch (Throwable t) {
            throw new CallingApiEntryException(String.format(
                    "Calling api '%s' failed!", url), t);
        }
    }

    /**
     * With several urls, the index is the current nano time modulo the count. For example, nano
     * time 1003 with three urls gives index 1, and floorMod keeps a negative nano time in range.
     * An empty array makes floorMod throw ArithmeticException.
     */
    protected String selectApiUrl(ApiEntryPoint apiEntryPoint) {
        String[] urls = apiEntryPoint.getApiUrlArray();
        if (urls.length == 1) {
            return urls[0];
        }

        // spread calls over the configured urls
        int index = Math.floorMod(System.nanoTime(), urls.length);
        return urls[index];
    }

    /**
     * Any method other than POST, compared ignoring case, falls back to GET, so PUT or DELETE are
     * sent as GET. RequestBuilder.post() is built here only to read its method name.
     */
    protected RequestBuilder getRequestBuilder(String method) {
        if (method.equalsIgnoreCase(
                RequestBuilder.post().getMethod())) {
            return RequestBuilder.post();
        }
        return RequestBuilder.get();
    }

    /**
     * Returns null without a template. Placeholders are replaced in the raw text before JSON
     * parsing, so the resolved text must itself be a JSON object.
     */
    protected Map<String, String> buildRequestParams(String requestTemplate,
                                                     Map<String, Object> requestParams) {
        if (requestTemplate == null) {
            return null;
        }
        requestTemplate = PropertyPlaceholder.resolvePlaceholders(requestTemplate, requestParams);
        // LONG_OR_DOUBLE parses 2 as Long and 2.5 as Double. Nested objects or arrays are sent in
        // their Java toString form, and a JSON null stays a null value.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        Map<String, Object> tmpMap = gson.fromJson(requestTemplate, Map.class);
        Map<String, String> reqParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : tmpMap.entrySet()) {
            String v = null;
            if (entry.getValue() != null) {
                // Whole JSON numbers are parsed as Long, so {"page": 2} is sent as page=2.
                v = entry.getValue().toString();
            }
            reqParams.put(entry.getKey(), v);
        }
        return reqParams;
    }

    protected Map<String, String> buildHeaderMap(String headerTemplate,
                                                 Map<String, Object> requestParams) {
        // Keep-alive goes in first, then the helper's default headers, then template headers.
        // Because putAll runs last, a template header replaces any earlier header of the same
        // name.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Connection", "keep-alive");
        HttpRequestHeaderHelper.prepareRequestHeaders(headerMap);
        if (headerTemplate != null) {
            headerTemplate = PropertyPlaceholder.resolvePlaceholders(headerTemplate, requestParams);
            Gson gson = new Gson();
            Map tmpMap = gson.fromJson(headerTemplate, Map.class);
            headerMap.putAll(tmpMap);
        }
        return headerMap;
    }

    /**
     * Returns null without a body template. The binary case ignores the resolved template and
     * takes its bytes from the call parameters instead.
     */
    protected HttpEntity buildHttpEntity(String bodyTemplate,
                                         BodyType bodyType, String charset, Map<String, Object> requestParams) {
        if (bodyTemplate == null) {
            return null;
        }

        bodyTemplate = PropertyPlaceholder.resolvePlaceholders(bodyTemplate, requestParams);
        ContentType contentType = this.toContentType(bodyType);
        if ((contentType == ContentType.APPLICATION_JSON)
                || (contentType == ContentType.APPLICATION_XML)
                || (contentType == ContentType.TEXT_PLAIN)) {
            return this.toStringEntity(bodyTemplate, contentType, charset);
        } else if (contentType == ContentType.APPLICATION_FORM_URLENCODED) {
            return this.toFormEntity(bodyTemplate, charset);
        } else if (contentType == ContentType.APPLICATION_OCTET_STREAM) {
            return this.toOctetEntity(requestParams);
        } else {
            throw new IllegalArgumentException(String.format(
                    "Unsupported content type '%s'!", contentType));
        }
    }

    /**
     * BodyType values other than BINARY, JSON, XML and FORM, null included, are sent as text/plain.
     */
    protected ContentType toContentType(BodyType bodyType) {
        if (bodyType == BodyType.BINARY) {
            return ContentType.APPLICATION_OCTET_STREAM;
        } else if (bodyType == BodyType.JSON) {
            return ContentType.APPLICATION_JSON;
        } else if (bodyType == BodyType.XML) {
            return ContentType.APPLICATION_XML;
        } else if (bodyType == BodyType.FORM) {
            return ContentType.APPLICATION_FORM_URLENCODED;
        } else {
            return ContentType.TEXT_PLAIN;
        }
    }

    /**
     * A null body is sent as an empty entity. A charset name Java does not support surfaces as
     * OperationRuntimeException.
     */
    protected StringEntity toStringEntity(String body,
                                          ContentType contentType, String charset) {
        try {
            body = body == null ? "" : body;
            return new StringEntity(body, contentType.getMimeType(), charset);
        } catch (UnsupportedEncodingException e) {
            throw new OperationRuntimeException(e);
        }
    }

    /**
     * Pairs are URL-encoded with the entry point's charset. Their order follows HashMap iteration,
     * not the order of lines in the template.
     */
    protected UrlEncodedFormEntity toFormEntity(String body, String charset) {
        Map<String, String> params = this.parseFormTemplate(body);
        List<NameValuePair> pairs = new LinkedList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            return new UrlEncodedFormEntity(pairs, charset);
        } catch (UnsupportedEncodingException e) {
            throw new OperationRuntimeException(e);
        }
    }

    /**
     * Each line is split at its first colon, so "time: 10:30" gives name "time" and value "10:30".
     * Only the value is trimmed, which also drops a trailing carriage return. Names keep their
     * spaces, and a repeated name keeps its last value.
     */
    protected Map<String, String> parseFormTemplate(String bodyTemplate) {
        String[] kvPairs = bodyTemplate.split("\n");
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kvPairs.length; i++) {
            String[] kv = kvPairs[i].split(":", 2);
            // A line without a colon, such as a blank one, holds no pair.
            if (kv.length == 2)
                params.put(kv[0], kv[1].trim());
        }
        return params;
    }

    /**
     * Takes only the first value in the parameter map's iteration order, which must be an
     * InputStream or a byte array. An empty map makes next() throw NoSuchElementException. That
     * error and the unsupported-format error are both wrapped again by the catch.
     */
    protected ByteArrayEntity toOctetEntity(Map<String, Object> params) {
        try {
            Object v = params.values().iterator().next();
            byte[] data = null;
            if (v instanceof InputStream) {
                data = InputStreamUtils.readInputStream((InputStream) v, -1);
            } else if (v instanceof byte[]) {
                data = (byte[]) v;
            } else {
                throw new OperationRuntimeException(
                        "Unsupported data format!");
            }
            return new ByteArrayEntity(data,
                    ContentType.APPLICATION_OCTET_STREAM);
        } catch (Exception e) {
            throw new OperationRuntimeException(e);
        }
    }

    /**
     * A new client with the helper's redirect strategy is built for every request and closed
     * afterwards. The entity is consumed before the response is closed, and the client is closed
     * even when execute throws.
     */
    protected String doRequest(String uri, HttpUriRequest httpUriRequest)
            throws IOException {
        CloseableHttpClient httpClient = HttpClientHelper.generateClient(
                null, null, new HttpClientHelper.DefaultRedirectStrategy(), null);
        CloseableHttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpUriRequest);
            return this.toResponseObject(httpResponse);
        } finally {
            if (httpResponse != null) {
                EntityUtils.consumeQuietly(httpResponse.getEntity());
                httpResponse.close();
            }
            httpClient.close();
        }
    }

    /**
     * Octet-stream, image, audio and video bodies are returned as Base64 text, and everything else
     * is decoded as a string. Example: "image/png; q=1" reduces to "image/png" with main type
     * "image", so it is Base64-encoded. A type without a slash keeps main type "application" and
     * is decoded as text unless it equals the octet-stream type.
     */
    protected String toResponseObject(HttpResponse httpResponse)
            throws IOException {
        // A response without a body, such as 204, answers empty text.
        if (httpResponse.getEntity() == null) {
            return "";
        }
        String contentType = this.getContentType(httpResponse);
        String mainType = "application";
        int index = contentType.indexOf("/");
        if (index != -1) {
            mainType = contentType.substring(0, index);
        }

        // The charset comes from the Content-Type header if present, otherwise utf-8.
        ContentType type = ContentType.getLenient(httpResponse.getEntity());
        String charset = "utf-8";
        if (type != null && type.getCharset() != null) {
            charset = type.getCharset().name();
        }
        // The whole body is read into memory before the choice between Base64 and text is made.
        byte[] bytes = IOUtils.toByteArray(httpResponse.getEntity()
                .getContent());
        if (contentType.equals(ContentType.APPLICATION_OCTET_STREAM
                .getMimeType())
                || mainType.equals("image")
                || mainType.equals("audio")
                || mainType.equals("video")) {
            return Base64.encodeBase64String(bytes);
        } else {
            return new String(bytes, charset);
        }
    }

    /**
     * Returns the media type without its parameters, for example "text/html; charset=utf-8" gives
     * "text/html". Case is kept as sent, so "Image/PNG" has main type "Image" and toResponseObject
     * decodes it as text.
     */
    protected String getContentType(HttpResponse httpResponse) {
        // A response without a Content-Type header is read as text.
        Header header = httpResponse.getEntity().getContentType();
        String contentType = header == null ? "" : header.getValue();
        int index = contentType.indexOf(';');
        if (index != -1) {
            return contentType.substring(0, index);
        }

        return contentType;
    }

    /**
     * The graph is loaded with the call parameters before a caller is taken, so a missing graph
     * fails without touching the pool. The graph id is recorded in place of a url.
     */
    protected String callApiGraph(String principal,
                                  ApiEntryPoint apiEntryPoint,
                                  Map<String, Object> mapParams,
                                  Map<String, Object> callingContext,
                                  ApiCallingRecord apiCallingRecord) {
        ApiGraph apiGraph = this.apiGraphSupplier.loadApiGraph(
                apiEntryPoint.getApiGraphId(), mapParams);
        if (apiGraph == null) {
            throw new ResourceNotFoundException(
                    String.format(
                            "The graph of api entry point '%s' doesn't existed!",
                            apiEntryPoint.getId()));
        }
        ApiGraphCaller apiGraphCaller = null;
        apiCallingRecord.setUrl(apiEntryPoint.getApiGraphId());
        // When allocCaller throws, apiGraphCaller stays null, so finally releases nothing. Once
        // allocation succeeds, the caller goes back to the pool on success, on a failed result and
        // on an exception alike.
        try {
            apiGraphCaller = this.allocCaller();
            ApiGraphResult apiGraphResult = apiGraphCaller.call(principal,
                    apiGraph);
            // Any state other than FINISHED is a failure. The graph's error message and io actions
            // go onto the record before the throw, and call keeps that message instead of a stack
            // trace.
            if (apiGraphResult.getRunningState() == RunningState.FINISHED) {
                return ApiGraphResultHelper.parseResultAsJson(apiGraphResult);
            } else {
                apiCallingRecord
                        .setException(apiGraphResult.getErrorMessage());
                apiCallingRecord.setIoActions(apiGraphResult
                        .getIoActionList());
                throw new CallingApiEntryException(
                        String.format("Calling api '%s' failed!",
                                apiEntryPoint.getApiGraphId()));
            }
        } catch (Throwable t) {
            // This also wraps the exception thrown just above, so the root message call returns is
            // that inner CallingApiEntryException's message.
            throw new CallingApiEntryException(String.format(
                    "Calling api '%s' failed!", apiEntryPoint.getApiGraphId()),
                    t);
        } finally {
            if (apiGraphCaller != null) {
                this.releaseCaller(apiGraphCaller);
            }
        }
    }

    /**
     * Reuses an idle caller from the pool head first. A new caller is built only when the pool is
     * empty and fewer than the maximum have been created; otherwise QuotaExceededException is
     * thrown, which callApiGraph wraps. Example: with a maximum of 2, two overlapping calls create
     * two callers, and a third overlapping call fails.
     */
    protected ApiGraphCaller allocCaller() {
        synchronized (this.apiGraphCallers) {
            if (this.apiGraphCallers.size() > 0) {
                return this.apiGraphCallers.remove(0);
            }

            if (this.currentCallers >= this.denchoConfiguration
                    .getMaxApiGraphCallers()) {
                throw new QuotaExceededException(String.format(
                        "Exceeded apiGraphCaller's quota: %d!",
                        this.denchoConfiguration.getMaxApiGraphCallers()));
            }

            this.currentCallers++;

            return new ApiGraphCaller(
                    this.denchoConfiguration, this.jarGate,
                    this.remoteServiceFinder, this.pythonInteractionContext);
        }
    }

    /**
     * Each allocated caller must be released exactly once. Adding the same caller twice would let
     * allocCaller hand it to two calls at once.
     */
    protected void releaseCaller(ApiGraphCaller apiGraphCaller) {
        synchronized (this.apiGraphCallers) {
            this.apiGraphCallers.add(apiGraphCaller);
        }
    }

}
