/*
 * Builds queries that load one stored component, found by folder path, name and version or by
 * ComponentID, and returns it as a full component, a read-only view or a lighter summary depending
 * on the select method called. Factories assemble the where condition, optional cache name and
 * key, and error mapper; the base query then runs with the chosen processor.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleVersionedObjectByFullNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;

public class SingleComponentQuery extends SingleObjectQueryImpl
{

	/**
	 * One shared table definition with alias "compT", used by every query here and reached again
	 * in the select methods through getTable().
	 */
	private static final ComponentSQLOps TABLE = new ComponentSQLOps("compT");

	public static SingleComponentQuery byName(
		FolderID inPathID, String name, String version)
	{
		// A null folder is taken as the root folder, so a bare name is looked up at the top level.
		if ( inPathID == null ) {
			inPathID = FolderID.ROOT_FOLDER_ID;
		}

		String cacheName = null;
		CacheKey cacheKey = null;

		// Only a versioned lookup gets a cache name and key; with a null version both stay null
		// and the query is built without them.
		if ( version != null ) {
			cacheName = "byFullNameAndVersion";
			cacheKey =
				SingleVersionedObjectByFullNameCache.createKey (
					inPathID, name, version);
		}

		ConditionalExpression cond =
			TABLE.isFullNameAndVersion (inPathID, name, version);

		SingleObjectErrorMapper mapper = 
			getByNameErrorMapper(inPathID, name, version);

		return new SingleComponentQuery(
			cond, cacheName, cacheKey, mapper);
	}

	/**
	 * Unpacks the reference into path, name and version and builds the same query as byName,
	 * root-folder default included.
	 */
	public static SingleComponentQuery byRef (ComponentRef ref)
	{
		return byName(
			ref.getPath(),
			ref.getComponentName(),
			ref.getComponentVersion());
	}
		

	private SingleComponentQuery(
		ConditionalExpression whereCondition, String cacheName, CacheKey cacheKey,
		SingleObjectErrorMapper errorMapper)
	{
		super(
			TABLE, whereCondition, cacheName, cacheKey, errorMapper);
	}

	SingleComponentQuery(ComponentID ID) {
		super (TABLE, ID);
	}

	
	/**
	 * Loads the Component object from storage.
	 */
	public Component select() throws RPCException, PersistenceManagerException {
		return select(false);
	}
		
		
	/**
	 * Both full selects funnel here; the flag only reaches the processor, so select() and
	 * selectReadOnlyView() differ in nothing else.
	 */
	private Component select(boolean createReadOnlyView)
		throws RPCException, PersistenceManagerException
	{
		CompleteComponentProcessor processor =
			new CompleteComponentProcessor(getTable(), true, createReadOnlyView);
		return (Component)select(processor);
	}

	
	public Component selectReadOnlyView()
		throws RPCException, PersistenceManagerException
	{
		return select(true);
	}

	/**
	 * Loads a SummaryComponent object from storage.  This is a light weight
	 * version of the Component class that does not initialize many of the
	 * component's dependant collections.
	 */
	public SummaryComponent selectSummaryView()
		throws RPCException, PersistenceManagerException
	{
		SummaryComponentProcessor processor =
			new SummaryComponentProcessor(getTable(), true);
		return (SummaryComponent)select(processor);
	}
}
