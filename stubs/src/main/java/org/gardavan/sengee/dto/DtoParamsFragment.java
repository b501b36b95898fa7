/*
 * Plain holder of one string.
 */
package org.gardavan.sengee.dto;

/**
 * Stand-in for the platform's parameter fragment.
 */
public class DtoParamsFragment {
    protected String groupParameter;

    public String getGroupParameter() {
        return groupParameter;
    }

    public void setGroupParameter(String groupParameter) {
        this.groupParameter = groupParameter;
    }
}
