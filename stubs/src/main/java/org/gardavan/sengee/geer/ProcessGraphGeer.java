package org.gardavan.sengee.geer;

import org.gardavan.wangee.job.GeeTask;

/**
 * Stand-in for the platform's holder of the task a graph engine runs.
 */
public class ProcessGraphGeer {
    protected GeeTask geeTask;

    public ProcessGraphGeer(GeeTask geeTask) {
        this.geeTask = geeTask;
    }

    public GeeTask getGeeTask() {
        return geeTask;
    }
}
