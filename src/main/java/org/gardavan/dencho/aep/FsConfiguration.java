/*
 * Plain holder for file-system settings: a parameter file, a base directory, a broker name and
 * type, and a list of configuration files. No setter checks its input.
 */
package org.gardavan.dencho.aep;

import java.util.ArrayList;
import java.util.List;

public class FsConfiguration {
    protected String parameterFile;
    protected String baseDir;
    protected String brokerName;
    protected String brokerType;
    /**
     * Starts as an empty list. The getter returns this same list, so callers can add to it in
     * place, and the setter may replace it with null.
     */
    protected List<String> confFiles = new ArrayList<String>();

    public String getParameterFile() {
        return parameterFile;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public String getBrokerType() {
        return brokerType;
    }

    public List<String> getConfFiles() {
        return confFiles;
    }

    public void setParameterFile(String parameterFile) {
        this.parameterFile = parameterFile;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public void setBrokerType(String brokerType) {
        this.brokerType = brokerType;
    }

    public void setConfFiles(List<String> confFiles) {
        this.confFiles = confFiles;
    }
}
