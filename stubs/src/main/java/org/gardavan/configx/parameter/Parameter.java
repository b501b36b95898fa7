package org.gardavan.configx.parameter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's parameter: a name and its control properties, such as c_Desc.
 */
public class Parameter implements Parameterization {
    protected String name;
    protected Map<String, String> ctrlProperties = new LinkedHashMap<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addCtrlProperty(String key, String value) {
        ctrlProperties.put(key, value);
    }

    public Map<String, String> getCtrlProperties() {
        return ctrlProperties;
    }
}
