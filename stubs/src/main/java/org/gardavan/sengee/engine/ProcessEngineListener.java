package org.gardavan.sengee.engine;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.OperatorTracker;

/**
 * Stand-in for the platform's listener of a graph engine's run.
 */
public interface ProcessEngineListener {
    void onTrackUrl(String trackName, String trackUrl);

    void onIOFinished(IOAction ioAction);

    void onOutputResult(String nodeId, String outputId, PlRowSet plRowSet);

    void onOperatorFinished(OperatorTracker operatorTracker);

    void onProcessFinished(GeerResult geerResult);
}
