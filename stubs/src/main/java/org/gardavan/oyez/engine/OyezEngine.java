/*
 * start runs the graph on its own thread named after the task id and clears started when done; the
 * listener gets one output per sink node, then a finished result.
 */
package org.gardavan.oyez.engine;

import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.oyez.exception.OyezException;
import org.gardavan.oyez.op.PythonInteractionContext;
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.geer.GeneralGeerResult;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.geer.ProcessGraphPayload;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.wangee.job.RunningState;

/**
 * Plain stand-in for the flow engine. It runs no operator: each sink node (no link leaves it)
 * outputs one row of its params, a string column a param. A param still holding ${name} fails the
 * run.
 */
public class OyezEngine {
    protected static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)}");

    protected ProcessGraphGeer processGraphGeer;
    protected ProcessEngineListener processEngineListener;
    protected volatile boolean started;
    protected long pollInterval = 20;
    protected Thread runner;

    public OyezEngine(Properties envProperties, FlowNodeBuilder flowNodeBuilder, RemoteServiceFinder remoteServiceFinder,
            PythonInteractionContext pythonInteractionContext, ProcessGraphGeer processGraphGeer,
            ProcessEngineListener processEngineListener) throws OyezException {
        if (processGraphGeer == null || !(processGraphGeer.getGeeTask().getPayload() instanceof ProcessGraphPayload)) {
            throw new OyezException("No process graph to run!");
        }
        this.processGraphGeer = processGraphGeer;
        this.processEngineListener = processEngineListener;
    }

    public void setProcessEngineListener(ProcessEngineListener processEngineListener) {
        this.processEngineListener = processEngineListener;
    }

    public void start() {
        started = true;
        runner = new Thread(() -> {
            try {
                run();
            } finally {
                started = false;
            }
        }, "oyez-" + processGraphGeer.getGeeTask().getTaskId());
        runner.start();
    }

    public void stop() {
        if (runner != null) {
            runner.interrupt();
        }
        started = false;
    }

    protected void run() {
        GeneralGeerResult result = new GeneralGeerResult(processGraphGeer.getGeeTask().getTaskId());
        try {
            ProcessGraphPayload payload = (ProcessGraphPayload) processGraphGeer.getGeeTask().getPayload();
            FlowNodeMetadata metadata = FlowMetadataUtils.loadFlowNodeMetadataFromString(payload.getProcessGraph());
            for (FlowNodeMetadata.Node node : metadata.getNodes()) {
                for (String value : node.getParams().values()) {
                    Matcher matcher = PLACEHOLDER.matcher(value);
                    // With a param value of Hi ${who}, group 1 is who, so the run fails before any
                    // output is sent.
                    if (matcher.find()) {
                        throw new IllegalStateException(String.format("Parameter '%s' of node '%s' is not given!", matcher.group(1), node.getId()));
                    }
                }
            }
            for (FlowNodeMetadata.Node node : metadata.getNodes()) {
                if (metadata.getLinks().stream().noneMatch(link -> link[0].equals(node.getId()))) {
                    ColumnSetMetadata columns = new ColumnSetMetadata();
                    node.getParams().keySet().forEach(name -> columns.addColumn(name, DataTypeUtils.STRING_TYPE));
                    PlRowSet plRowSet = new PlRowSet(columns);
                    plRowSet.addRow(node.getParams().values().toArray());
                    processEngineListener.onOutputResult(node.getId(), "output", plRowSet);
                }
            }
            result.setRunningState(RunningState.FINISHED);
        } catch (Exception e) {
            result.setRunningState(RunningState.FAILURE);
            result.setErrorMessage(e.getMessage());
        }
        result.setEndTime(new Date());
        processEngineListener.onProcessFinished(result);
    }
}
