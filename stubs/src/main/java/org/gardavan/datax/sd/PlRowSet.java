/*
 * Rows are plain arrays kept as added; getRowsAsMaps pairs cells by column index, so a row shorter
 * than the metadata throws.
 */
package org.gardavan.datax.sd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's row set: its metadata and its rows.
 */
public class PlRowSet {
    protected ColumnSetMetadata columnSetMetadata;
    protected List<Object[]> rows = new ArrayList<>();

    public PlRowSet(ColumnSetMetadata columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }

    public ColumnSetMetadata getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void addRow(Object[] row) {
        rows.add(row);
    }

    public int getRowsCount() {
        return rows.size();
    }

    public Object[] getRow(int index) {
        return rows.get(index);
    }

    public List<Object[]> getRows() {
        return rows;
    }

    /**
     * Each row as column name to cell, in column order.
     */
    public List<Map<String, Object>> getRowsAsMaps() {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (Object[] row : rows) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < columnSetMetadata.getColumnsCount(); i++) {
                map.put(columnSetMetadata.getColumnName(i), row[i]);
            }
            maps.add(map);
        }
        return maps;
    }

    public void addAll(PlRowSet other) {
        rows.addAll(other.getRows());
    }
}
