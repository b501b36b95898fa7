package org.gardavan.dencho.dto;

import java.io.Serializable;

/**
 * One parameter of an API entry. Stored as JSON and read back as a graph variable, so the names
 * follow GeeGraphVariable.
 */
public class DtoParameter implements Serializable {
    protected String name;
    protected String description;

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
}
