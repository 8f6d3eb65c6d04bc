/*
 * Loads one host set from the shared set table, by ID or by name, and returns either a full
 * HostSet or its summary view. Name lookups also carry a cache name and key.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class SingleHostSetQuery extends SingleObjectQueryImpl {
	private static final HostSetSQLOps TABLE = new HostSetSQLOps("setT");

	public static SingleHostSetQuery byName(String name) {
		// Passes the cache name "byName" and a key created from the name along with the by-name
		// error mapper. The ID constructor passes none of these.
		return new SingleHostSetQuery(TABLE.isName(name), "byName",
				SingleObjectByNameCache.createKey(name),
				getByNameErrorMapper(name));
	}

	private SingleHostSetQuery(ConditionalExpression whereCondition) {
		super(TABLE, whereCondition);
	}

	private SingleHostSetQuery(ConditionalExpression whereCondition,
			String cacheName, CacheKey cacheKey, SingleObjectErrorMapper mapper) {
		super(TABLE, whereCondition, cacheName, cacheKey, mapper);
	}

	SingleHostSetQuery(HostSetID ID) {
		super(TABLE, ID);
	}

	public HostSet select() throws RPCException, PersistenceManagerException {
		// Both select methods build their processor from getTable() with the single-result flag
		// set. The cast throws ClassCastException if the processor returns an object of another
		// type.
		CompleteHostSetProcessor processor = new CompleteHostSetProcessor(
				getTable(), true);
		return (HostSet) select(processor);
	}

	public SummaryHostSet selectSummaryView() throws RPCException,
			PersistenceManagerException {
		SummaryHostSetProcessor processor = new SummaryHostSetProcessor(
				getTable(), true);
		return (SummaryHostSet) select(processor);
	}
}
