/*
 * Serializable data holder for an API graph: its id, its XML text, a map of running properties and
 * a map from each string key to a set of strings. It has plain getters and setters with no checks
 * or copying, so each getter hands back the stored map itself and callers' changes to it show in
 * the graph.
 */
package org.gardavan.dencho.aep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApiGraph implements Serializable {
    protected String apiGraphId;
    protected String graphXml;
    /**
     * Starts as an empty HashMap, so getRunningProps is non-null unless setRunningProps is given
     * null.
     */
    protected Map<String, String> runningProps = new HashMap<String, String>();
    /**
     * Unlike runningProps it has no initial value, so getDependencies returns null until
     * setDependencies is called.
     */
    protected Map<String, Set<String>> dependencies;

    public String getApiGraphId() {
        return apiGraphId;
    }

    public void setApiGraphId(String apiGraphId) {
        this.apiGraphId = apiGraphId;
    }

    public String getGraphXml() {
        return graphXml;
    }

    public void setGraphXml(String graphXml) {
        this.graphXml = graphXml;
    }

    public Map<String, Set<String>> getDependencies() {
        return dependencies;
    }

    public void setDependencies(Map<String, Set<String>> dependencies) {
        this.dependencies = dependencies;
    }

    public Map<String, String> getRunningProps() {
        return runningProps;
    }

    public void setRunningProps(Map<String, String> runningProps) {
        this.runningProps = runningProps;
    }
}
