/*
 * Plain holder; parameters stay null until set.
 */
package org.gardavan.moo.opa;

import java.util.List;

/**
 * Stand-in for the platform's LLM tool description.
 */
public class LLMToolEntry {
    protected String name;
    protected String description;
    protected List<ParameterEntry> parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ParameterEntry> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterEntry> parameters) {
        this.parameters = parameters;
    }
}
