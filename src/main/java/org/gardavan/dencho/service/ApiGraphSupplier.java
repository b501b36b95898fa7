package org.gardavan.dencho.service;

import java.util.Map;

import org.gardavan.dencho.aep.ApiGraph;

public interface ApiGraphSupplier {
    /**
     * The call's parameters go along with the graph id on each load.
     */
    ApiGraph loadApiGraph(String apiGraphId, Map<String, Object> mapParams);
}
