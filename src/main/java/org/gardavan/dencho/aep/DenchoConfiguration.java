/*
 * Mutable settings shared by the API graph callers. Only the caller limit and the expected runtime
 * are checked, and both must be positive. The other setters accept any value, null included.
 */
package org.gardavan.dencho.aep;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.Validate;

public class DenchoConfiguration implements Serializable {
    /**
     * Also the starting value of `maxApiGraphCallers`.
     */
    public static final int DEFAULT_API_GRAPH_CALLERS = 10;

    protected int maxApiGraphCallers = DEFAULT_API_GRAPH_CALLERS;
    /**
     * Held in seconds; `ApiGraphCaller` converts it to milliseconds for the task.
     */
    protected long maxExpectedRuntime = 2 * 60 * 60;// 2 hours

    /**
     * Passed unchanged to the isolated component loader built for each call, and null until set.
     */
    protected String[] parentFirstPatterns;
    protected String[] parentFirstExcludePatterns;

    /**
     * Given to every engine that a caller builds. The setter can replace this empty default with
     * null.
     */
    protected Properties envProperties = new Properties();
    protected Map<String, Object> yeeProps;
    protected int pythonInteractionPort = 25333;

    public int getMaxApiGraphCallers() {
        return maxApiGraphCallers;
    }

    public void setMaxApiGraphCallers(int maxApiGraphCallers) {
        // Zero and negative values throw `IllegalArgumentException`, and the old value is kept.
        Validate.isTrue(maxApiGraphCallers > 0, "maxApiGraphCallers should be bigger than 0!");
        this.maxApiGraphCallers = maxApiGraphCallers;
    }

    public long getMaxExpectedRuntime() {
        return maxExpectedRuntime;
    }

    public void setMaxExpectedRuntime(long maxExpectedRuntime) {
        Validate.isTrue(maxExpectedRuntime > 0, "maxExpectedRuntime should be bigger than 0!");
        this.maxExpectedRuntime = maxExpectedRuntime;
    }

    public String[] getParentFirstPatterns() {
        return parentFirstPatterns;
    }

    public void setParentFirstPatterns(String[] parentFirstPatterns) {
        this.parentFirstPatterns = parentFirstPatterns;
    }

    public String[] getParentFirstExcludePatterns() {
        return parentFirstExcludePatterns;
    }

    public void setParentFirstExcludePatterns(String[] parentFirstExcludePatterns) {
        this.parentFirstExcludePatterns = parentFirstExcludePatterns;
    }

    public Properties getEnvProperties() {
        return envProperties;
    }

    public void setEnvProperties(Properties envProperties) {
        this.envProperties = envProperties;
    }

    public int getPythonInteractionPort() {
        return pythonInteractionPort;
    }

    public void setPythonInteractionPort(int pythonInteractionPort) {
        this.pythonInteractionPort = pythonInteractionPort;
    }

    public Map<String, Object> getYeeProps() {
        return yeeProps;
    }

    public void setYeeProps(Map<String, Object> yeeProps) {
        this.yeeProps = yeeProps;
    }
}
