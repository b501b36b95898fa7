/*
 * Holds a task id made at construction plus job settings from setters; only id and payload are
 * readable.
 */
package org.gardavan.wangee.job;

import java.util.Date;

import org.gardavan.util.bizo.UUIDUtils;

/**
 * Stand-in for the platform's task: a fresh task id and the job's settings.
 */
public class GeneralGeeTask implements GeeTask {
    protected String taskId = UUIDUtils.compressedUUID();
    protected String jobId;
    protected String jobType;
    protected String owner;
    protected Date startTime;
    protected RunningState runningState;
    protected long maxExpectedRuntime;
    protected Object payload;

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setRunningState(RunningState runningState) {
        this.runningState = runningState;
    }

    public void setMaxExpectedRuntime(long maxExpectedRuntime) {
        this.maxExpectedRuntime = maxExpectedRuntime;
    }
}
