package org.gardavan.yee.factory;

import java.util.Properties;

import org.gardavan.yee.channel.YeeClientChannel;

/**
 * Plain stand-in for the cluster client's channel factory.
 */
public abstract class YeeFactory {

    public static YeeClientChannel createYeeClientChannel(YeeChannelType channelType, String nodeId, Properties props) {
        return new YeeClientChannel(nodeId);
    }
}
