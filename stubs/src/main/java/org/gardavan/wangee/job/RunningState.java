package org.gardavan.wangee.job;

/**
 * Stand-in for the platform's job states.
 */
public enum RunningState {
    RUNNING, FINISHED, FAILURE;
}
