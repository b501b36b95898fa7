package org.gardavan.sengee.geer;

import java.util.Date;

import org.gardavan.wangee.job.RunningState;

/**
 * Stand-in for the platform's result of a graph run.
 */
public interface GeerResult {
    Date getEndTime();

    RunningState getRunningState();

    String getErrorMessage();

    String getLog();
}
