package org.gardavan.yee.rpc;

/**
 * Stand-in for the cluster's service kinds.
 */
public enum ServiceType {
    CLUSTER;
}
