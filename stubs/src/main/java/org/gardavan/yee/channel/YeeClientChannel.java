package org.gardavan.yee.channel;

/**
 * Plain stand-in for the cluster client's channel of one node; it sends nothing.
 */
public class YeeClientChannel {
    protected String nodeId;
    protected HeartbeatPayload heartbeatPayload;

    public YeeClientChannel(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setHeartbeatPayload(HeartbeatPayload heartbeatPayload) {
        this.heartbeatPayload = heartbeatPayload;
    }
}
