/*
 * JPA entity for one callable API endpoint, stored in the CHO_API_EP table with single-table
 * inheritance, so subclasses share this table and its columns. Most fields are plain persisted
 * values: HTTP method, URL list, templates for headers, parameters and body, result type and
 * example, and a lazily loaded group. The only derived state is apiUrlArray, built from apiUrls on
 * the first getApiUrlArray call and kept until setApiUrlArray replaces it. Changing the URL text
 * after that call therefore needs setApiUrlArray(null) before the new text is seen.
 */
package org.gardavan.dencho.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.dencho.aep.BodyType;
import org.gardavan.dencho.aep.MethodType;
import org.gardavan.domain.core.Resource;
import org.gardavan.sengee.domain.GeeGroup;
import org.hibernate.annotations.Type;

/**
 * A callable API endpoint. Instances sort by the inherited ordinal through compareTo.
 */
@Entity
@Table(name = "CHO_API_EP")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class ApiEntryPoint extends Resource
        implements Comparable<Resource> {

    /**
     * Stored by enum name, so renaming a MethodType constant leaves existing rows unreadable; the
     * column allows null, so callers must handle an endpoint with no method.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "METHOD_TYPE", length = 32, nullable = true)
    private MethodType method;

    /**
     * New endpoints are enabled unless this is cleared.
     */
    @Column(name = "API_ENABLED")
    private boolean apiEnabled = true;

    /**
     * Limited to 256 characters by the column definition; longer values fail when the row is
     * written, not when the setter is called.
     */
    @Column(name = "PORTRAIT", length = 256)
    private String portrait;

    /**
     * Newline-separated URL list. getApiUrlArray derives its array from this text.
     */
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "API_URLS")
    private String apiUrls;

    /**
     * Lazily built cache of apiUrls. Once built, it is not rebuilt by setApiUrls; only
     * setApiUrlArray replaces it.
     */
    @Transient
    private String[] apiUrlArray;

    /**
     * Mapped as a CLOB through MaterializedClobType, so the whole text is read and written as one
     * String; protected, so subclasses sharing this table can use it directly.
     */
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "PARAMS")
    protected String parameters;

    /**
     * Limited to 24 characters by the column; nothing in this class checks the length.
     */
    @Column(name = "GRAPH_ID", length = 24)
    protected String apiGraphId;

    /**
     * Capped at 2048 characters, unlike the template and example fields, which are unbounded
     * CLOBs.
     */
    @Column(name = "CS_METADATA", length = 2048)
    protected String columnSetMetadata;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "HEADERS_TPL")
    protected String headersTemplate;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "PARAMS_TPL")
    protected String parametersTemplate;

    /**
     * Shares the BodyType enum with resultType, but the two are set separately and nothing here
     * keeps them consistent.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "BODY_TYPE", length = 32)
    private BodyType bodyType;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "BODY_TPL")
    protected String bodyTemplate;

    /**
     * Held as free text of up to 32 characters; this class does not check that it names a valid
     * charset.
     */
    @Column(name = "CHARSET", length = 32)
    private String charset;

    @Enumerated(EnumType.STRING)
    @Column(name = "RESULT_TYPE", length = 32)
    protected BodyType resultType;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "RESULT_EXP")
    protected String resultExample;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "DESCRIPTION")
    protected String description;

    /**
     * Kept separately from the group association; nothing in this class keeps groupUri and group
     * in step.
     */
    @Column(name = "GROUP_URI", length = 384)
    private String groupUri;

    /**
     * Required, and stored by enum name.
     */
    @Column(name = "API_TYPE", nullable = false, length = 32)
    @Enumerated(EnumType.STRING)
    private ApiType apiType;

    /**
     * Loaded lazily. Repository queries filter on group.id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    private GeeGroup group;

    public boolean isApiEnabled() {
        return apiEnabled;
    }

    public void setApiEnabled(boolean apiEnabled) {
        this.apiEnabled = apiEnabled;
    }

    public MethodType getMethod() {
        return method;
    }

    public void setMethod(MethodType method) {
        this.method = method;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getApiUrls() {
        return apiUrls;
    }

    /**
     * Does not reset apiUrlArray, so if getApiUrlArray has already run, it keeps returning the old
     * split until setApiUrlArray(null) is called.
     */
    public void setApiUrls(String apiUrls) {
        this.apiUrls = apiUrls;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getApiGraphId() {
        return apiGraphId;
    }

    public void setApiGraphId(String apiGraphId) {
        this.apiGraphId = apiGraphId;
    }

    /**
     * Splits apiUrls on "\n" the first time it is called. For "a\nb\n" the split already drops the
     * trailing empty string and gives ["a","b"]. For "" the split gives [""], which the block
     * below trims to an empty array. With "\r\n" line ends, each entry keeps its "\r".
     */
    public String[] getApiUrlArray() {
        // Rebuilds only when no cached array exists; with apiUrls null the cache stays null and
        // each call falls through to a fresh empty array.
        if (apiUrlArray == null && apiUrls != null) {
            apiUrlArray = apiUrls.split("\n");
            // Removes at most one trailing empty entry, and blank lines inside the text stay, so
            // "a\n\nb" gives ["a","","b"].
            if (apiUrlArray.length > 0
                    && StringUtils.isEmpty(apiUrlArray[apiUrlArray.length - 1])) {
                // Java arrays cannot shrink, so a shorter copy without the last slot replaces the
                // cached array.
                String[] temp = new String[apiUrlArray.length - 1];
                System.arraycopy(apiUrlArray, 0, temp, 0, apiUrlArray.length - 1);
                apiUrlArray = temp;
            }
        }
        // Never returns null. A null apiUrls gives an empty array.
        return apiUrlArray == null ? new String[0] : apiUrlArray;
    }

    public String getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void setColumnSetMetadata(String columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }

    public String getHeadersTemplate() {
        return headersTemplate;
    }

    public void setHeadersTemplate(String headersTemplate) {
        this.headersTemplate = headersTemplate;
    }

    public String getParametersTemplate() {
        return parametersTemplate;
    }

    public void setParametersTemplate(String parametersTemplate) {
        this.parametersTemplate = parametersTemplate;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public String getBodyTemplate() {
        return bodyTemplate;
    }

    public void setBodyTemplate(String bodyTemplate) {
        this.bodyTemplate = bodyTemplate;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupUri() {
        return groupUri;
    }

    public void setGroupUri(String groupUri) {
        this.groupUri = groupUri;
    }

    public ApiType getApiType() {
        return apiType;
    }

    public void setApiType(ApiType apiType) {
        this.apiType = apiType;
    }

    /**
     * Stores the given reference as is, without touching apiUrls. Later changes to that array show
     * through getApiUrlArray, and null makes the next get split apiUrls again.
     */
    public void setApiUrlArray(String[] apiUrlArray) {
        this.apiUrlArray = apiUrlArray;
    }

    public GeeGroup getGroup() {
        return group;
    }

    public void setGroup(GeeGroup group) {
        this.group = group;
    }

    /**
     * Orders by ordinal only, so two endpoints with equal ordinals compare as 0 even when they
     * differ. Integer.compare avoids the overflow a subtraction could cause.
     */
    @Override
    public int compareTo(Resource o) {
        return Integer.compare(getOrdinal(), o.getOrdinal());
    }
}
