package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.Date;

import org.gardavan.wangee.job.RunningState;

/**
 * Stand-in for the platform's plain result of a graph run.
 */
public class GeneralGeerResult implements GeerResult, Serializable {
    protected String taskId;
    protected Date endTime;
    protected RunningState runningState;
    protected String errorMessage;
    protected String log;

    public GeneralGeerResult(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public RunningState getRunningState() {
        return runningState;
    }

    public void setRunningState(RunningState runningState) {
        this.runningState = runningState;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
