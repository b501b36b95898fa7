package org.gardavan.sengee.domain.core;

/**
 * Stand-in for the platform's graph variable.
 */
public class GeeGraphVariable {
    protected String name;
    protected String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
