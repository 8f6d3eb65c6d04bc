package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;

/**
 * This class is a helper class to efficiently load Host objects in the system.
 * 
 */

public class SingleHostQuery extends SingleObjectQueryImpl {
	/**
	 * One shared "hostT" table alias backs every query built by this class.
	 */
	private static final HostSQLOps TABLE = new HostSQLOps("hostT");

	/**
	 * Returns an option to load one Host by name.
	 */
	public static SingleHostQuery byName(String name) {
		// Name lookups carry the "byName" cache name, a cache key built from the name and a
		// name-based error mapper.
		return new SingleHostQuery(TABLE.isName(name), "byName",
				SingleObjectByNameCache.createKey(name),
				getByNameErrorMapper(name));
	}

	/**
	 * Returns an option to load one Host by its Installed Component Id
	 */
	public static SingleHostQuery byInstalledComponentID(
			InstalledComponentID inInstalledComponentID) {
		// Unlike byName, this lookup passes no cache name, cache key or error mapper.
		return new SingleHostQuery(TABLE
				.byInstalledComponentID(inInstalledComponentID), null, null,
				null);
	}

	private SingleHostQuery(ConditionalExpression whereCondition,
			String cacheName, CacheKey cacheKey, SingleObjectErrorMapper mapper) {
		super(TABLE, whereCondition, cacheName, cacheKey, mapper);
	}

	SingleHostQuery(HostID id) {
		super(TABLE, id);
	}

	/**
	 * Return a single Host for this option.
	 * 
	 * @throws RPCException
	 *             if there is a system error during the RPC call
	 * @throws PersistenceManagerException
	 *             for any general error while loading the object
	 */
	public Host select() throws RPCException, PersistenceManagerException {
		// Loads the full Host; selectSummaryView loads the same row through SummaryHostProcessor
		// instead.
		CompleteHostProcessor processor = new CompleteHostProcessor(getTable(),
				true);
		return (Host) select(processor);
	}

	/**
	 * Returns a single Host summary for this option.
	 * 
	 * @return a SummaryHost object for the given option.
	 * 
	 * @throws RPCException
	 *             if there is a system error during the RPC call
	 * @throws PersistenceManagerException
	 *             for any general error while loading the object
	 */
	public SummaryHost selectSummaryView() throws RPCException,
			PersistenceManagerException {
		// The processor maps each loaded HostImpl to its SummaryHost view before returning it.
		SummaryHostProcessor processor = new SummaryHostProcessor(getTable(),
				true);
		return (SummaryHost) select(processor);
	}

}
