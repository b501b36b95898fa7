package org.gardavan.datax.util.sd;

import com.google.gson.Gson;

import org.gardavan.datax.sd.ColumnSetMetadata;

/**
 * Stand-in for the platform's row set helpers.
 */
public abstract class RowSetUtils {

    public static ColumnSetMetadata toColumnSetMetadata(String json) {
        return new Gson().fromJson(json, ColumnSetMetadata.class);
    }
}
