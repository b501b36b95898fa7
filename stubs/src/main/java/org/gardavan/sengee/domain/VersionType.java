package org.gardavan.sengee.domain;

/**
 * Stand-in for the platform's graph version types.
 */
public enum VersionType {
    RELEASE;
}
