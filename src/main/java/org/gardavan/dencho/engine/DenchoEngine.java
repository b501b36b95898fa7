/*
 * Engine that blocks its caller until the run ends, and keeps the `ApiGraphResult` to hand back
 * afterwards. It passes null as the last constructor argument of `OyezEngine`.
 */
package org.gardavan.dencho.engine;

import java.util.Properties;

import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.oyez.engine.OyezEngine;
import org.gardavan.oyez.exception.OyezException;
import org.gardavan.oyez.op.PythonInteractionContext;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.service.RemoteServiceFinder;

public class DenchoEngine extends OyezEngine {
    protected ApiGraphResult apiGraphResult;

    public DenchoEngine(Properties envProperties, FlowNodeBuilder flowNodeBuilder, RemoteServiceFinder remoteServiceFinder, PythonInteractionContext pythonInteractionContext, ProcessGraphGeer processGraphGeer, ApiGraphResult apiGraphResult) throws OyezException {
        super(envProperties, flowNodeBuilder, remoteServiceFinder, pythonInteractionContext, processGraphGeer, null);
        this.apiGraphResult = apiGraphResult;
    }

    /**
     * Calls `start` and then sleeps `pollInterval` milliseconds at a time until the inherited
     * `started` flag turns false. If the thread is interrupted while sleeping, the wait ends with
     * a `RuntimeException` wrapping the `InterruptedException`.
     */
    public void startAndWait() {
        start();
        while (started) {
            try {
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public ApiGraphResult getApiGraphResult() {
        return apiGraphResult;
    }
}
