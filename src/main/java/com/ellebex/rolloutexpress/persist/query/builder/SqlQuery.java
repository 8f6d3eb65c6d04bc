package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * Interface to mark those SQL nodes that are queries, like select, insert,
 * update, delete.
 *
 * NOTE: This interface has package visibility to prevent querys from
 * being used in SQL ValueList nodes. A query is meant to execute and
 * produce results, not be part of a projection, etc.
 *
 */
interface SqlQuery extends SqlNode {
}
