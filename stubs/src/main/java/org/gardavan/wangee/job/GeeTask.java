package org.gardavan.wangee.job;

/**
 * Stand-in for the platform's task contract: its id and the payload the engine runs.
 */
public interface GeeTask {
    String getTaskId();

    Object getPayload();
}
