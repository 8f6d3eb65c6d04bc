/*
 * Builds queries that load one SystemServiceRef, found by name with a "byName" cache key or by its
 * ID, and returns the object built by a SystemServiceRefProcessor.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class SingleSystemServiceRefQuery extends SingleObjectQueryImpl {

	private static final SystemServiceRefSQLOps TABLE =
		new SystemServiceRefSQLOps("ssrT");
	

	public static SingleSystemServiceRefQuery byName(String name) {
		
		// Name lookups carry the "byName" cache and a key made from the name alone, handed through
		// the private constructor to the base query.
		String cacheName = "byName";
		CacheKey cacheKey = SingleObjectByNameCache.createKey(name);

		SingleObjectErrorMapper mapper = getByNameErrorMapper(name);
		
		return new SingleSystemServiceRefQuery(
			TABLE.isName(name), cacheName, cacheKey, mapper);
	}
	
	
	private SingleSystemServiceRefQuery(
		ConditionalExpression whereCondition, String cacheName, CacheKey cacheKey,
		SingleObjectErrorMapper errorMapper)
	{
		super(
			TABLE, whereCondition, cacheName, cacheKey, errorMapper);
	}


	SingleSystemServiceRefQuery(SystemServiceRefID ID) {
		super(TABLE, ID);
	}
	
	/**
	 * Only one view is offered: unlike the component and type-ref queries there is no read-only
	 * select, and the processor gets just the table and a true flag.
	 */
	public SystemServiceRef select()
		throws RPCException, PersistenceManagerException
	{
		return (SystemServiceRef)
			select(new SystemServiceRefProcessor(getTable(), true));
	}

}
