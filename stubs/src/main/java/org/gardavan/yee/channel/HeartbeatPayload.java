package org.gardavan.yee.channel;

/**
 * Stand-in for the cluster client's heartbeat body.
 */
public interface HeartbeatPayload {
    byte[] getPayload();
}
