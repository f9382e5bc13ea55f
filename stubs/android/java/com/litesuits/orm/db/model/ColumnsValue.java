// Stand-in for LiteOrm's column/value set of a bulk update, which no registry serves.
package com.litesuits.orm.db.model;

/** values[i] is written to columns[i]. */
public class ColumnsValue {
    public final String[] columns;
    public final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        if (columns.length != values.length) {
            throw new IllegalArgumentException("columns and values differ in length");
        }
        this.columns = columns;
        this.values = values;
    }
}
