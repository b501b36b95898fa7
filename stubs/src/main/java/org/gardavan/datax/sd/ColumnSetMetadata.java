package org.gardavan.datax.sd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's column set metadata: columns with a name and a type.
 */
public class ColumnSetMetadata {
    protected List<Column> columns = new ArrayList<>();

    public void addColumn(String name, String type) {
        Column column = new Column();
        column.name = name;
        column.type = type;
        columns.add(column);
    }

    public int getColumnsCount() {
        return columns.size();
    }

    public String getColumnName(int index) {
        return columns.get(index).name;
    }

    /**
     * -1 when no column has that name.
     */
    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static class Column {
        protected String name;
        protected String type;
    }
}
