package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.exception.TransactionNonExistentException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.util.Validate;

import java.security.AccessControlException;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;

/**
 * Class representation for a folder. This class is needed
 * in order to create a folder. Creating
 * a folder does not persist the folder immediately: in
 * addition to one or more setXXX methods, save
 * must be called. This class wraps a FolderImpl, which is
 * only copied when this object is about to be modified.
 *
 */
public class Folder extends SummaryFolder implements Cloneable {

    /**
     * Full paths both start and end with this separator. For example "/a/b/" is valid, and "/"
     * alone is the root.
     */
    public static final String /* @invariant non-null */
                                       PATH_SEPARATOR = "/";

    /**
     * This is the maximum length of a valid folder name.
     */

    private static final int /* @invariant 0 <= MAX_NAME_LEN <= 512 */
                             MAX_NAME_LEN = 512;

    //----------------------------------------------------------------------
    // Test hooks
    //----------------------------------------------------------------------

    /**
     * Used to tell the system to throw a FolderDBException in a particular
     * context for testing FolderDB transaction functionality.
     */
    private static boolean sTxnTestModeOnly = false;

    //----------------------------------------------------------------------
    // Copy on write logic
    //----------------------------------------------------------------------

    /**
     * we use a copy-on-write (cow) strategy for the wrapped FolderImpl.
     */

    private boolean /* @invariant true => invoker has exclusive access */ mFolderIsCopy;

    //----------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------

    /**
    * Constructor for creating a folder definition. You
    * must save a folder for it to persist. The
    * folderPathString is system maintained, so it is
    * set here. The folderName is also validated here.
    * 
    * <p>
    * The folderAccessData defaults to be identical
    * to the same access data as the parent folder.
    *
    * @param inName the name of the new folder
    * @param inParentID the parent folder ID of the new folder, may not be null
    * @param inPluginID the plugin for the folder, may not be null
    */
    public Folder(final String inName, final FolderID inParentID, final PluginID inPluginID)
    throws FolderDBException, RPCException, PersistenceManagerException {
        super(FolderImpl.create());
        // FolderImpl.create() yields a fresh object owned only by this Folder, so it counts as a
        // copy and the setters below need not clone it.
        mFolderIsCopy = true;
        getFolderImpl().setParentFolderID(inParentID);
        getFolderImpl().setPluginID(inPluginID);

        // Validated before setName so an invalid name is never stored. A null name throws
        // NullPointerException from indexOf.
        validateName(inName);
        setName(inName);

        final Folder theParentFolder = new SingleFolderQuery(inParentID).select();

        // The parent path already ends with the separator. Parent "/a/" and name "b" give "/a/b/",
        // and the root "/" with "b" gives "/b/".
        final StringBuffer theBuffer = new StringBuffer();
        theBuffer.append(theParentFolder.getFullPathString());
        theBuffer.append(inName);
        theBuffer.append(PATH_SEPARATOR);

        final String thePathString = theBuffer.toString();
        getFolderImpl().setFullPathString(thePathString);

        //
        // Now we have to check to see if we have permissions to create entries
        // in the particular folder we'd like.
        //
        try {
            // Checked after the path is built but before anything is saved. A denial is rethrown
            // as a FolderDBException naming the parent path.
            Plugin.checkWritePermissions(theParentFolder);
        } catch (final AccessControlException e) {
            final String theFolderDesc = theParentFolder.getFullPathString();
            final ROXMessage theMsg =
                    new ROXMessage("folderdb.NO_WRITE_PERM", new String[] { theFolderDesc });
            throw new FolderDBException(theMsg, e);
        }

        // Get the folder access data from the parent folder
        getFolderImpl().setFolderAccessData(theParentFolder.getFolderAccessData());
    }


    /**
     * Wraps a FolderImpl that may be shared, so the first setter call clones it.
     */
    Folder(final FolderImpl inFolderImpl) {
        super(inFolderImpl);
        mFolderIsCopy = false;
    }

    //----------------------------------------------------------------------
    // Static methods
    //----------------------------------------------------------------------


    /**
     * Verify a folder name passed in to non-persistent components.
     * @param inName the proposed name of the folder
     *
     * @throws FolderDBException if folder name is not valid
     */
    public static void validateName(final String inName)
    throws FolderDBException {

        // Rejects either slash, an empty name, and names over 512 characters. For example "a/b"
        // and "a\b" both fail.
        if(inName.indexOf(PATH_SEPARATOR) != -1 ||
           inName.indexOf("\\") != -1 ||
           inName.length() == 0 ||
           inName.length() > MAX_NAME_LEN){
            throw FolderDBException.folderNameInvalid(inName);
        }

        // Turn the name into a path, and then give the path to the
        // standard XML path name validation.

        try {
            // The name is prefixed with the separator so it can be checked as a one-level path,
            // for example "docs" as "/docs". Both parse failures map to the same invalid-name
            // error.
            XMLUtil.validatePathName((Folder.PATH_SEPARATOR + inName));

        } catch (final SystemModelParseException sme) {
            throw FolderDBException.folderNameInvalid(inName);
        } catch (final InvalidDatatypeValueException idve) {
            throw FolderDBException.folderNameInvalid(inName);
        }
    }


    /**
     * Verify a folder description passed in to non-persistent components.
     * @param inDesc the proposed description of the folder
     *
     * @throws FolderDBException if folder description is not valid
     */
    public static void validateDescription(final String inDesc)
    throws FolderDBException {
        // A null description is accepted; only a non-null one is checked.
        if (inDesc != null) {
            if (!Validate.isValidObjectDescription(inDesc)) {
                throw FolderDBException.folderDescInvalid(inDesc);
            }
        }
    }


    /**
     * Create a new folder at a given path position in the folder tree. This
     * method actually just wraps and calls createPathMS() within a transaction.
     *
     * @param inFullPathString describing the path
     *
     * @return the FolderID of the folder at the bottom of the specified path
     *
     * @throws RPCException if the remote call fails
     * @throws FolderDBException if the path is not a valid ROX folder path,
     * or if called within an existing transaction
     * @throws PersistenceManagerException if the folders cannot be persisted
     */
    public static FolderID createPath(final String inFullPathString)
    throws PersistenceManagerException, FolderDBException, RPCException {
        try {
            // Check to see if we're in a transaction already. If so, this
            // method will fail.
            final PersistenceManager pm = PersistenceManager.getInstance();
            // getTransactionContext is expected to throw TransactionNonExistentException when no
            // transaction is open. Returning normally means one exists, and the call is refused. A
            // missing manager counts as no transaction.
            if (pm != null) {
                final TransactionManager t = pm.getTransactionManager();
                if (t != null) {
                    t.getTransactionContext();
                    throw FolderDBException.wrappingTxnNotAllowed(inFullPathString);
                }
            }
        } catch (final TransactionNonExistentException txe) {
            // ignore
        }

        // Now try transactionally creating the path
        final FolderCreateCtx res =
                (FolderCreateCtx)transactRPC(new RPCTransaction(false) {
                    protected PersistContext executeMS()
                    throws PersistenceManagerException {
                        try {
                            // executeMS may only throw PersistenceManagerException, so an
                            // RPCException is wrapped in a FolderDBException.
                            return createPathMS(inFullPathString);
                        } catch (final RPCException e) {
                            throw new FolderDBException(e);
                        }
                    }
                });

        return res.getID();
    }


    /**
     * Create a new folder at a given path position in the folder tree,
     * creating any missing ancestor folders as well. The creation is
     * retried as long as it fails with a name collision.
     *
     * @param inFullPathString describing the path
     *
     * @return the FolderID of the folder at the bottom of the specified path
     *
     * @throws RPCException if the remote call fails
     * @throws FolderDBException if the path is not a valid ROX folder path
     * @throws PersistenceManagerException if the folders cannot be persisted
     */
    static FolderCreateCtx createPathMS(final String inFullPathString)
    throws PersistenceManagerException, FolderDBException, RPCException {
        // Each attempt runs in its own transaction. Only a name collision is retried, with no
        // limit on attempts; every other FolderDBException propagates.
        for(;;) {
            try {
                return (FolderCreateCtx)transactRPC(new RPCTransaction(true) {
                            protected PersistContext executeMS()
                            throws PersistenceManagerException {
                                try {
                                    return trCreatePathMS(inFullPathString);
                                } catch (final RPCException e) {
                                    throw new FolderDBException(e);
                                }
                            }
                        });

            } catch (final FolderDBException cve) {
                cve.getMessage();
                final ROXMessage roxm = cve.getROXMessage();
                // The retry decision depends on this key matching the one used by
                // FolderDBException.nameCollisionOnCreate.
                final String msgKey = roxm.getKey();

                // A name collision means the same path was being created
                // concurrently; retry creating the path.
                if (msgKey.equals("folderdb.NAME_COLLISION_ON_CREATE")) {
                    // loop & retry creating the path
                } else {
                    throw cve;
                }
            }
        }
    }

    /**
     * trCreatePathMS - The transactable portion of createPathMS.
     *
     * This method is recursive, first determining if a path already exists for
     * the passed path and returning its FolderID. If not, it recurses
     * down to the root folder ("/") and creates folders as appropriate.
     */
    static FolderCreateCtx trCreatePathMS(final String inFullPathString)
    throws PersistenceManagerException, RPCException {
        String fullPath = null;
        FolderID parentID = FolderID.ROOT_FOLDER_ID;

        try {
            // The path must begin and end with the separator. "/a/b/" passes, while "/a/b" and
            // "a/b/" are rejected.
            if(!inFullPathString.startsWith(PATH_SEPARATOR) ||
               !inFullPathString.endsWith(PATH_SEPARATOR)){
                throw FolderDBException.folderPathInvalid(inFullPathString);
            }
            int tempIndex = 0;

            // The whole path is looked up first, so folders that already exist are returned and
            // never recreated.
            final SingleFolderQuery existingQuery =
                    SingleFolderQuery.byPath(inFullPathString);
            final SummaryFolder existingFolder = existingQuery.selectSummaryView();
            final FolderID existingID = existingFolder.getID();

            // If we got here, the entire path contained in inFullPathString must
            // already exist. We return an FolderCreateCtx object that contains
            // the folder ID.
            return new FolderCreateCtx(existingID);
        }
        catch (final NoResultsFoundException e) {
            // If we got here, then somewhere in the specified path, the path does not
            // exist. Knock off one element from the path (recursion will happen if
            // the whole path doesn't exist) and try again.
            fullPath = inFullPathString;
            // The search starts before the trailing separator. For "/a/b/c/" (length 7) it starts
            // at 5 and finds index 4, giving parent "/a/b/" and child "c". For "/a/" it finds 0,
            // giving parent "/" and child "a".
            final int index = fullPath.lastIndexOf(PATH_SEPARATOR, fullPath.length() - 2);
            final String parentPath =
                    (index == 0) ? PATH_SEPARATOR : fullPath.substring(0, index + 1);
            final String childPath =
                    fullPath.substring(index + 1, fullPath.length() - 1);

            // Test hook only. For particular paths it raises either a collision, after clearing
            // the flag so the retry can succeed, or an error that is not retried.
            if(Folder.sTxnTestModeOnly) {
                // If we are setup to throw exceptions for tests, now is the time to do it.
                if (parentPath.equals("/HA/") && childPath.equals("HB")) {
                    Folder.sTxnTestModeOnly = false;  // Reset so no more exceptions are thrown
                    throw new FolderDBException(
                            new ROXMessage("folderdb.NAME_COLLISION_ON_CREATE"));
                } else if(parentPath.equals("/IA/") && childPath.equals("IB")) {
                    throw new FolderDBException(
                            new ROXMessage("folderdb.INVALID_FOLDER_DESC"));
                }
            }
            // Recursing on the parent first creates the missing ancestors from the top down. The
            // recursion depth equals the number of missing levels.
            final FolderCreateCtx fcctx = trCreatePathMS(parentPath);
            parentID = fcctx.getID();

            // Now that we have the folderID of our existing parent,
            // we can create the folder below this parent.
            final FolderID createdID = parentID.create(childPath);
            return new FolderCreateCtx(createdID);
        }
    }

    //----------------------------------------------------------------------
    // Helper methods (does not map directly to an rpc method)
    //----------------------------------------------------------------------

    /**
     * Runs the given transaction through the persistent services.
     */
    static PersistContext transactRPC(final RPCTransaction transaction)
    throws PersistenceManagerException, RPCException {
        return PersistentServicesInit.transact(transaction);
    }

    //----------------------------------------------------------------------
    // Nested class(es)
    //----------------------------------------------------------------------

    /**
     * Returned by the createPathMS() and trCreatePathMS() methods; carries
     * the FolderID of the folder at the bottom of the path.
     *
     */
    static final class FolderCreateCtx extends PersistContext {

        private FolderID /* @invariant non-null */ mFolderID;

        public FolderCreateCtx(final FolderID inFolderID) {
            setID(inFolderID);
        }

        public FolderID getID() { return mFolderID; }

        private void setID(final FolderID inFolderID) {
            mFolderID = inFolderID;
        }
    }

    //----------------------------------------------------------------------
    // Non-Exported Setter methods
    //----------------------------------------------------------------------

    /**
     * Returns the FolderImpl, first replacing it with a private copy
     * if it is not one already.
     */
    private FolderImpl getMutableFolder() {
        // Copy-on-write: the first mutation clones the shared FolderImpl so other Folders wrapping
        // it are unaffected. Later mutations reuse the private copy.
        if(!mFolderIsCopy) {
            setFolderImpl((FolderImpl)getFolderImpl().clone());
            mFolderIsCopy = true;
        }
        return getFolderImpl();
    }

    /**
     * A private copy must be cloned again, or two Folders flagged as copies would write to the
     * same FolderImpl. A shared one can be wrapped as is, because the new Folder clones it on its
     * first write.
     */
    public Object clone(){
        // if we are already a copy, make a copy.
        if(mFolderIsCopy) {
            return new Folder((FolderImpl)getFolderImpl().clone());
        }
        // otherwise return a shallow copy
        return new Folder(getFolderImpl());
    }

    //----------------------------------------------------------------------
    // Setter methods
    //----------------------------------------------------------------------

    public FolderAccessData getFolderAccessData() {
        return  getFolderImpl().getFolderAccessData();
    }

    public void setFolderAccessData(final FolderAccessData inFolderAccessData) {
        getMutableFolder().setFolderAccessData(inFolderAccessData);
    }

    public void setDescription(final String inDescription) {
        getMutableFolder().setDescription(inDescription);
    }

    public void setUpdateCount(final int updateCount) {
        getMutableFolder().setUpdateCount(updateCount);
    }

    /**
     * Validate performs a non-transactional check on this object to verify that
     * the data as specified is valid. This method does not persist any data.
     *
     * @throws FolderDBException
     */
    public void validate() throws FolderDBException {
        // Reads through getFolderImpl so that validating does not trigger a copy.
        final FolderImpl mutable = getFolderImpl();
        mutable.nonTxValidate();
    }

    public void save()
    throws FolderDBException, PersistenceManagerException, RPCException {
        // Goes through getMutableFolder, so saving a Folder that still wraps a shared FolderImpl
        // clones it first.
        getMutableFolder().save();
    }

    //----------------------------------------------------------------------
    // Package-protected methods - Methods should not be visible to the rpc layer
    //----------------------------------------------------------------------

    private void setName(final String inName) {
        getMutableFolder().setName(inName);
    }

    /*package*/ void setFullPathString(final String inFullPathString) {
        getMutableFolder().setFullPathString(inFullPathString);
    }

    /*package*/ void setParentFolderID(final FolderID inParentFolderID) {
        getMutableFolder().setParentFolderID(inParentFolderID);
    }

    //----------------------------------------------------------------------
    // public methods for testing
    //----------------------------------------------------------------------

    /**
     * Only called from test scripts during testing, sets the txn test mode on/off.
     */
    public static void forTestOnly_SetTxnTest(final boolean inTxnTestMode) {
        // The flag is static, so it applies to every path creation in this JVM until it is reset
        // or cleared by the collision hook.
        Folder.sTxnTestModeOnly = inTxnTestMode;
    }
}
