package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireWriteLockRPCTransaction;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.MultiExecutionPlanQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.util.rwlock.LockContext;

import java.security.AccessControlException;
import java.security.AccessController;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provides an interface to query data from the Folder table.
 *
 */

public class MultiFolderQuery extends MultiStandardObjectQueryImpl implements MultiSelectableObjectQuery {
    // Singleton for the database table definition.
    private static final FolderSQLOps TABLE =
	new FolderSQLOps("folderT1");

    private FullPathFilter mFullPathFilter;

    private GroupID mGroupIDFilter;

    ////////
    //
    // MAIN API
    //

    private MultiFolderQuery(ConditionalExpression condition) {
	super(TABLE, condition, FolderOrder.FACTORY);
    }

    private MultiFolderQuery(FolderID[] IDs) {
	super(TABLE, IDs, FolderOrder.FACTORY);
    }


    /**
     *
     * Get all instances which are visible, in sorted order by name ascending.
     */

    public static MultiFolderQuery all() {
	// The cast picks the condition constructor, since null would match both. A null condition adds
	// no where clause.
	MultiFolderQuery result = new MultiFolderQuery((ConditionalExpression) null);
	result.setObjectOrder(FolderOrder.BY_NAME_ASC);
	result.setVisibilityFilter(Visibility.VISIBLE);
	return result;
    }


    /**
     *
     * Get instances with a specific array of IDs.
     */

    public static MultiFolderQuery byIDs(FolderID[] IDs) {
	return new MultiFolderQuery(IDs);
    }


    /**
     *
     * Set the object order for this query.  This value may only be
     * one of the FolderOrder constants; all other values will cause
     * an error to be thrown at run time.
     */

    public void setObjectOrder(ObjectOrder order) {
	// Any order that is not a FolderOrder fails here with ClassCastException.
	super.setObjectOrder((FolderOrder) order);
    }

    public FullPathFilter getPathFilter() {
	return mFullPathFilter;
    }

    public void setPathFilter(FullPathFilter inPathFilter) {
	mFullPathFilter = inPathFilter;
    }



    public GroupID getGroupIDFilter() {
	return mGroupIDFilter;
    }

    public void setGroupIDFilter(GroupID inGroupID) {
	mGroupIDFilter = inGroupID;
    }


    public Folder[] select() throws RPCException, PersistenceManagerException {
	CompleteFolderProcessor processor =
	    new CompleteFolderProcessor(getTable(), false);
	return (Folder[]) select(processor, Folder.class);
    }

    public SummaryFolder[] selectSummaryView() throws RPCException, PersistenceManagerException {
	SummaryFolderProcessor processor =
	    new SummaryFolderProcessor(getTable(), false);
	return (SummaryFolder[]) select(processor, SummaryFolder.class);
    }

    public HasObjectID[] selectObjects() throws RPCException, PersistenceManagerException {
	// Objects are returned in summary form, not as full Folder instances.
	return selectSummaryView();
    }


    /**
     * Override addFilterCondition(), and take into account
     * the groupID and path filters.
     */
    protected void addFilterCondition(QueryContext ctx) throws RPCException, PersistenceManagerException {
	// The base filters are applied first; the group and path conditions are ANDed onto them.
	super.addFilterCondition(ctx);

	FolderSQLOps t = (FolderSQLOps) getTable();

	if (getGroupIDFilter() != null) {
	    ctx.addAndWhereCondition(t.isGroupID(getGroupIDFilter()));
	}

	// Filter by path, if a path filter is set.
	if (getPathFilter() != null) {
	    FullPathParams theFolderConditionalParams =
		FullPathParams.forFolderConditional(t.cParentFolderID(), t.ID);
	    getPathFilter().gatherClauseData(theFolderConditionalParams);

	    ConditionalExpression theWhereCondition = 
		theFolderConditionalParams.getWhereCondition();
	    // A path filter that yields no condition adds nothing.
	    if (theWhereCondition != null) {
		ctx.addAndWhereCondition(theWhereCondition);
	    }
	}
    }

	/**
	 * Add the table list for the path filter if we have one
	 */
	protected TableList getTableList() {
		TableList theResult = super.getTableList();
		if (getPathFilter() != null) {
			// The path filter may add tables that its where condition refers to.
			theResult = getPathFilter().getTableList(theResult);
		}
		return theResult;
	}

	////////
	//
	// MOVE
	//

	/**
	 * Moves and/or renames all folders selected by this query within
	 * a write locked transaction.
	 *
	 * @param inNewParentID the ID of the new parent folder, or null
	 * for a rename only.
	 * @param inNewName the new name of the affected folders, or null
	 * to keep the current names.
	 */
	public void move(final FolderID inNewParentID, final String inNewName)
	    throws PersistenceManagerException, RPCException, AccessControlException
	{
		// executeMS may throw only PersistenceManagerException, so RPCException is wrapped in it.
		transactRPC(new AcquireWriteLockRPCTransaction() {
		    protected PersistContext executeMS() throws PersistenceManagerException {
			try {
			    MultiFolderQuery.this.trMove(inNewParentID, inNewName);
			    return null;
			} catch (RPCException e) {
			    throw new PersistenceManagerException(e);
			}
		    }

		    public ROXMessage getLockDescription() {
			  return new ROXMessage("folderdb.MOVING_FOLDERS");
		    }
		});
	}

	/**
	 * Moves and/or renames all folders selected by this query; the
	 * change is cascaded down to all sub folders.  Nothing is done if
	 * both the new parent ID and the new name are null.  An exception
	 * is thrown if more than one folder would be moved to the same new
	 * name, or if an affected folder is not writable.
	 *
	 * @param inNewParentID the ID of the new parent folder.  If this
	 * is a rename (name change without new parent change),
	 * then this is null.
	 * @param inNewName the new name of the all the affected folders.
	 * If the destination is not a rename, then this is null.
	 */

	void trMove(final FolderID inNewParentID, final String inNewName)
	    throws PersistenceManagerException, RPCException, AccessControlException
	{
		// Neither a new parent nor a new name leaves nothing to change.
		if (inNewParentID == null && inNewName == null) {
			return;
		}

		try {
			PersistenceManager.getInstance().getSystemLockObject().writeLock(
				new ROXMessage("folderdb.MOVING_FOLDERS"),
				new LockContext()
				{
					public Object execute() throws Exception {
						// The selection runs while holding the system write lock, so the affected
						// set is read under that lock.
						Folder[] theFoldersToMove = select();
						if (theFoldersToMove != null) {
							// check for folders with same name and to same new folder
							if (inNewName != null && inNewParentID != null && theFoldersToMove.length > 1) {
								final String theTarget = new StringBuffer().append(inNewParentID.getByIDQuery().selectSummaryView().getFullPathString()).append("/").append(inNewName).toString();
								throw new FolderDBException(new ROXMessage("folderdb.LOGICAL_NAME_COLLISION", new String[] {theTarget}));
							}
							// The new parent IDs are needed
							ObjectID[] theNewParentIDsToAdd = getAllParentIDs(inNewParentID);

							Folder theNewParentFolder = null;
							// The parent folder and the ancestor IDs must be both null or both
							// set. trMoveFolderAndContents treats a non-null parent as a directory
							// change and then reads the ID array.
							if (inNewParentID != null) {
								theNewParentFolder = inNewParentID.getByIDQuery().select();
							}
      
							for (int i=0; i < theFoldersToMove.length; i++) {
								trMoveFolderAndContents(theFoldersToMove[i], theNewParentFolder, inNewName, theNewParentIDsToAdd);
							}
						} 
						return null;
					}
				});
		} catch (PersistenceManagerException e) {
			throw e;
		} catch (RPCException e) {
			throw e;
		} catch (AccessControlException e) {
			throw e;
		} catch (Exception e) {
			throw new FolderDBException(e);
		}
	}
 
	/**
	 * Moves one folder by ID under a write-lock transaction and the system write lock. Unlike
	 * trMove, anything other than a persistence or access exception is wrapped in
	 * PersistenceManagerException.
	 */
	static void move(final FolderID inFolderToMove, final FolderID inNewParentID, final String inNewName) throws RPCException, PersistenceManagerException {
		transactRPC(new AcquireWriteLockRPCTransaction() {
		    protected PersistContext executeMS() throws PersistenceManagerException {
			try {
			    PersistenceManager.getInstance().getSystemLockObject().writeLock(
				    new ROXMessage("folderdb.MOVING_FOLDERS"),
				    new LockContext()
				    {
					public Object execute() throws Exception {
					    Folder theFolder = inFolderToMove.getByIDQuery().select();
					    Folder theNewParentFolder = null;
					    if (inNewParentID != null) {
					    	theNewParentFolder = inNewParentID.getByIDQuery().select();
					    }
					    trMoveFolderAndContents(theFolder, theNewParentFolder, inNewName, getAllParentIDs(inNewParentID));
					    return null;
					}
				    });
			} catch (PersistenceManagerException e) {
			    throw e;
			} catch (AccessControlException e) {
			    throw e;
			} catch (Exception e) {
			    throw new PersistenceManagerException(e);
			}

			return null;
		    }   

		    public ROXMessage getLockDescription() {
			  return new ROXMessage("folderdb.MOVING_FOLDERS");
		    }   
		});
	}

	/**
	 * Gets the IDs of all parents of the given folder, followed by
	 * the given folder's own ID; null if the given ID is null.
	 *
	 */
	static ObjectID[] getAllParentIDs(FolderID inNewParentID) throws PersistenceManagerException {
		// A null parent means a rename only, which never reads parent links.
		if (inNewParentID == null) {
			return null;
		}

		// The result holds the parent's own ancestors in link-table order, then the parent itself
		// last. For example, parent C with ancestor links A and B gives [A, B, C].
		Link[] theNewParentLinks =
			FolderToFolderLinkTable.DEFAULT.getByChildIDs(new ObjectID[] {inNewParentID});

		int theNumNewParents = theNewParentLinks == null ? 0 : theNewParentLinks.length;
      
		FolderID[] theParentIDs = new FolderID[theNumNewParents + 1];

		for (int theLinkIdx=0; theLinkIdx < theNumNewParents; theLinkIdx++) {
			theParentIDs[theLinkIdx] = (FolderID) theNewParentLinks[theLinkIdx].getParentObjectID();
		}

		theParentIDs[theNumNewParents] = inNewParentID;

		return theParentIDs;
	}


	/**
	 * Convenience method for moving a folder and all contained subFolders
	 * and containers.
	 *
	 * <strong>ASSUMES MS LOCK.</strong>
	 */
	static void trMoveFolderAndContents(final Folder inFolderToMove, final Folder inNewParentFolder, final String inNewName, final ObjectID[] inNewParentIDsToAdd)
	    throws PersistenceManagerException, RPCException
	{
		FolderID theFolderToMoveID = inFolderToMove.getID();
		// The root can be neither moved nor renamed.
		if (theFolderToMoveID.equals(FolderID.ROOT_FOLDER_ID)) {
			throw new FolderDBException(new ROXMessage("folderdb.ROOT_IMMUTABLE"));
		} else {
			verifyPluginWritable(inFolderToMove);
	    }

		boolean isDirChange = inNewParentFolder != null;
		// Renaming to the current name with no new parent is not a path change. Only the
		// writability checks and saves run.
		boolean isPathChange = (isDirChange || (inNewName != null && !inNewName.equals(inFolderToMove.getName())));

		// Save a set of visited folder IDs which are write accessible
		HashSet theWritables = new HashSet();

		ObjectID[] theOldParentIDsToRmv = null;
		if (isDirChange) {
			// The new ancestor list contains this folder's ID when the target is the folder itself
			// or one of its descendants. Moving there would create a cycle.
			for (int i=0; i < inNewParentIDsToAdd.length; i++) {
				if (inNewParentIDsToAdd[i].equals(theFolderToMoveID)) {
					throw new FolderDBException(new ROXMessage("folderdb.BAD_MOVE_INTO_SELF"));
				}
			}

			verifyFolderAndPluginWritable(inNewParentFolder, theWritables);

			// These old ancestors are removed from the moved folder and from every subfolder.
			// Subfolders keep the moved folder's own ID, because that ID is not in this list.
			Link[] theOldParentLinks =
				FolderToFolderLinkTable.DEFAULT.getByChildIDs(new ObjectID[] {theFolderToMoveID});
      
			int theNumOldParents = theOldParentLinks == null ? 0 : theOldParentLinks.length;
			theOldParentIDsToRmv = new FolderID[theNumOldParents];
			for (int theLinkIdx=0; theLinkIdx < theNumOldParents; theLinkIdx++) {
				theOldParentIDsToRmv[theLinkIdx] = (FolderID) theOldParentLinks[theLinkIdx].getParentObjectID();
			}
		}

		FolderID theCurParentFolderID = inFolderToMove.getParentFolderID();

		// The current parent must be writable too, because the folder leaves it. The root was
		// rejected above, so a parent ID exists.
		Folder theCurParentFolder = theCurParentFolderID.getByIDQuery().select();
		verifyFolderAndPluginWritable(theCurParentFolder, theWritables);
    
		String theOldPartialPath = null;
		String theNewPartialPath = null;
		if (isPathChange) {
			theOldPartialPath = inFolderToMove.getFullPathString();

			if (inNewParentFolder != null) {
				theNewPartialPath = inNewParentFolder.getFullPathString();
			} else {
				// For a rename only, the new prefix is the old path with its last segment cut off.
				// This relies on full paths ending in "/". For example, "/a/b/" loses its trailing
				// slash to give "/a/b", the last "/" is at index 2, and substring(0, 3) gives
				// "/a/".
				theNewPartialPath = theOldPartialPath.substring(0, theOldPartialPath.length()-1);

				int thePreNameSepIdx = theNewPartialPath.lastIndexOf("/");

				theNewPartialPath = theNewPartialPath.substring(0, thePreNameSepIdx + 1);
			}

			// This appends the new or current name, so "/a/" with "c" gives "/a/c", or "/x/" (a
			// new parent's path) with "b" gives "/x/b".
			theNewPartialPath = new StringBuffer().append(theNewPartialPath).append(inNewName != null ? inNewName : inFolderToMove.getName()).toString();
            
			// This is needed when the path is replaced
			theNewPartialPath = new StringBuffer().append(theNewPartialPath).append("/").toString();
		}

		// The iterator loads every subfolder into memory here, before any path is changed. Both
		// passes below work on these same objects, so the path edits made in the first pass are
		// what gets saved in the second.
		SubFolderWParentIter theSubFolderWParentIter = new SubFolderWParentIter(inFolderToMove);

		Folder[] theTargetAndParent = new Folder[2];

		if (isPathChange) {
			changeFolderPath(inFolderToMove, theOldPartialPath, theNewPartialPath);
			moveContainedObjs(inFolderToMove);

			while (theSubFolderWParentIter.getNextTargetAndParent(theTargetAndParent)) {
				// Change the full path name of the sub folder
				changeFolderPath(theTargetAndParent[0], theOldPartialPath, theNewPartialPath);
				moveContainedObjs(theTargetAndParent[0]);
			}
		}

		if (isDirChange) {
			changeFolderParentLinks(inFolderToMove, theOldParentIDsToRmv, inNewParentIDsToAdd);
		}

		// Setting the parent happens after the links are replaced, and is persisted by the save
		// below.
		if (inNewParentFolder != null) {
			inFolderToMove.setParentFolderID(inNewParentFolder.getID());
		}

		inFolderToMove.save();

		// Sub folders of folder to move must be saved individually
		theSubFolderWParentIter.reset();
		while (theSubFolderWParentIter.getNextTargetAndParent(theTargetAndParent)) {
			Folder theSubFolder = theTargetAndParent[0];
			verifyPluginWritable(theTargetAndParent[1]);

			if (isDirChange) {
				changeFolderParentLinks(theSubFolder, theOldParentIDsToRmv, inNewParentIDsToAdd);
			}
			theSubFolder.save();
		}
	}


	/**
	 * moves all contained SOs
	 * 
	 */
	private static void moveContainedObjs(SummaryFolder inRetargetingSummaryFolder) throws RPCException, PersistenceManagerException {
	    // Components in the folder.
	    MultiComponentQuery.trMoveMS(inRetargetingSummaryFolder);

	    // Execution plans in the folder.
	    MultiExecutionPlanQuery.trMoveMS(inRetargetingSummaryFolder);
	}

	/**
	 * Verifies the folder is writable with respect to its plugin.
	 *
	 * @throws FolderDBException if folder is under pseudo plugin package
	 * @throws AccessControlException if folder is under a non write accessible plugin package folder
	 */
	static void verifyPluginWritable(SummaryFolder inFolder) throws
	    FolderDBException,
	AccessControlException
	{
		Plugin.checkWritePermissions(inFolder);
	}


	/**
	 * Verifies a folder is writable with respect to its plugin and
	 * that the user has write permission to the folder.  Folders
	 * already in ioWritables are skipped; verified ones are added.
	 *
	 * @throws FolderDBException
	 * @throws AccessControlException if either the folder itself or an
	 *     associated plugin package is not writable by current caller.
	 */
	private static void verifyFolderAndPluginWritable(SummaryFolder inFolder, HashSet ioWritables) throws
	    FolderDBException,
	AccessControlException
	{
		FolderID theFolderID = inFolder.getID();
		if (!ioWritables.contains(theFolderID)) {
			verifyPluginWritable(inFolder);
			// The plugin is checked before the folder permission. A failed check throws
			// AccessControlException, and the ID is not cached.
			AccessController.checkPermission(new FolderPermission(theFolderID, "write"));
			ioWritables.add(theFolderID);
		}
	}


	/**
	 *
	 * Replaces the old partial path at the start of the folder's
	 * full path with the new partial path.
	 *
	 * <strong>ASSUMES MS LOCK AND PRE WRITABILITY VERIFICATION</strong>
	 *
	 * @param ioFolderToMove the folder to rebase
	 * @param inOldPartialPath the leading part of the current
	 * 		folder fullpath to be replaced
	 * @param inNewPartialPath the new leading part of the
	 * 		folder fullpath.
	 */
	private static void changeFolderPath(Folder ioFolderToMove,
	    String inOldPartialPath,
	    String inNewPartialPath) {
		String theFullPath = ioFolderToMove.getFullPathString();
		// The folder's path must start with the old prefix and the new prefix must be absolute.
		// Otherwise the folder is left unchanged and IllegalStateException is thrown.
		if (theFullPath.startsWith(inOldPartialPath) && inNewPartialPath.startsWith("/")) {
			// This swaps the leading old prefix for the new one. For example, "/a/b/c/" with old
			// "/a/b/" and new "/a/c/" gives "/a/c/c/".
			theFullPath = new StringBuffer().append(inNewPartialPath).append(theFullPath.substring(inOldPartialPath.length(), theFullPath.length())).toString();
	    
			ioFolderToMove.setFullPathString(theFullPath);
		} else {
			throw new IllegalStateException(new StringBuffer().append("sanity check failure: fullpath ").append(theFullPath).append("must begin with ").append(inOldPartialPath).append(" and new partial path ").append(inNewPartialPath).append(" must begin with separator").toString());
		}
	}


	/**
	 * Replaces the old parent links of the folder with the new ones.
	 *
	 * @param ioFolderToMove the folder whose parents should be changed
	 */
	private static void changeFolderParentLinks(Folder ioFolderToMove,
	    ObjectID[] inOldParentIDsToRmv,
	    ObjectID[] inNewParentIDsToAdd)
	    throws PersistenceManagerException {
		FolderID theFolderToMoveID = ioFolderToMove.getID();

		Link[] theExistingParentLinks =
			FolderToFolderLinkTable.DEFAULT.getByChildIDs(new ObjectID[] {theFolderToMoveID});

		int theNumExistingParents = theExistingParentLinks == null ? 0 : theExistingParentLinks.length;

		HashSet theParentIDHash = new HashSet();
		for (int theLinkIdx=0; theLinkIdx < theNumExistingParents; theLinkIdx++) {
			theParentIDHash.add(theExistingParentLinks[theLinkIdx].getParentObjectID());
		}

		// The result is existing links, minus the old ancestors, plus the new ones. For example,
		// existing {R, A, F} with old {R, A} and new {R, X} gives {F, R, X}. The set drops
		// duplicates, and both arrays must be non-null.
		for (int i=0; i < inOldParentIDsToRmv.length; i++) {
			theParentIDHash.remove(inOldParentIDsToRmv[i]);
		}

		for (int i=0; i < inNewParentIDsToAdd.length; i++) {
			theParentIDHash.add(inNewParentIDsToAdd[i]);
		}

		ObjectID[] theParentIDArray = (ObjectID[]) theParentIDHash.toArray(new ObjectID[0]);
     
		// All of the child's link rows are deleted and then rewritten from the computed set.
		FolderToFolderLinkTable.DEFAULT.removeByChildID(theFolderToMoveID);
		FolderToFolderLinkTable.DEFAULT.addLinks(theParentIDArray, theFolderToMoveID);
	}


	static class SubFolderWParentIter {
		private Folder[] mFolders;
		private HashMap mFolderID2FolderMap;
		private int mIdx;

		SubFolderWParentIter(Folder inRoot) throws  RPCException, PersistenceManagerException {
			if (inRoot == null) {
			    throw new NullPointerException();
			}


			// Selects the root's descendants by path filter, in name order.
			MultiFolderQuery theMFQ = MultiFolderQuery.all();
			FullPathFilter theFPF = new FullPathFilter(inRoot.getID(), null, true);

			theMFQ.setPathFilter(theFPF);
			theMFQ.setObjectOrder(FolderOrder.BY_NAME_ASC);
			mFolders = theMFQ.select();

			mFolderID2FolderMap = new HashMap();
			// The root is mapped too, so its direct children can find their parent.
			mFolderID2FolderMap.put(inRoot.getID(), inRoot);

			for (int i=0; i < mFolders.length; i++) {
				Folder theFolder = mFolders[i];
				mFolderID2FolderMap.put(theFolder.getID(), theFolder);
			}

			mIdx = 0;
		}

		boolean getNextTargetAndParent(Folder[] outNextTargetAndParent) {
			// Returns false once all folders are consumed; reset() starts over.
			if (mIdx >= mFolders.length) {
             			return false;
			}

			Folder theNextTarget = mFolders[mIdx++];
			outNextTargetAndParent[0] = theNextTarget;

			// Every loaded folder's parent must be among the loaded folders or the root, or
			// IllegalStateException is thrown.
			Folder theNextParent = (Folder) mFolderID2FolderMap.get(theNextTarget.getParentFolderID());
			if (theNextParent == null) {
				throw new IllegalStateException();
			}

			outNextTargetAndParent[1] = theNextParent;

			return true;
		}

		public void reset() {
		   	mIdx = 0;
		}
	}
}
