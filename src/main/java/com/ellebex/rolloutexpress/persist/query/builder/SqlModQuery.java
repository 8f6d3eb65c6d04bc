package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * Interface to mark those SQL queries that modify rows in the database after
 * execution. For the most part this interface is useful in optimizing the
 * cache flush behavior after there is a modifying query.
 *
 */
public interface SqlModQuery
    extends SqlQuery
{
    /**
     * QueryExecutor invalidates this table's class-map cache after a modifying query that is not
     * an insert.
     */
    public Table getModTable();
}
