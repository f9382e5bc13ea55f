// Stand-in for LiteOrm's query builder, which no registry serves.
package com.litesuits.orm.db.assit;

/**
 * A where clause (see {@link WhereBuilder}) plus an ORDER BY, run by LiteOrm.query / queryCount.
 */
public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final WhereBuilder whereBuilder;
    private String orderBy;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        this.whereBuilder = new WhereBuilder(queryClass);
    }

    public static <T> QueryBuilder<T> create(Class<T> queryClass) {
        return new QueryBuilder<T>(queryClass);
    }

    /** Sets the where clause, replacing any earlier one. */
    public QueryBuilder<T> where(String clause, Object[] whereArgs) {
        whereBuilder.where(clause, whereArgs);
        return this;
    }

    /** Appends "column=?". */
    public QueryBuilder<T> whereEquals(String column, Object value) {
        whereBuilder.equals(column, value);
        return this;
    }

    /** Appends "column>?". */
    public QueryBuilder<T> whereGreaterThan(String column, Object value) {
        whereBuilder.append(column + ">?", value);
        return this;
    }

    /** Appends " OR " between two conditions. */
    public QueryBuilder<T> whereAppendOr() {
        whereBuilder.append(" OR ");
        return this;
    }

    /** Sets the ORDER BY clause, e.g. "time desc". */
    public QueryBuilder<T> orderBy(String order) {
        this.orderBy = order;
        return this;
    }

    /** Adds "column DESC" after the current ordering. */
    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + column + " DESC";
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
