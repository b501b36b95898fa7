/*
 * Serializable bean holding one API entry's name, application scope, method, description, tags,
 * URLs and parameter definitions. Only name, description and parameters have getters; scope,
 * method, tags and URLs are set through setters alone and read only through the protected fields.
 */
package org.gardavan.dencho.aep;

import java.io.Serializable;
import java.util.List;

import org.gardavan.configx.parameter.Parameterization;

/**
 * The view of an API entry that is handed to the ApiEntrySynchronizers of its application scope.
 */
public class ApiEntry implements Serializable {
    protected String name;
    protected String applicationScope;
    protected MethodType method;
    protected String description;
    protected String tags;
    /**
     * One entry can carry several URLs. The setter keeps a reference to the array it is given, not
     * a copy, so later changes to that array show here.
     */
    protected String[] apiUrlArray;
    protected List<Parameterization> parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setApplicationScope(String applicationScope) {
        this.applicationScope = applicationScope;
    }

    public void setMethod(MethodType method) {
        this.method = method;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setApiUrlArray(String[] apiUrlArray) {
        this.apiUrlArray = apiUrlArray;
    }

    public List<Parameterization> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameterization> parameters) {
        this.parameters = parameters;
    }
}
