package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's payload of a graph run: the graph XML and what it depends on.
 */
public class ProcessGraphPayload implements Serializable {
    protected String processGraphId;
    protected String processGraph;
    protected Map<String, Set<String>> dependencies;
    protected Map<String, String> properties = new HashMap<>();

    public void setProcessGraphId(String processGraphId) {
        this.processGraphId = processGraphId;
    }

    public String getProcessGraph() {
        return processGraph;
    }

    public void setProcessGraph(String processGraph) {
        this.processGraph = processGraph;
    }

    public void setDependencies(Map<String, Set<String>> dependencies) {
        this.dependencies = dependencies;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
