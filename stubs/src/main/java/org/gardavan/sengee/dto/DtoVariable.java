package org.gardavan.sengee.dto;

/**
 * Stand-in for the platform's graph variable as handed out.
 */
public class DtoVariable {
    protected String name;
    protected String description;

    public DtoVariable(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
