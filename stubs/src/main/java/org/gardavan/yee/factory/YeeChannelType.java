package org.gardavan.yee.factory;

/**
 * Stand-in for the cluster client's channel kinds.
 */
public enum YeeChannelType {
    Netty;
}
