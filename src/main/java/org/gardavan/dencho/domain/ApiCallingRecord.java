/*
 * Records one API invocation as a JPA entity in CHO_API_CALLING_RECORD: when it started, how long
 * it ran, which API and URL were called with which parameters, who called it, its running state
 * and any exception text. Single-table inheritance keeps rows of any subclass in this same table.
 * The list of I/O actions lives only in memory and is never written to the table.
 */
package org.gardavan.dencho.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.gardavan.sengee.io.IOAction;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.wangee.job.RunningState;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "CHO_API_CALLING_RECORD")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class ApiCallingRecord implements Serializable {

    /**
     * The id is assigned as soon as the object is constructed, so a record has its key before it
     * is saved; setId can replace it, and the column holds at most 24 characters.
     */
    @Id
    @Column(name = "RES_ID", length = 24)
    private String id = UUIDUtils.compressedUUID();

    /**
     * Declared non-nullable, so a start time must be set before the record is persisted.
     */
    @Column(name = "START_TIME", nullable = false, length = 11)
    protected Date startTime;

    /**
     * Primitive long, so an unset value is stored as 0 rather than null; duration behaves the same
     * way.
     */
    @Column(name = "START_NANO_TIME")
    protected long startNanoTime;

    @Column(name = "DURATION")
    protected long duration;

    @Column(name = "API_NAME", length = 128)
    protected String apiName;

    @Column(name = "URL", length = 1024)
    protected String url;

    /**
     * Mapped as a character large object so parameter text has no column length limit, unlike url
     * and caller, which are capped at 1024 characters.
     */
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "PARAMS")
    protected String parameters;

    @Column(name = "CALLER", length = 1024)
    protected String caller;

    /**
     * Stored as the enum constant's name, so renaming a RunningState constant leaves older rows
     * unreadable; the value is required and limited to 16 characters.
     */
    @Column(name = "RUNNING_STATE", nullable = false, length = 16)
    @Enumerated(EnumType.STRING)
    protected RunningState state;

    /**
     * Exception text is also a character large object, so long traces fit without truncation.
     */
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "EXCEPTION")
    protected String exception;

    /**
     * Not persisted, so a record loaded from the database starts with a fresh empty list.
     */
    @Transient
    protected List<IOAction> ioActions = new LinkedList<>();

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public long getStartNanoTime() {
        return startNanoTime;
    }

    public void setStartNanoTime(long startNanoTime) {
        this.startNanoTime = startNanoTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public RunningState getState() {
        return state;
    }

    public void setState(RunningState state) {
        this.state = state;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public List<IOAction> getIoActions() {
        return ioActions;
    }

    /**
     * Keeps the given list object itself, so later changes made by the caller show up here.
     */
    public void setIoActions(List<IOAction> ioActions) {
        this.ioActions = ioActions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
