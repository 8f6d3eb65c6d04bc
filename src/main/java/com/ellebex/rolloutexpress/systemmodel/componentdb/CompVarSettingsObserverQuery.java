/*
 * Finds the component variable settings that refer to a component by name and folder, and updates
 * those references when a component's name or folder changes. A single lazily created instance
 * serves all callers. Both methods work on CompVarSettingsToComponentNameRefTable rows, which tie
 * a settings parent ID to a child name and path.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRef;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

import java.util.ArrayList;

class CompVarSettingsObserverQuery extends Object
	implements MultiCompObserverQuery
{
	public static CompVarSettingsObserverQuery getInstance()
	{
		// Created on the first call and returned unchanged on later calls.
		if (sInstance == null) {
			sInstance = new CompVarSettingsObserverQuery();
		}
		return sInstance;
	}
	
	private CompVarSettingsObserverQuery()
	{
	}
	
	public ComponentObserver[] selectCompObservers(String name,
			SummaryFolder path)
			throws PersistenceManagerException
	{
		try {
			// The folder is matched by its full path string, the form passed to the name ref
			// lookup below.
			String pathStr = path.getFullPathString();
			
			// get hits on summary folder and component name ref items...
			NameRef[] nrs =
				CompVarSettingsToComponentNameRefTable.DEFAULT
					.getByChildNameAndPath(name, pathStr);
	
			ComponentVariableSettingsIDSet id =
				new ComponentVariableSettingsIDSet();
			// Collects the parent ID of each matching row, meaning the settings objects that name
			// this component.
			NameRef.parentIDSet(nrs, id);
	
			ComponentVariableSettings[] cvs =
				id.getByIDsQuery().select();
	
			ArrayList al = new ArrayList();
			for (int i = 0; i < cvs.length; i++) {
				// Each loaded settings object adds its getVars() value; if nothing was loaded, the
				// result is an empty array.
				al.add(cvs[i].getVars());
			}
			return (ComponentVariableSettingsImpl[])al.toArray(
				new ComponentVariableSettingsImpl[0]);
		}
		catch (RPCException e) {
			// RPC failures from the lookups reach callers as a PersistenceManagerException.
			throw new PersistenceManagerException(e);
		}
	}

	public void updateCompRefTable(String oldName, FolderID oldPath,
			String newName, SummaryFolder newPath)
			throws PersistenceManagerException
	{
		CompVarSettingsToComponentNameRefTable.DEFAULT.updateNameRefs(oldName,
			oldPath, newName, newPath);
	}

	private static CompVarSettingsObserverQuery sInstance = null;
}
