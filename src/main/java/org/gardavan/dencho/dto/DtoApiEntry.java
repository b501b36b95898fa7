/*
 * Serializable carrier of every property of an API entry, passed both ways between the web
 * resources and ApiService: the resources hand it in for create, update and call, and get it back
 * from get and list. Its apiType decides which other fields matter. A REMOTE entry is sent to its
 * apiUrlArray, an INNER entry names a bundle in apiGraphId, and a FLOW entry names a process graph
 * there. The template maps and bodyTemplate hold ${name} placeholders that a call fills from
 * mapParams.
 */
package org.gardavan.dencho.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.gardavan.dencho.aep.BodyType;
import org.gardavan.dencho.aep.MethodType;
import org.gardavan.dencho.domain.ApiType;

/**
 * An API entry as the services and web resources exchange it. mapParams carries a call's parameters.
 */
public class DtoApiEntry implements Serializable {
    protected String id;
    protected String name;
    protected String alias;
    protected String groupId;
    protected String principal;
    protected ApiType apiType;
    /**
     * For INNER, the id of a BundleService bundle whose URLs replace apiUrlArray on create; for
     * FLOW, the id of a process graph.
     */
    protected String apiGraphId;
    protected MethodType method;
    protected String[] apiUrlArray;
    protected List<DtoParameter> parameterList;
    /**
     * Maps a header name to a value template. For example, X-Token mapped to ${token} and called
     * with token t1 sends the header X-Token: t1.
     */
    protected Map<String, Object> headersTemplateMap;
    /**
     * Maps a query parameter to a value template. For a GET entry, q mapped to ${word} and called
     * with word=hello requests /get?q=hello.
     */
    protected Map<String, Object> parametersTemplateMap;
    /**
     * Body text with placeholders, sent according to bodyType. For example, FORM turns "name:
     * ${name}" with name "a b" into name=a+b.
     */
    protected String bodyTemplate;
    protected BodyType bodyType;
    protected BodyType resultType;
    protected String resultExample;
    protected String charset;
    protected String description;
    /**
     * JSON text describing the result's columns; ApiService.getResultDescriptor returns it
     * unchanged for a REMOTE entry.
     */
    protected String columnSetMetadata;
    protected String applicationScope;
    protected String tags;
    /**
     * Call-time values for the placeholders, keyed by placeholder name. A value need not be text:
     * a BINARY body call passes an InputStream under data.
     */
    protected Map<String, Object> mapParams;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public ApiType getApiType() {
        return apiType;
    }

    public void setApiType(ApiType apiType) {
        this.apiType = apiType;
    }

    public String getApiGraphId() {
        return apiGraphId;
    }

    public void setApiGraphId(String apiGraphId) {
        this.apiGraphId = apiGraphId;
    }

    public MethodType getMethod() {
        return method;
    }

    public void setMethod(MethodType method) {
        this.method = method;
    }

    public String[] getApiUrlArray() {
        return apiUrlArray;
    }

    public void setApiUrlArray(String[] apiUrlArray) {
        this.apiUrlArray = apiUrlArray;
    }

    public List<DtoParameter> getParameterList() {
        return parameterList;
    }

    public void setParameterList(List<DtoParameter> parameterList) {
        this.parameterList = parameterList;
    }

    public Map<String, Object> getHeadersTemplateMap() {
        return headersTemplateMap;
    }

    public void setHeadersTemplateMap(Map<String, Object> headersTemplateMap) {
        this.headersTemplateMap = headersTemplateMap;
    }

    public Map<String, Object> getParametersTemplateMap() {
        return parametersTemplateMap;
    }

    public void setParametersTemplateMap(Map<String, Object> parametersTemplateMap) {
        this.parametersTemplateMap = parametersTemplateMap;
    }

    public String getBodyTemplate() {
        return bodyTemplate;
    }

    public void setBodyTemplate(String bodyTemplate) {
        this.bodyTemplate = bodyTemplate;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public BodyType getResultType() {
        return resultType;
    }

    public void setResultType(BodyType resultType) {
        this.resultType = resultType;
    }

    public String getResultExample() {
        return resultExample;
    }

    public void setResultExample(String resultExample) {
        this.resultExample = resultExample;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void setColumnSetMetadata(String columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }

    public String getApplicationScope() {
        return applicationScope;
    }

    public void setApplicationScope(String applicationScope) {
        this.applicationScope = applicationScope;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Map<String, Object> getMapParams() {
        return mapParams;
    }

    public void setMapParams(Map<String, Object> mapParams) {
        this.mapParams = mapParams;
    }
}
