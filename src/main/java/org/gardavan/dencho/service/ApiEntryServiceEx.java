/*
 * Adds one operation to ApiEntryService: syncing an API graph from its id and XML.
 */
package org.gardavan.dencho.service;

public interface ApiEntryServiceEx extends ApiEntryService {
    void syncApiGraph(String apiGraphId, String graphXml);
}
