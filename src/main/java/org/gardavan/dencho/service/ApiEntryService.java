/*
 * Interface with no methods; ApiEntryServiceEx extends it to add graph syncing.
 */
package org.gardavan.dencho.service;

public interface ApiEntryService {
}
