/*
 * Turns the row set of an API graph result into a plain Java value, and optionally into JSON
 * through Gson.
 */
package org.gardavan.dencho.helper;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.dencho.engine.ApiGraphResult;

public abstract class ApiGraphResultHelper {

    public static Object parseResult(ApiGraphResult apiGraphResult) {
        if (apiGraphResult.getPlRowSet() == null) {
            return null;
        }
        PlRowSet plRowSet = apiGraphResult.getPlRowSet();
        ColumnSetMetadata columnSetMetadata = plRowSet
                .getColumnSetMetadata();
        // With one column, a single row yields just that cell, e.g. one row [42] returns 42, while
        // several rows yield a list of their first cells, e.g. [1],[2] gives [1, 2]; with more
        // columns the rows come back as maps.
        if (columnSetMetadata.getColumnsCount() == 1) {
            if (plRowSet.getRowsCount() == 1) {
                return plRowSet.getRow(0)[0];
            }
            List<Object> list = new LinkedList<>();
            for (Object[] row : plRowSet.getRows()) {
                list.add(row[0]);
            }
            return list;
        }

        return plRowSet.getRowsAsMaps();
    }

    public static String parseResultAsJson(ApiGraphResult apiGraphResult) {
        Object o = parseResult(apiGraphResult);
        // A missing row set yields null rather than the JSON text "null".
        if (o == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(o);
    }
}
