/*
 * Standalone listener that creates its own `ApiGraphResult` from the task id. It collects IO
 * actions and merged output rows, and copies the final end time, state, error message and log when
 * the process finishes. Track URLs and operator events are ignored. Unlike the inner listener in
 * `ApiGraphCaller`, it closes nothing when the run ends.
 */
package org.gardavan.dencho.engine;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.OperatorTracker;

public class DenchoEngineListener implements ProcessEngineListener {
    protected ApiGraphResult apiGraphResult;

    public DenchoEngineListener(String taskId) {
        this.apiGraphResult = new ApiGraphResult(taskId);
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
        apiGraphResult.setPlRowSet(plRowSet);
    }

    @Override
    public void onOperatorFinished(OperatorTracker operatorTracker) {
    }

    @Override
    public void onProcessFinished(GeerResult geerResult) {
        this.apiGraphResult.setEndTime(geerResult.getEndTime());
        this.apiGraphResult.setRunningState(geerResult.getRunningState());
        this.apiGraphResult.setErrorMessage(geerResult.getErrorMessage());
        this.apiGraphResult.setLog(geerResult.getLog());
    }

    public ApiGraphResult getApiGraphResult() {
        return apiGraphResult;
    }
}
