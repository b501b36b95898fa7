package org.gardavan.sengee.dto;

import org.gardavan.sengee.dev.ComputionFramework;

/**
 * Stand-in for the platform's process graph; columnMetadataSet is its output metadata as JSON.
 */
public class DtoProcessGraph {
    protected String id;
    protected String alias;
    protected ComputionFramework computionFramework;
    protected String graphType;
    protected String groupId;
    protected boolean encrypt;
    protected String graphXml;
    protected String columnMetadataSet;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public ComputionFramework getComputionFramework() {
        return computionFramework;
    }

    public void setComputionFramework(ComputionFramework computionFramework) {
        this.computionFramework = computionFramework;
    }

    public String getGraphType() {
        return graphType;
    }

    public void setGraphType(String graphType) {
        this.graphType = graphType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String getGraphXml() {
        return graphXml;
    }

    public void setGraphXml(String graphXml) {
        this.graphXml = graphXml;
    }

    public String getColumnMetadataSet() {
        return columnMetadataSet;
    }

    public void setColumnMetadataSet(String columnMetadataSet) {
        this.columnMetadataSet = columnMetadataSet;
    }
}
