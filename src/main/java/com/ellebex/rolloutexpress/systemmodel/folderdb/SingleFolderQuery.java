/*
 * Looks up a single folder row, either by folder ID or by full path, through one table definition
 * shared by every instance. byPath normalizes the path and pairs the match condition with a
 * "byName" cache key and an error mapper built from that same path; select and selectSummaryView
 * then read the row as a complete or a summary folder.
 */
package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**

 * Provides an interface to query data from the FolderDB table.

 * 

 */

public class SingleFolderQuery extends SingleObjectQueryImpl {

	// Singleton for the database table definition.

	private static final FolderSQLOps TABLE =

		new FolderSQLOps("folderT");

	/* package */	SingleFolderQuery(FolderID inFolderID) {

		super(TABLE, inFolderID);

	}

	//////////

	//

	// MAIN API

	//

	private SingleFolderQuery(ConditionalExpression whereCondition, String cacheName, CacheKey cacheKey, SingleObjectErrorMapper errorMapper) {

		super(TABLE, whereCondition, cacheName, cacheKey, errorMapper);

	}

	/**

	 *

	 * Gets an instance by its full path name.

	 */

	public static SingleFolderQuery byPath(String inPath) {

		// Stored full paths start and end with a separator, so both ends are added when missing:
		// "a/b" becomes "/a/b/", and an empty string becomes "/". A null path fails here.
		if (inPath.indexOf("/") != 0) {

			inPath = new StringBuffer().append("/").append(inPath).toString();

		}

		if (inPath.lastIndexOf("/") != inPath.length() - 1) {

			inPath = new StringBuffer().append(inPath).append("/").toString();

		}

		// Because the cache key comes from the normalized path, "a/b" and "/a/b/" share one cache
		// entry.
		return new SingleFolderQuery(TABLE.isFullPath(inPath), "byName", SingleObjectByNameCache.createKey(inPath), getByNameErrorMapper(inPath));

	}

	public Folder select() throws RPCException, PersistenceManagerException {

		CompleteFolderProcessor processor =

			new CompleteFolderProcessor(getTable(), true);

		return (Folder) select(processor);

	}

	public SummaryFolder selectSummaryView() throws RPCException, PersistenceManagerException {

		SummaryFolderProcessor processor =

			new SummaryFolderProcessor(getTable(), true);

		return (SummaryFolder) select(processor);

	}

}
