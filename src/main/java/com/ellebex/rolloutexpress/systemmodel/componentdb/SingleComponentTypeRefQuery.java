/*
 * Builds queries that load one ComponentTypeRef, found by name with a "byName" cache key or by its
 * ID, and returns it as a normal object or as a read-only view.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class SingleComponentTypeRefQuery extends SingleObjectQueryImpl {

	private static final ComponentTypeRefSQLOps TABLE =
		new ComponentTypeRefSQLOps("ctrT");
	

	public static SingleComponentTypeRefQuery byName(String name) {
		
		// Each name lookup is given the "byName" cache and a key built from the name alone, which
		// the private constructor passes to the base query with the condition and error mapper.
		String cacheName = "byName";
		CacheKey cacheKey = SingleObjectByNameCache.createKey (name);

		SingleObjectErrorMapper mapper = 
			getByNameErrorMapper(name);
		
		return new SingleComponentTypeRefQuery(
			TABLE.isName(name), cacheName, cacheKey, mapper);
	}
	
	
	private SingleComponentTypeRefQuery(
		ConditionalExpression whereCondition, String cacheName, CacheKey cacheKey,
		SingleObjectErrorMapper errorMapper)
	{
		super(
			TABLE, whereCondition, cacheName, cacheKey, errorMapper);
	}


	/**
	 * Package-private, so ID-based queries are built only from within this package.
	 */
	SingleComponentTypeRefQuery(ComponentTypeRefID ID) {
		super(TABLE, ID);
	}
	
	public ComponentTypeRef select()
		throws RPCException, PersistenceManagerException
	{
		return select(false);
	}


	/**
	 * Both public selects end here; the flag is the only processor argument that changes between
	 * them.
	 */
	private ComponentTypeRef select(boolean createReadOnlyView)
		throws RPCException, PersistenceManagerException
	{
		return (ComponentTypeRef)
			select(new ComponentTypeRefProcessor(
				getTable(), true, createReadOnlyView));
	}


	public ComponentTypeRef selectReadOnlyView()
		throws RPCException, PersistenceManagerException
	{
		return select(true);
	}

}
