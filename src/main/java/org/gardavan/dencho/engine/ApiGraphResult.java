/*
 * Extends the general engine result with IO actions, kept in the order they are added, and a
 * single row set that merges every output reported.
 */
package org.gardavan.dencho.engine;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.sengee.geer.GeneralGeerResult;
import org.gardavan.sengee.io.IOAction;

public class ApiGraphResult extends GeneralGeerResult {
    protected List<IOAction> ioActionList = new LinkedList<IOAction>();
    protected PlRowSet plRowSet;

    public ApiGraphResult(String taskId) {
        super(taskId);
    }

    public List<IOAction> getIoActionList() {
        return ioActionList;
    }

    public void addIOAction(IOAction ioAction) {
        this.ioActionList.add(ioAction);
    }

    public PlRowSet getPlRowSet() {
        return plRowSet;
    }

    public void setPlRowSet(PlRowSet plRowSet) {
        // The first non-null row set is stored as is, not copied. Later sets are appended into it
        // with `addAll`, so the set passed first is changed by the sets that come after it.
        if (this.plRowSet == null)
            this.plRowSet = plRowSet;
        else
            this.plRowSet.addAll(plRowSet);
    }
}
