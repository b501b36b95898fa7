package org.gardavan.dencho.service;

import org.gardavan.dencho.aep.ApiEntry;

public interface ApiEntrySynchronizer {
    String getScopeName();

    void createApiEntry(String scopeName, ApiEntry apiEntry);

    void updateApiEntry(String scopeName, ApiEntry apiEntry);

    /**
     * Delete needs only the entry id, while create and update take the whole entry.
     */
    void deleteApiEntry(String scopeName, String apiEntryId);
}
