/*
 * Runs one API graph synchronously and returns what it produced. `call` first builds a task record
 * whose payload carries the graph XML, dependencies and run properties, then builds an engine
 * around a per-call class loader made from the graph's dependency jars, starts it and blocks until
 * it stops. An inner listener fills the `ApiGraphResult` as the engine reports IO actions, output
 * rows and the final state, and closes the flow node builder when the process finishes. The four
 * collaborators are checked once in the constructor and shared by every call.
 */
package org.gardavan.dencho.aep;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.dencho.engine.ApiGraphResult;
import org.gardavan.dencho.engine.DenchoEngine;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.lang.util.ClassLoaderUtils;
import org.gardavan.oyez.op.PythonInteractionContext;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.geer.ProcessGraphPayload;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.util.cntr.IsolatedComponentLoader;
import org.gardavan.wangee.job.GeeTask;
import org.gardavan.wangee.job.GeneralGeeTask;
import org.gardavan.wangee.job.RunningState;

public class ApiGraphCaller implements Serializable {
    protected DenchoConfiguration denchoConfiguration;
    protected JarGate jarGate;
    protected RemoteServiceFinder remoteServiceFinder;
    protected PythonInteractionContext pythonInteractionContext;


    public ApiGraphCaller(DenchoConfiguration denchoConfiguration, JarGate jarGate, RemoteServiceFinder remoteServiceFinder, PythonInteractionContext pythonInteractionContext) {
        Validate.notNull(denchoConfiguration, "denchoConfiguration is empty!");
        Validate.notNull(jarGate, "jarGate is null!");
        Validate.notNull(remoteServiceFinder, "remoteServiceFinder is null!");
        Validate.notNull(pythonInteractionContext, "pythonInteractionContext is null!");

        this.denchoConfiguration = denchoConfiguration;
        this.jarGate = jarGate;
        this.remoteServiceFinder = remoteServiceFinder;
        this.pythonInteractionContext = pythonInteractionContext;
    }

    /**
     * The engine is stopped in the finally block even if the run or result retrieval throws; it
     * stays null, and nothing is stopped, when building the task or the engine fails.
     */
    public ApiGraphResult call(String principal, ApiGraph apiGraph) {
        DenchoEngine denchoEngine = null;
        try {
            GeeTask geeTask = buildGeeTask(principal, apiGraph);
            denchoEngine = buildDenchoEngine(geeTask, apiGraph);
            denchoEngine.startAndWait();
            return denchoEngine.getApiGraphResult();
        } finally {
            if (denchoEngine != null)
                denchoEngine.stop();
        }
    }

    /**
     * The result object is created here and handed to both the engine and the listener, so
     * whatever the listener records is what `getApiGraphResult` later returns.
     */
    protected DenchoEngine buildDenchoEngine(GeeTask geeTask, ApiGraph apiGraph) {
        FlowNodeBuilder flowNodeBuilder = null;
        try {
            ApiGraphResult apiGraphResult = new ApiGraphResult(geeTask.getTaskId());
            flowNodeBuilder = buildFlowNodeBuilder(apiGraph.getDependencies());
            DenchoEngine denchoEngine = new DenchoEngine(denchoConfiguration.getEnvProperties(), flowNodeBuilder, remoteServiceFinder,
                    pythonInteractionContext, new ProcessGraphGeer(geeTask), apiGraphResult);
            // The listener must be set before `startAndWait` in `call`, or events from the run
            // would not reach the result.
            denchoEngine.setProcessEngineListener(new InnerProcessEngineListener(apiGraphResult, flowNodeBuilder));
            return denchoEngine;
        } catch (Exception e) {
            if (flowNodeBuilder != null)
                flowNodeBuilder.close();
            throw new RuntimeException(e);
        }
    }

    protected GeeTask buildGeeTask(String principal, ApiGraph apiGraph) {
        GeneralGeeTask geeTask = new GeneralGeeTask();
        geeTask.setJobId(apiGraph.getApiGraphId());
        geeTask.setJobType("DenchoApi");
        geeTask.setOwner(principal);
        geeTask.setStartTime(new Date());
        geeTask.setRunningState(RunningState.RUNNING);
        // The configured runtime is in seconds and is multiplied into milliseconds: the default
        // 7200 becomes 7,200,000.
        geeTask.setMaxExpectedRuntime(denchoConfiguration.getMaxExpectedRuntime() * 1000);
        geeTask.setPayload(buildProcessGraphPayload(apiGraph));
        return geeTask;
    }

    protected ProcessGraphPayload buildProcessGraphPayload(ApiGraph apiGraph) {
        ProcessGraphPayload payload = new ProcessGraphPayload();
        payload.setProcessGraphId(apiGraph.getApiGraphId());
        payload.setProcessGraph(apiGraph.getGraphXml());
        payload.setDependencies(apiGraph.getDependencies());
        // Run properties are merged into the payload's existing property map, so a key already
        // present there is overwritten by the graph's value.
        payload.getProperties().putAll(apiGraph.getRunningProps());
        return payload;
    }

    protected FlowNodeBuilder buildFlowNodeBuilder(Map<String, Set<String>> dependencies) throws IOException {
        // Starts empty so that, when the map has no "public" entry, the shared loader gets no
        // extra jars.
        URL[] urls = new URL[0];
        IsolatedComponentLoader componentLoader = null;
        try {
            // The entry is removed from a copy, so the loop below does not also register "public"
            // as a component and the caller's map keeps it.
            dependencies = new HashMap<>(dependencies);
            Set<String> deps = dependencies.remove("public");
            if (deps != null)
                urls = prepareDependencies(deps);
            // The "public" jars form the base loader, parented by the default class loader and
            // using the configured parent-first and exclude patterns.
            componentLoader = new IsolatedComponentLoader(urls, ClassLoaderUtils.getDefaultClassLoader(), denchoConfiguration.getParentFirstPatterns(), denchoConfiguration.getParentFirstExcludePatterns());
            // Every other key becomes a named component with its own jar URLs on top of the base
            // loader.
            for (Map.Entry<String, Set<String>> entry : dependencies.entrySet()) {
                urls = prepareDependencies(entry.getValue());
                componentLoader.registComponent(entry.getKey(), urls);
            }
            return new FlowNodeBuilder(componentLoader);
        } catch (IOException e) {
            IOUtils.closeQuietly(componentLoader);
            throw new SengeeRuntimeException("Invalid dependency url!", e);
        }
    }

    protected URL[] prepareDependencies(Set<String> dependencies) throws IOException {
        // The array is sized to the set and filled in the set's iteration order; an empty set
        // gives an empty array.
        URL[] urls = new URL[dependencies.size()];
        int i = 0;
        for (String dependency : dependencies) {
            urls[i++] = jarGate.getJarURL(dependency);
        }
        return urls;
    }

    /**
     * Listener used by `buildDenchoEngine`. Unlike the standalone listener, it also closes the
     * flow node builder when the process finishes.
     */
    protected class InnerProcessEngineListener implements ProcessEngineListener {
        protected ApiGraphResult apiGraphResult;
        protected FlowNodeBuilder flowNodeBuilder;

        public InnerProcessEngineListener(ApiGraphResult apiGraphResult, FlowNodeBuilder flowNodeBuilder) {
            this.apiGraphResult = apiGraphResult;
            this.flowNodeBuilder = flowNodeBuilder;
        }

        @Override
        public void onTrackUrl(String trackName, String trackUrl) {

        }

        @Override
        public void onIOFinished(IOAction ioAction) {
            apiGraphResult.addIOAction(ioAction);
        }

        @Override
        public void onOutputResult(String nodeId, String outputId, PlRowSet plRowSet) {
            // Node and output ids are ignored, so rows from every output are merged into the one
            // row set held by the result.
            apiGraphResult.setPlRowSet(plRowSet);
        }

        @Override
        public void onOperatorFinished(OperatorTracker operatorTracker) {
        }

        @Override
        public void onProcessFinished(GeerResult geerResult) {
            // End time, state, error message and log are copied from the engine's final result
            // before the builder is closed.
            this.apiGraphResult.setEndTime(geerResult.getEndTime());
            this.apiGraphResult.setRunningState(geerResult.getRunningState());
            this.apiGraphResult.setErrorMessage(geerResult.getErrorMessage());
            this.apiGraphResult.setLog(geerResult.getLog());
            flowNodeBuilder.close();
        }

        public ApiGraphResult getApiGraphResult() {
            return apiGraphResult;
        }
    }
}
