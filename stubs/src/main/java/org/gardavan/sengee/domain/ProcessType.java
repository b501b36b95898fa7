package org.gardavan.sengee.domain;

/**
 * Stand-in for the platform's graph types.
 */
public enum ProcessType {
    APIFLOW;
}
