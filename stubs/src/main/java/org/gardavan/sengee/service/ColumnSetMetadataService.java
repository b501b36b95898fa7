package org.gardavan.sengee.service;

import org.gardavan.datax.sd.ColumnSetMetadata;

/**
 * Stand-in for the platform's contract of column set metadata by resource.
 */
public interface ColumnSetMetadataService {
    ColumnSetMetadata getColumnSetMetadata(String uri, String portName);
}
