package org.gardavan.sengee.util;

import org.gardavan.datax.sd.ColumnSetMetadata;

/**
 * Stand-in for the platform's metadata helpers.
 */
public abstract class SengeeColumnSetMetadataUtils {

    public static ColumnSetMetadata createSingleUnitMetadata(String type) {
        ColumnSetMetadata metadata = new ColumnSetMetadata();
        metadata.addColumn("unit", type);
        return metadata;
    }
}
