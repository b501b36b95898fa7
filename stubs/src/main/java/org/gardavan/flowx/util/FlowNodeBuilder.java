package org.gardavan.flowx.util;

import java.io.IOException;

import org.gardavan.util.cntr.IsolatedComponentLoader;

/**
 * Stand-in for the platform's operator builder: it holds the loader of the operators' jars.
 */
public class FlowNodeBuilder {
    protected IsolatedComponentLoader componentLoader;

    public FlowNodeBuilder(IsolatedComponentLoader componentLoader) {
        this.componentLoader = componentLoader;
    }

    public void close() {
        try {
            componentLoader.close();
        } catch (IOException e) {
            // closing is best effort
        }
    }
}
