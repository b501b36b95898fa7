package org.gardavan.dencho.service;

import org.gardavan.dencho.aep.ApiEntry;

public interface ApiEntrySynchronizer {
    String getScopeName();

    void createApiEntry(String principal, ApiEntry apiEntry);

    void updateApiEntry(String principal, ApiEntry apiEntry);

    /**
     * Delete needs only the entry's name, while create and update take the whole entry.
     */
    void deleteApiEntry(String principal, String name);
}
