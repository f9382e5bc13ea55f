// Stand-in for LiteOrm's where-clause builder, which no registry serves.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a where clause. It keeps "?" placeholders and its values are bound as parameters, never
 * spliced in.
 */
public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /** Sets the clause, e.g. where("uid = ?", new Object[]{uid}), replacing any earlier one. */
    public WhereBuilder where(String clause, Object[] whereArgs) {
        where.setLength(0);
        args.clear();
        return append("(" + clause + ")", whereArgs);
    }

    /** Appends " AND (clause)". */
    public WhereBuilder and(String clause, Object[] whereArgs) {
        return append(" AND (" + clause + ")", whereArgs);
    }

    /** Appends "column=?" bound to value. */
    public WhereBuilder equals(String column, Object value) {
        return append(column + "=?", value);
    }

    /** Appends " AND column=?" bound to value. */
    public WhereBuilder andEquals(String column, Object value) {
        return append(" AND " + column + "=?", value);
    }

    WhereBuilder append(String part, Object... values) {
        where.append(part);
        if (values != null) {
            for (Object value : values) {
                args.add(value);
            }
        }
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** The clause without "WHERE", or null when nothing was set. */
    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    /** The bound values as SQLite strings; booleans become 1/0 like the stored columns. */
    public String[] getWhereArgs() {
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            Object arg = args.get(i);
            result[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0")
                    : arg == null ? null : String.valueOf(arg);
        }
        return result;
    }
}
