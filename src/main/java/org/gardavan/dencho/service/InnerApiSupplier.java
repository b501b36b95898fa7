/*
 * Loads an InnerApi by graph id, with the call's parameters passed along on each load.
 */
package org.gardavan.dencho.service;

import java.util.Map;

import org.gardavan.dencho.aep.InnerApi;

public interface InnerApiSupplier {
    InnerApi loadApiGraph(String apiGraphId, Map<String, Object> mapParams);
}
