package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.MultiExecutionPlanQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessControlManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserFolderPermissions;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringEscapedTokenizer;

import java.security.AccessControlException;
import java.security.AccessController;

/**
 * Defines an external ID to a <code>Folder</code>.
 *
 * @see         Folder
 */
public class FolderID extends ObjectID {
    /**
     * ID for the root folder.  This is a constant ID that will always
     * be the ID of the root folder.
     */
    public static final FolderID ROOT_FOLDER_ID = new FolderID("010010001024-0000000000000-00000-0000000013");

    /** Used when an exception occurs trying to get a folder path */
    public static final String UNKNOWN_FOLDER = "(unknown-folder)";

    private FolderID() {
    }

    /**
     * Constructor.
     */
    public FolderID(String inID) {
	super(inID);
    }

    /**
     * Create and return a query by ID on this ID.
     */
    public SingleFolderQuery getByIDQuery() {
	return new SingleFolderQuery(this);
    }

    /**
     * An IDFactory for this Object "type".
     */
    public static class IDFactory extends ObjectIDFactory {
	/**
	 * Registers the caches for this ObjectID type.
	 */
	public void registerCaches(ClassMap inClassMap,ObjectCache inObjectCache) {
	    FolderImplTable theT = FolderImplTable.DEFAULT;
	    // Folders are also cached by their full path string, so lookups by path can be served from
	    // the cache.
	    SingleObjectCache theCache = new SingleObjectByNameCache(inObjectCache,theT.FullPathString);
	    inClassMap.addSingleObjectCache(theCache);
	}
	
	/**
	 * Create a new FolderID from the given String form.
	 */
	protected ObjectID newInstance(String inID) {
	    return new FolderID(inID);
	}
    }
    
    /**
     * Generate an ID.
     */
    public static FolderID generateID() {
	return (FolderID)ID_FACTORY.generateObjectID();
    }

    /** The static ID generator */
    private static final IDFactory ID_FACTORY = new IDFactory();

    protected void deleteMS(PersistContext inContext)
	throws PersistenceManagerException {
	// The root folder is refused before any transaction is opened.
	if(this.equals(ROOT_FOLDER_ID))
            throw new FolderDBException(new ROXMessage("folderdb.ROOT_IMMUTABLE"));
	// The access data, the parent link and the folder row are removed inside one transaction. The
	// folder row is removed last, after the entries that refer to it.
	transactMS(new Transaction() {
	        public Object execute()
	            throws PersistenceManagerException {

                    FolderAccessControlManager theFACM = null;
                    try {
                        theFACM = PersistenceManager.getInstance().getApplication().getUserDBSubsystem()
                            .getFolderAccessControlManager();
                    } catch (UnsupportedSubsystemException  e) {
                        // Subsystem failures are wrapped because execute may only throw
                        // PersistenceManagerException.
                        throw new PersistenceManagerException(e);
                    }
                    
                    try {
                        theFACM.delete(FolderID.this);
                    } catch (UserDBException e) {
                        throw new PersistenceManagerException(e);
                    }

                    // Removes the link in which this folder is the child, which detaches it from
                    // its parent.
                    FolderToFolderLinkTable.DEFAULT.removeByChildID(FolderID.this);
		    FolderID.super.deleteMS(inContext);
	            return null;
		}
	    });
    }

    /**
     * Move this folder to a different parent and/or name
     * 
     * @param inNewParentID the parent ID of the new folder or null
     *                      to leave the parentID as has
     * @param inNewName     the new "name" portion of the folder to be moved
     */
    public void move(final FolderID inNewParentID,final String inNewName) throws FolderDBException,
                                                                                 PersistenceManagerException,
                                                                                 RPCException {
        // With both arguments null there is nothing to change, so the move is skipped.
        if(inNewParentID==null && inNewName==null)
            return;

        MultiFolderQuery.move(this,inNewParentID,inNewName);
    }

    /**
     * Carries the permissions out of transactRPC, because executeMS may only return a
     * PersistContext.
     */
    private static final class UserFolderPermissionsCtx extends PersistContext {
        private UserFolderPermissions mPerms;

        public UserFolderPermissionsCtx(UserFolderPermissions inPerms) {
            mPerms=inPerms;
        }

        public UserFolderPermissions getPerms() {
            return mPerms;
        }
    }

    /**
     * Gets the permissions of the given user at this folder.
     *
     * @param inUserID the user ID, or null to default to the current user.
     */
    public UserFolderPermissions getUserPermissions(final UserID inUserID)
            throws FolderDBException,
            PersistenceManagerException,
            RPCException {

        // The lookup runs inside an RPC transaction, and its result is unwrapped from the returned
        // context.
        UserFolderPermissionsCtx thePermsCtx=
                (UserFolderPermissionsCtx)transactRPC(
                        new RPCTransaction() {
                            protected PersistContext executeMS()
                                    throws PersistenceManagerException {

                                try {
                                    UserID theUserID=inUserID;

                                    // A null user means the user of the current local session.
                                    if (theUserID==null) {
                                        try {
                                            theUserID=PersistenceManager.getInstance().getApplication().getUserDBSubsystem()
                                                    .getLocalSessionManager().getCurrentUserID();
                                        } catch(RPCException e) {
                                            throw new FolderDBException(e);
                                        }
                                    }

                                    UserFolderPermissions thePerms =
                                            PersistenceManager.getInstance().getApplication().getUserDBSubsystem()
                                                    .getFolderAccessControlManager().getUserPermissions(FolderID.this,theUserID);
                                    return new UserFolderPermissionsCtx(thePerms);
                                } catch(UserDBException e) {
                                    throw new FolderDBException(e);
                                } catch (UnsupportedSubsystemException e) {
                                    throw new FolderDBException(e);
                                }
                            }
                        }
                );
        return thePermsCtx.getPerms();
    }

    /**
     * Gets the permissions of the current user at this folder.
     */
     public UserFolderPermissions getUserPermissions()
            throws FolderDBException,
            PersistenceManagerException,
            RPCException {
         return getUserPermissions(null);
     }
    /**
     * Resolves the specified inPath string against this folder.
     *
     * Backslashes are treated as slashes, a relative path is taken relative
     * to this folder, "." and ".." segments are collapsed, and the result
     * always ends with a slash.
     */
     public String getResolvedPath(String inPath) throws FolderDBException {
         // A null path becomes empty, which counts as relative and so resolves to this folder's
         // own path.
         if (inPath == null)
             inPath = "";

         String thePath = inPath.replace('\\', '/');

         // A relative path is appended directly to this folder's full path, with no separator
         // added between them.
         if(!thePath.startsWith("/")) {
             try {
                 // relative paths are resolved against this folder's full path.
                 thePath = this.getByIDQuery().selectSummaryView().getFullPathString() + thePath;
             } catch (RPCException e) {
                 throw new FolderDBException(e);
             } catch (PersistenceManagerException e) {
                 throw new FolderDBException(e);
             }
         }

         thePath = stripDotsFromPath(thePath);

         if(! thePath.endsWith("/"))
            thePath = (thePath + "/");

         return thePath;
     }

    public SingleFolderQuery getByResolvedPathQuery(String inPath) throws FolderDBException {

        return SingleFolderQuery.byPath(getResolvedPath(inPath));
    }


    // strip out /./ patterns, and collapse /../ patterns.
    private static String stripDotsFromPath(String inPath)
            throws FolderDBException
    {
        // Rejects null and empty input. The result always starts and ends with "/", e.g.
        // "/a/./b/../c/" gives "/a/c/".
        if (inPath == null || inPath.length() == 0)
            throw FolderDBException.folderPathInvalid(inPath);
        
        String thePath = inPath.replace('\\', '/');

        if (thePath.equals("/"))
            return "/";

        // Runs after backslashes become slashes, so an empty segment written with either
        // separator, such as "a\/b", is rejected.
        if (thePath.indexOf("//") != -1)
            throw FolderDBException.folderPathInvalid(inPath);

        // Only absolute paths are accepted here. Relative paths must already have been prefixed by
        // the caller.
        if (thePath.indexOf("/") != 0)
            throw FolderDBException.folderPathInvalid(inPath);
        else
            thePath = thePath.substring(1);

        // With the leading and trailing slash removed, the tokenizer sees only the inner segments:
        // "/a/b/" becomes "a/b".
        if (thePath.endsWith("/"))
            thePath = thePath.substring(0, thePath.length() - 1);

        StringEscapedTokenizer theTokenizer = new StringEscapedTokenizer(thePath, "/", "");

        String theResult = "/";

        while(theTokenizer.hasMoreTokens())
        {
            String theCurToken = theTokenizer.nextToken();

            if(theCurToken.equals(".."))
            {
                // A ".." at the root is ignored rather than rejected, so "/../x" resolves to
                // "/x/".
                if (!theResult.equals("/")){
                    // A ".." segment drops the last segment from the result: with "/a/b/",
                    // removing the trailing slash gives "/a/b", the last slash is at index 2, and
                    // substring(0, 3) leaves "/a/".
                    theResult = theResult.substring(0, theResult.length() - 1);
                    int theLastSlashIdx = theResult.lastIndexOf("/");
                    theResult = theResult.substring(0, theLastSlashIdx + 1);
                }
            }
            else if(theCurToken.equals("."))
            {
                // leave current dir alone
            }
            else
            {
                theResult += theCurToken + "/";
            }
        }

        return theResult;
    }
     /**
      * Takes a String version of a path and returns the matching relative path name,
      * as computed by this folder's summary view.
      *
      * @throws FolderDBException if this folder could not be queried or the path could not be resolved.
      */
     public String findRelativePath(String path) throws FolderDBException {
         try {
             return getByIDQuery().selectSummaryView().findRelativePath(path);
         } catch (PersistenceManagerException e) {
             throw new FolderDBException(e);
         } catch (RPCException e) {
             throw new FolderDBException(e);
         }

     }
 
    protected void lockForUpdateMS() throws PersistenceManagerException
    {
	super.lockForUpdateMS();
    }
 
    protected IDResolvingTypedSet getIDResolvingTypedSet()
            throws PersistenceManagerException {
        FolderIDSet theIDSet = new FolderIDSet();
        // The set holds only this folder's ID.
        theIDSet.add(this);
        return theIDSet;
    }
 

    public void findDependentObjects(DeleteSessionContext inContext,
	    DeleteSessionDependentContainer inDependentContainer,
	    DeleteSessionDependentContainer inPostDependentContainer)
	    throws PersistenceManagerException
    {
	    // The root folder can never be deleted, and it is refused before any query runs.
	    if(this.equals(ROOT_FOLDER_ID)){
                    throw new ObjectNotDeletableException(new ROXMessage("folderdb.ROOT_IMMUTABLE"));
            }        
            try {
                SummaryFolder theSummaryFolder = getByIDQuery().selectSummaryView();

                 try {
                       // A folder that fails the plugin-writable check is reported as in use by
                       // its plugin, not as not deletable.
                       MultiFolderQuery.verifyPluginWritable(theSummaryFolder);
                 } catch (AccessControlException e) {
                     throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                     new UsingObject[] { theSummaryFolder.getPluginID().getByIDQuery().selectSummaryView() });
                 }

                 // Ensure we have permission on the parent folder
                 FolderPermission fp = new FolderPermission(theSummaryFolder.getParentFolderID(),"write");
                 try {
                     AccessController.checkPermission(fp);
                 } catch(AccessControlException e) {
                     // Set the fp message in and rethrow
                     throw new ObjectNotDeletableException(fp.getMessage());
                 }

                 // Issue queries against all item in this folder

                 // All components
                 MultiComponentQuery theMCQ = MultiComponentQuery.all();
                 // The same kind of path filter on this folder is applied to components, execution
                 // plans and child folders.
                 FullPathFilter thePathFilter = new FullPathFilter(this, null, true);
	         theMCQ.setFullPathFilter( thePathFilter);
                 // Items hidden from the caller still count as dependents, so they cannot be
                 // skipped during delete.
                 theMCQ.setVisibilityFilter(null); // No visibility check

                 inDependentContainer.addAllDependentObjects(theMCQ.selectSummaryView());

                 // All execution plans
                 MultiExecutionPlanQuery theMPQ = MultiExecutionPlanQuery.all();
                 thePathFilter = new FullPathFilter(this, null, true);
                 theMPQ.setFullPathFilter( thePathFilter);
                 theMPQ.setVisibilityFilter(null); // No visibility check

                 inDependentContainer.addAllDependentObjects(theMPQ.selectSummaryView());

                 // All child folders

                 MultiFolderQuery theAllChildrenQuery = MultiFolderQuery.all();
                 thePathFilter = new FullPathFilter(this, null, true);
                 theAllChildrenQuery.setPathFilter(thePathFilter);
                 inDependentContainer.addAllDependentObjects(theAllChildrenQuery.selectSummaryView());
                 }
             catch (RPCException e)
             {
                // Remote query failures surface as persistence errors, the only checked type this
                // method declares.
                throw new PersistenceManagerException(e);
             }

    }


    public String getFullPathString()
    {
        try{
            return getByIDQuery().selectSummaryView().getFullPathString();
        }catch(Exception theException){
            // error, lets just log the failure and continue on with a bogus path string.

            if (Logger.isErrorEnabled(this))
                Logger.error("Error while querying folderID " + this, theException, (Object)this);
            
            // Never throws. Any failure yields a path such as "(unknown-folder):<id>/", which
            // still ends with a slash like a real path.
            return UNKNOWN_FOLDER + ":" + this + "/";
        }
    }

    /**
     * Creates a subfolder of this folder with an empty description,
     * and with the folder access data of this folder.
     * <p>
     * @return the folderID object of the new folder created
     */
    public FolderID create(String subFolder)
        throws PersistenceManagerException, FolderDBException, RPCException
    {
        // The name is validated before the parent is read or anything is saved.
        Folder.validateName(subFolder);

        Folder parentFolder = (new SingleFolderQuery(this)).select();
        Folder folder = new Folder(subFolder, this, null);
        folder.setDescription("");
        FolderAccessData fad = parentFolder.getFolderAccessData();
        // The new subfolder inherits the parent's access data.
        folder.setFolderAccessData(fad);

        // Save the folder - error out on collisions.
        try { folder.save(); }
        catch (FolderDBException e) {
            e.getMessage();
            ROXMessage roxm = e.getROXMessage();
            String msgKey = roxm.getKey();
            // Both collision keys become one create-specific error naming the subfolder. Any other
            // folder error is rethrown unchanged.
            if (msgKey.equals("folderdb.NAME_COLLISION") ||
                msgKey.equals("folderdb.LOGICAL_NAME_COLLISION"))
                throw FolderDBException.nameCollisionOnCreate(subFolder);
            else
                throw e;
        }

        return folder.getID();
    }

}
