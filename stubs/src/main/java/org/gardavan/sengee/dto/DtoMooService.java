package org.gardavan.sengee.dto;

/**
 * Stand-in for the platform's model service of a bundle.
 */
public class DtoMooService {
    protected String restUrl;

    public DtoMooService(String restUrl) {
        this.restUrl = restUrl;
    }

    public String getRestUrl() {
        return restUrl;
    }
}
