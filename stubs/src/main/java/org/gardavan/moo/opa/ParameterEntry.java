package org.gardavan.moo.opa;

import org.gardavan.configx.parameter.Parameter;

/**
 * Stand-in for the platform's LLM tool parameter: name and description (the c_Desc property).
 */
public class ParameterEntry {
    protected String name;
    protected String description;

    public ParameterEntry(Parameter parameter) {
        this.name = parameter.getName();
        this.description = parameter.getCtrlProperties().get("c_Desc");
    }

    public String getName() {
        return name;
    }

}
