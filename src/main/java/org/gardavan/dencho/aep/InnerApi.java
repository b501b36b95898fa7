/*
 * Serializable holder for an array of API URL strings, stored and returned as the same array
 * reference.
 */
package org.gardavan.dencho.aep;

import java.io.Serializable;

public class InnerApi implements Serializable {
    protected String[] apiUrlArray;

    public String[] getApiUrlArray() {
        return apiUrlArray;
    }

    public void setApiUrlArray(String[] apiUrlArray) {
        this.apiUrlArray = apiUrlArray;
    }
}
