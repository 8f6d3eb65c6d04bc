/*
 * Serves the component database's rename tracking for dependencies. selectCompObservers goes from
 * the name refs that match a component name and folder path, through their parent dependency IDs,
 * to the DependencyImpl of each dependency. updateCompRefTable rewrites those refs from the old
 * name and path to the new ones. Both work on DependencyToComponentNameRefTable.DEFAULT, and the
 * class keeps one lazily created instance.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentObserver;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiCompObserverQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

/**
 * Finds the dependencies whose targeters name a component, so they follow its renames.
 */
class DependencyObserverQuery
	implements MultiCompObserverQuery
{
	public static DependencyObserverQuery getInstance()
	{
		// Creates the single instance on the first call and returns that same object afterwards.
		if (sInstance == null) {
			sInstance = new DependencyObserverQuery();
		}
		return sInstance;
	}

	private DependencyObserverQuery()
	{
	}

	public ComponentObserver[] selectCompObservers(String name,
			SummaryFolder path)
			throws PersistenceManagerException
	{
		try {
			// Refs are matched on the component name and the folder's full path string, not on a
			// folder ID.
			NameRef[] nrs =
				DependencyToComponentNameRefTable.DEFAULT
					.getByChildNameAndPath(name, path.getFullPathString());

			DependencyIDSet ids = new DependencyIDSet();
			NameRef.parentIDSet(nrs, ids);

			// One query loads every dependency whose ID was collected from the refs, and each
			// one's DependencyImpl is returned as the observer.
			Dependency[] deps = ids.getByIDsQuery().select();
			DependencyImpl[] result = new DependencyImpl[deps.length];
			for (int i = 0; i < deps.length; i++) {
				result[i] = deps[i].getImpl();
			}
			return result;
		}
		catch (RPCException e) {
			// RPC failures are rewrapped because the method may only throw
			// PersistenceManagerException.
			throw new PersistenceManagerException(e);
		}
	}

	public void updateCompRefTable(String oldName, FolderID oldPath,
			String newName, SummaryFolder newPath)
			throws PersistenceManagerException
	{
		DependencyToComponentNameRefTable.DEFAULT.updateNameRefs(oldName,
			oldPath, newName, newPath);
	}

	private static DependencyObserverQuery sInstance = null;
}
