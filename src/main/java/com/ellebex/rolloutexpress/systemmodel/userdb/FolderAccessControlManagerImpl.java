/*
 * Manages folder access rights stored as FolderPermission rows in the permission tables, where
 * each row is a folder-level or host-set-level permission name plus one action, and grants link
 * rows to groups. Reads collect a folder's rows by name pattern and fold them and their granted
 * groups into FolderAccessData maps. Writes turn FolderAccessData back into a save map keyed by
 * name and action, insert any missing permission rows, rewrite the grants inside a privileged
 * transaction, and then tell registered listeners. Host set deletion is refused while any granted
 * folder permission names that host set; otherwise its ungranted folder permission rows are
 * removed.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetUpdateListener;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.UpdateNotAcceptedException;
import com.ellebex.util.Util;
import com.ellebex.util.enum_.NoSuchEnumException;
import com.ellebex.util.logger.Logger;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of the <code>FolderAccessControlManager</code>
 * interface for managing folder permissions.
 */
public class FolderAccessControlManagerImpl
    implements FolderAccessControlManager, HostSetUpdateListener {

    ///////////////////////////////////////////////////////////////////////////
    //
    //                           public/package methods
    //
    ///////////////////////////////////////////////////////////////////////////


    public FolderAccessControlManagerImpl(UserDBSubsystem inSubsystem) {
        // The subsystem supplies the local user database admin, used to look up a user's
        // permissions, and the session manager, used to find the current user.
        mSubsystem = inSubsystem;
    }


    /**
     * Create or update the access data for the specified folder ID.
     * Existing access data will be overwritten.
     *
     * @param inFolderID the ID of the folder.
     * @param inFolderAccessData The access data to be saved.
     * @param isNew Create flag.  If set, the permission should NOT exist.
     * If clear, the permission should ALREADY exist.
     * @throws UserDBException
     *             if the existence of the permission doesn't match the create flag.
     */
    public void save(FolderID inFolderID,
                     FolderAccessData inFolderAccessData,
                     boolean isNew)
        throws PersistenceManagerException, UserDBException {

        // Loads every permission row whose name starts with this folder's name, so both
        // folder-level and host-set-level rows are included.
        RemotePermission [] dbPerms = getPermissionsFor(inFolderID);

        // The map holds only folders that have at least one parsed row, so a missing key means the
        // folder has no stored permissions.
        Map map = toFolderAccessDataMap(dbPerms);
        FolderAccessData currentPerms = (FolderAccessData) map.get(inFolderID);
        // The parent is looked up before any branch, because both the create path and its security
        // checks use it.
        FolderID parentID = getFolderParentID(inFolderID);

        if (isNew) {

            // Creating permissions for a folder that already has rows is refused rather than
            // merged.
            if (currentPerms != null) {
                throw new UserDBException("userdb.FOLDER_PERM_EXIST", inFolderID.toString());
            } else {
                // A new folder is compared against its parent's permissions.
                dbPerms = getPermissionsFor(parentID);
                map = toFolderAccessDataMap(dbPerms);
                currentPerms = (FolderAccessData) map.get(parentID);

                // Any create needs write access on the parent, even when the supplied data just
                // copies the parent.
                AccessController.checkPermission(new FolderPermission(parentID, "write"));
            }
        } else if (currentPerms == null) {
            // An update needs the folder's rows to exist already, so the caller must create before
            // updating.
            throw new UserDBException("userdb.FOLDER_PERM_NOT_FOUND", inFolderID.toString());
        }

        if (Logger.isDebugEnabled(this))
            Logger.debug("CurrentPerms:"+currentPerms+":supplied:"+inFolderAccessData, this);

        // The comparison ignores empty items. For a new folder, data equal to the parent's counts
        // as unchanged and skips the owner check below.
        boolean suppliedPermsAreDifferent = !currentPerms.equalsIgnoreEmptyItems(inFolderAccessData);

        // If the supplied folderAccessData is EXACTLY the same as the current
        // folderAccessData, then we don't need to verify security.
        if (isNew) {

            if (suppliedPermsAreDifferent) {
                // Supplying data that differs from the parent's needs owner rights on the parent
                // on top of the write check above.
                AccessController.checkPermission(new FolderPermission(parentID, "owner"));
                createFolderPermissions(inFolderID, inFolderAccessData);
            } else
                createFolderPermissions(inFolderID, currentPerms);

        } else if (suppliedPermsAreDifferent) {
            // An update is checked against owner rights on the folder itself. An update with no
            // real change writes nothing and fires no listener.
            AccessController.checkPermission(new FolderPermission(inFolderID, "owner"));
            // dbPerms here are the folder's own rows, so the save map can reuse their permission
            // IDs instead of inserting duplicates.
            updateFolderPermissions(inFolderID, inFolderAccessData, dbPerms);
        }
    }


    protected FolderID getFolderParentID(FolderID inFolderID)
        throws UserDBException, PersistenceManagerException {

        try {
            // The parent ID comes from the folder's summary view. RPC failures are wrapped below
            // so callers only see UserDBException or PersistenceManagerException.
            SummaryFolder summary = inFolderID.getByIDQuery().selectSummaryView();
            return summary.getParentFolderID();
        } catch (RPCException e) {
            throw new UserDBException(e);
        }

    }

    /**
     * Retrieve the access data for the specified folder ID.
     *
     * @param inFolderID the ID of the folder.
     */
    public FolderAccessData get(FolderID inFolderID)
        throws PersistenceManagerException, UserDBException {

        // Goes through the set-based get with a one-element set.
        FolderAccessData accessData = getFolderAccessData(inFolderID);
        if (accessData == null) {
            // An absent entry means no rows were found for the folder, which is reported as an
            // error here and not as null.
            throw new UserDBException("userdb.FOLDER_PERM_NOT_FOUND", inFolderID.toString());
        }

        return accessData;
    }


    /**
     * Return a map of access data for each folder in the set.
     * If no data exists for a given folder, the map will not contain
     * an entry for the folder.
     *
     * @return a Map of FolderID to FolderAccessData.
     */
    public Map get(FolderIDSet inFolderIDSet)
        throws PersistenceManagerException, UserDBException {

        // One query covers every folder in the set, followed by one granted-groups lookup inside
        // the conversion.
        RemotePermission [] perms = getPermissionsFor(inFolderIDSet);
        Map map = toFolderAccessDataMap(perms);

        if (Logger.isDebugEnabled(this))
            Logger.debug("MAP:"+map, this);

        return (map);
    }


    /**
     * Delete the access data for the specified folder ID.
     * Requires write permission on the parent folder.
     *
     * @param inFolderID the ID of the folder.
     */
    public void delete(final FolderID inFolderID)
        throws PersistenceManagerException, UserDBException {

        // Deletion is authorised by write access on the parent, not by ownership of the folder
        // itself.
        AccessController.checkPermission
            (new FolderPermission(getFolderParentID(inFolderID), "write"));

        // The two deletes and the listener calls run in one transaction, so a failure in either
        // delete does not leave grants and rows out of step.
        PersistenceManager.getInstance().getTransactionManager().transact(new Transaction() {
                public Object execute() throws PersistenceManagerException {
                    try {
                        // The table work runs privileged, so only the explicit FolderPermission
                        // check above limits the caller. Checked exceptions come back wrapped in
                        // PrivilegedActionException.
                        return AccessController.doPrivileged(new PrivilegedExceptionAction() {
                                public Object run() throws Exception {
                                    // Grants are removed before the permission rows they refer to.
                                    // Both deletes use the same folder name pattern, with a null
                                    // action matching every action.
                                    GrantedPermissionTable.DEFAULT.deleteByPermPattern(getNamePattern(inFolderID), FolderPermission.class.getName(), null /*action*/);
                                    PermissionTable.DEFAULT.deleteByPermPattern(getNamePattern(inFolderID), FolderPermission.class.getName(), null /*action*/);

                                    // Listeners are told from inside the transaction, after both
                                    // deletes have succeeded.
                                    notifyDelete(inFolderID);

                                    return null;
                                }
                            });
                    } catch (PrivilegedActionException e) {
                        // Rethrows a PersistenceManagerException cause as is and wraps any other
                        // cause in a RuntimeException.
                        return handlePrivilegedActionException(e);
                    }
                }
            });
    }



    /**
     * Determine the permissions this user has for the folder.
     *
     * @param inFolderID the ID of the folder.
     */
    public UserFolderPermissions getUserPermissions(FolderID inFolderID, UserID inUserID)
        throws PersistenceManagerException, UserDBException {

        Permission []perms = null;

        try {
            // Fetches every permission granted to the user. Non-folder ones are filtered out in
            // the loop below.
            perms = mSubsystem.getLocalUserDBAdmin().getPermissionManager()
                .getPermissionsByUser(inUserID);
        } catch (RPCException e) {
            throw new UserDBException(e);
        }

        // For each permission, if it is a FolderPermission:  check if title+hostset
        // and action are implied.

        FolderPermissionAction action        = null;
        // Each flag only ever moves from false to true. The final result is the union over all
        // matching permissions, in any order.
        boolean                isOwner       = false;
        boolean                isWrite       = false;
        boolean                isAutorun     = false;
        boolean                isCheckin     = false;
        boolean                isExecuteAll  = false;
        boolean                isDeleteHistory  = false;
        // Host set IDs gathered from execute permissions that name a single host set rather than
        // all host sets.
        HostSetIDSet           executeHostsetIDSet = new HostSetIDSet();
        HostSetIDSet           delHistoryHostsetIDSet = new HostSetIDSet();

        // The requested folder as a spec, tested against each permission's spec with implies, so a
        // permission on a broader spec can cover this folder.
        FolderPermission.NameFolderSpec thisFolderSpec =
            FolderPermission.getFolderSpec(new FolderPermissionNameElements(inFolderID));

        for (int i = 0; i < perms.length; i++) {
            Permission perm = perms[i];

            if (Logger.isDebugEnabled(this))
                Logger.debug("Handling perm:"+perm.getName(), this);

            // Only rows whose class name is exactly FolderPermission are considered.
            if (FolderPermission.class.getName().equals(perm.getClassName())) {
                FolderPermissionNameElements permName =
                    new FolderPermissionNameElements(perm.getName());

                if ( FolderPermission.getFolderSpec(permName).
                     implies(thisFolderSpec) ) {
                    // The action is parsed from the stored actions string. Tests below use
                    // implies, so one broader action can set several flags at once.
                    action             = FolderPermissionAction.FACTORY.get(perm.getActions());

                    if (action.implies(FolderPermissionAction.EXECUTE)) {
                        // Execute rights only count on host-set-level names. An execute action on
                        // a folder-level name is logged as an error and adds nothing.
                        if (permName.isTargetPerm() && permName.isTargetHostSet()) {
                            // An all-host-sets name sets the global flag. Otherwise the single
                            // host set ID is collected.
                            if (permName.isHostSetAll())
                                isExecuteAll = true;
                            else
                                executeHostsetIDSet.add(permName.getHostSetID());
                        } else {
                            if (Logger.isErrorEnabled(this))
                                Logger.error("Unrecognized permission name:"+perm.getName(), this);
                        }
                    }

                    // Delete-history is handled the same way as execute, with its own flag and
                    // set.
                    if (action.implies(FolderPermissionAction.DELETE_HISTORY)) {
                        if (permName.isTargetPerm() && permName.isTargetHostSet()) {
                            if (permName.isHostSetAll())
                                isDeleteHistory = true;
                            else
                                delHistoryHostsetIDSet.add(permName.getHostSetID());
                        } else {
                            if (Logger.isErrorEnabled(this))
                                Logger.error("Unrecognized permission name:"+perm.getName(), this);
                        }
                    }

                    // The guard keeps a flag true once set, so a later weaker permission cannot
                    // clear it.
                    if (!isOwner)
                        isOwner        = action.implies(FolderPermissionAction.OWNER);
                    if (!isWrite)
                        isWrite        = action.implies(FolderPermissionAction.WRITE);
                    if (!isAutorun)
                        isAutorun      = action.implies(FolderPermissionAction.AUTORUN);
                    if (!isCheckin)
                        isCheckin      = action.implies(FolderPermissionAction.CHECKIN);
                }
            }
        }

        // The "all" flags cover every individual host set.
        if (isExecuteAll)
            executeHostsetIDSet.clear();

        // Same rule for delete-history: once all host sets are allowed, no separate host set IDs
        // are returned.
        if (isDeleteHistory)
            delHistoryHostsetIDSet.clear();

        return new UserFolderPermissions(inFolderID,          // folder id
                                         inUserID,            // user id
                                         isWrite,             // write
                                         isAutorun,           // autorun
                                         isCheckin,           // checkin
                                         isOwner,             // owner
                                         executeHostsetIDSet, // execute hostsetIDs
                                         isExecuteAll,        // execute all
                                         delHistoryHostsetIDSet, // del instance hostsetIDs
                                         isDeleteHistory);    // del instance all
    }


    /**
     * Determine the permissions the current user has for the folder.
     *
     * @param inFolderID the ID of the folder.
     */
    public UserFolderPermissions getUserPermissions(FolderID inFolderID)
        throws PersistenceManagerException, UserDBException {
        try {
            // Needs a session user. A null user is rejected, and an RPC failure is wrapped like
            // the other lookups.
            UserID currentUserID = mSubsystem.getLocalSessionManager().getCurrentUserID();
            if (currentUserID == null)
                throw new UserDBException("userdb.FPERM_NO_CURRENT_USER");

            return (getUserPermissions(inFolderID, currentUserID));
        } catch (RPCException e) {
            throw new UserDBException(e);
        }
    }


    /**
     * Add the specified listener to be notified of all permission events.
     */
    void addListener(FolderPermissionListener inListener) {
        // Listeners are called in the order they were added. Adding the same listener twice means
        // it is called twice.
        mListeners.add(inListener);
    }

    /**
     * remove the specified listener.
     */
    void removeListener(FolderPermissionListener inListener) {
        // Removes only the first matching entry of a listener that was added more than once.
        mListeners.remove(inListener);
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //                     private methods
    //
    ///////////////////////////////////////////////////////////////////////////


    private void notifyCreate(FolderID inFolderID) {
        // Called inside the create transaction, after grants are inserted. An exception from a
        // listener escapes the privileged block and fails the transaction.
        for (Iterator i = mListeners.iterator(); i.hasNext(); ) {
            FolderPermissionListener folderPermissionListener = (FolderPermissionListener)i.next();

            folderPermissionListener.folderPermsCreated(inFolderID);
        }

    }


    /**
     * Called inside the update transaction, after grants are rewritten.
     */
    private void notifyUpdate(FolderID inFolderID) {
        for (Iterator i = mListeners.iterator(); i.hasNext(); ) {
            FolderPermissionListener folderPermissionListener = (FolderPermissionListener)i.next();

            folderPermissionListener.folderPermsUpdated(inFolderID);
        }

    }


    /**
     * Called inside the delete transaction, after both table deletes.
     */
    private void notifyDelete(FolderID inFolderID) {
        for (Iterator i = mListeners.iterator(); i.hasNext(); ) {
            FolderPermissionListener folderPermissionListener = (FolderPermissionListener)i.next();

            folderPermissionListener.folderPermsDeleted(inFolderID);
        }
    }


    /**
     * Get all permissions for the specified folder.
     */
    private RemotePermission []getPermissionsFor(FolderID inFolderID)
        throws UserDBException {
        // Wraps the single ID in a set so the pattern-building query has only one path.
        FolderIDSet idSet = new FolderIDSet();
        idSet.add(inFolderID);
        return (getPermissionsFor(idSet));
    }


    /**
     * Get all folder permissions for the set of folders.
     */
    private RemotePermission []getPermissionsFor(FolderIDSet inFolderIDSet)
        throws UserDBException {
        // One LIKE-style pattern per folder: the folder's permission name followed by '%'.
        FolderID [] folderIDs = inFolderIDSet.toIDArray();

        String [] namePatterns = new String[folderIDs.length];
        for (int i = 0; i < folderIDs.length; i++) {
            namePatterns[i] = getNamePattern(folderIDs[i]);
        }

        // Selects rows matching any of the patterns, limited to the FolderPermission class name,
        // in a single call.
        return PermissionTable.DEFAULT.executeSelectByMultipleNames(namePatterns, FolderPermission.class.getName());
    }


    /**
     * Get the FolderAccessData for the specified folder id.
     */
    private FolderAccessData getFolderAccessData(FolderID inFolderID)
        throws PersistenceManagerException, UserDBException {
        // Returns null when the folder has no rows. get(FolderID) turns that into an error.
        FolderIDSet set = new FolderIDSet();
        set.add(inFolderID);

        Map map = get(set);
        return (FolderAccessData) map.get(inFolderID);
    }


    /**
     * Convert a set of RemotePermission objects into a Map of FolderID/FolderAccessData.
     */
    private Map toFolderAccessDataMap(RemotePermission []inPerms)
        throws PersistenceManagerException, UserDBException {
        // Permission IDs are collected first so all granted groups come back in one lookup, keyed
        // by permission ID.
        PermissionID []pIDs = new PermissionID[inPerms.length];
        for (int i = 0; i < pIDs.length; i++) {
            pIDs[i] = inPerms[i].getPermissionID();
        }

        HashMap groupIDMap = GrantedPermissionTable.DEFAULT.getGrantedGroups(pIDs);

        FolderAccessData data = null;
        HashMap folderPerms = new HashMap();

        for (int i = 0; i < inPerms.length; i++) {
            RemotePermission perm = inPerms[i];

            FolderPermissionNameElements permName =
                new FolderPermissionNameElements(perm.getName());

            // Rows whose names yield no folder ID are skipped entirely.
            FolderID permFolderID = permName.getFolderID();

            if (permFolderID != null) {
                data = (FolderAccessData) folderPerms.get(permFolderID);

                // The folder gets an entry as soon as it has any row, even a row with no grants,
                // so an ungranted folder maps to empty access data.
                if (data == null) {
                    data = new FolderAccessData();
                    folderPerms.put(permFolderID, data);
                }

                GroupIDSet grantedGroups = (GroupIDSet) groupIDMap.get(perm.getPermissionID());

                GroupID []groups = null;
                // A row without grants changes nothing in the data, and its action is not even
                // parsed.
                if (grantedGroups != null) {
                    groups = grantedGroups.toIDArray();

                    FolderPermissionAction action = null;

                    try {
                        action = FolderPermissionAction.FACTORY.get(perm.getActions());
                    } catch (NoSuchEnumException e) {
                        // An actions string that matches no known action is reported with that
                        // string.
                        throw new UserDBException("userdb.ILLEGAL_FPERM_ACTION", perm.getActions());
                    }

                    if (FolderPermissionAction.OWNER.equals(action)) {
                        // The owner action must be granted to exactly one group. Zero or several
                        // groups fail with the list of offending group IDs.
                        if (groups.length != 1)
                            throw new UserDBException(new ROXMessage("userdb.FOLDER_PERM_ILLEGAL_OWNER", permFolderID.toString(), Util.getStringFromArray(groups, ",")), null, 1);
                        else
                            data.setOwnerID(groups[0]);
                    } else if (FolderPermissionAction.WRITE.equals(action)    ||
                               FolderPermissionAction.CHECKIN.equals(action)  ||
                               FolderPermissionAction.AUTORUN.equals(action)  ||
                               FolderPermissionAction.EXECUTE.equals(action)  ||
                               FolderPermissionAction.DELETE_HISTORY.equals(action) ) {
                        // Every listed non-owner action is merged per group into the folder's ACL
                        // items.
                        setFolderPermissionItem(data, groups, action, permName);
                    } else
                        throw new UserDBException("userdb.ILLEGAL_FPERM_ACTION", action.toString());
                }
            }
        }

        return folderPerms;
    }


    /**
     * Updates the permissions for the folder.
     */
    private void updateFolderPermissions(final FolderID inFolderID, FolderAccessData inSuppliedPerms, RemotePermission []inCurrentPerms)
        throws PersistenceManagerException, UserDBException {
        // Built from the supplied data, with IDs taken from the folder's existing rows where name
        // and action match.
        final HashMap saveMap = toPermissionSaveMap(inFolderID, inSuppliedPerms, inCurrentPerms);

        PersistenceManager.getInstance().getTransactionManager().transact(new Transaction() {
                public Object execute() throws PersistenceManagerException {
                    try {
                        return AccessController.doPrivileged(new PrivilegedExceptionAction() {
                                public Object run() throws Exception {
                                    // Inserts rows only for entries still lacking an ID, which
                                    // gives every entry an ID before the grants are inserted.
                                    createPermissions(saveMap);

                                    // All existing grants for the folder are dropped, so the
                                    // grants inserted next fully replace them. Permission rows
                                    // themselves are kept.
                                    GrantedPermissionTable.DEFAULT.deleteByPermPattern(getNamePattern(inFolderID), FolderPermission.class.getName(), null /*action*/);

                                    insertGrants(saveMap);

                                    // Listeners hear of the update only after the new grants are
                                    // in.
                                    notifyUpdate(inFolderID);

                                    return null;
                                }
                            });
                    } catch (PrivilegedActionException e) {
                        // The caller sees the original persistence exception, not the privileged
                        // wrapper.
                        return handlePrivilegedActionException(e);
                    }
                }
            });
    }


    /**
     * Create the permissions for the folder.
     */
    private void createFolderPermissions(final FolderID inFolderID, FolderAccessData inFolderAccessData)
        throws PersistenceManagerException, UserDBException {

        // With no existing rows, every entry in the save map lacks an ID, so each is inserted as a
        // new row.
        final HashMap saveMap = toPermissionSaveMap(inFolderID, inFolderAccessData, null);

        PersistenceManager.getInstance().getTransactionManager().transact(new Transaction() {
                public Object execute() throws PersistenceManagerException {

                    try {
                        return AccessController.doPrivileged(new PrivilegedExceptionAction() {
                                public Object run() throws Exception {
                                    // Rows must exist before grants, because the grants refer to
                                    // the new permission IDs.
                                    createPermissions(saveMap);
                                    insertGrants(saveMap);

                                    // Listeners are notified inside the transaction, after rows
                                    // and grants are written.
                                    notifyCreate(inFolderID);

                                    return null;
                                }
                            });
                    } catch (PrivilegedActionException e) {
                        return handlePrivilegedActionException(e);
                    }
                }
            });
    }


    private Object handlePrivilegedActionException(PrivilegedActionException e) throws PersistenceManagerException {
        // The cause is what run threw. Only persistence exceptions keep their type.
        Throwable ex = e.getCause();
        if (ex instanceof PersistenceManagerException)
            throw (PersistenceManagerException) ex;
        else
            throw new RuntimeException(ex);
    }


    private void createPermissions(HashMap saveMap) throws PersistenceManagerException {
        // Entries that already have an ID, taken from matching DB rows, are left as they are.
        Set perms = saveMap.keySet();
        for (Iterator i = perms.iterator(); i.hasNext(); ) {
            PermissionKey key = (PermissionKey)i.next();
            PermissionAndGroup pag = (PermissionAndGroup)saveMap.get(key);

            // If these permissions are new, insert them.
            if (pag.getPermissionID() == null) {
                // A new row with a null ID argument. Its ID is read back after save.
                PersistentPermissionData pData =
                    new PersistentPermissionData(null);
                pData.setClassName(FolderPermission.class.getName());
                pData.setName(pag.getName());
                pData.setActions(pag.getAction());

                pData.save();
                // The new ID is stored on the entry so insertGrants can link groups to it.
                pag.setPermissionID(pData.getPermissionID());
            }
        }
    }


    private void insertGrants(HashMap inSaveMap) throws PersistenceManagerException {
        for (Iterator i = inSaveMap.values().iterator(); i.hasNext(); ) {
            PermissionAndGroup pag = (PermissionAndGroup)i.next();
            GroupID []groupIDs = pag.getGroupIDs();
            // Entries with no groups get no grants, though their permission row may still have
            // been created.
            if (groupIDs.length > 0)
                GrantedPermissionTable.DEFAULT.insert(groupIDs, pag.getPermissionID());
        }
    }


    /**
     * Converts the folder access data to a Map of PermissionAndGroup
     * objects for saving (to the DB).
     *
     * @param inData The FolderAccessData object
     * @param inDBPerms The set of existing permissions in the DB.
     */
    private HashMap toPermissionSaveMap(FolderID inFolderID, FolderAccessData inData, RemotePermission []inDBPerms)
        throws PersistenceManagerException, UserDBException {

        HashMap perms = new HashMap();

        // Folder-level permission name. Host set rights use longer names built from the folder and
        // host set IDs.
        String folderPermName = FolderPermissionNameElements.getName(inFolderID);

        // For each heirarchical action in the supplied data, add it to the
        // permission table.  If heirarchy exists, only the most all-encompassing
        // permission will be added.
        try {
            // The owner entry always receives the owner group from the data.
            addPermission(perms, folderPermName, "owner",
                          inData.getOwnerID(), true);

            // write, checkin and autorun entries are always created, even with no groups. Their
            // rows therefore exist for every saved folder, and unchanged rows keep their IDs.
            addPermission(perms, folderPermName, "write", null, false);
            addPermission(perms, folderPermName, "checkin", null, false);
            addPermission(perms, folderPermName, "autorun", null, false);

            // Each ACL group adds its rights one at a time. Entries are shared through the map, so
            // several groups on the same name and action end up as one row with several grants.
            GroupID []groupIDs = inData.getACLGroups().toIDArray();
            for (int i = 0; i < groupIDs.length; i++) {
                GroupID groupID = groupIDs[i];
                FolderPermissionItem item = inData.getACL(groupID);

                // Example: group G with write and checkin set adds G to write only. The checkin
                // entry below is still created, but G is left out of it because write already
                // covers it.
                addPermission(perms, folderPermName, "write",
                              groupID, item.isWrite());

                //
                // Anything above the WRITE level will be completely redundant if
                // the write bit is set, so we can omit checkin and autorun if it
                // is set.
                //

                addPermission(perms, folderPermName, "checkin",
                              groupID, !item.isWrite() && item.isCheckin());

                addPermission(perms, folderPermName, "autorun",
                              groupID, !item.isWrite() && item.isAutoRun());

                // Execute on all host sets uses the all-host-sets name. A single host set uses its
                // own name, and only one of the two is stored.
                if (item.isExecuteAllHosts()) {
                    addPermission(perms, FolderPermissionNameElements.getNameAllHostSets(inFolderID),
                                  "execute", groupID, true);
                } else if (item.getExecute() != null) {

                    // Verify that this hostset exists.
                    if (!item.getExecute().getByIDQuery().selectExists())
                        throw new UserDBException("userdb.HOSTSET_DOESNT_EXIST",
                                                  item.getExecute().toString());

                    // Reached only after confirming the host set exists. A missing host set aborts
                    // the whole save with that host set's ID.
                    addPermission(perms, FolderPermissionNameElements.getName(inFolderID, item.getExecute()),
                                  "execute", groupID, true);
                }

                // Delete-history follows the same all-or-one host set rule and the same existence
                // check as execute.
                if (item.isDeleteHistoryAllHosts()) {
                    addPermission(perms, FolderPermissionNameElements.getNameAllHostSets(inFolderID),
                                  "delete-history", groupID, true);
                } else if (item.getDeleteHistory() != null) {

                    // Verify that this hostset exists.
                    if (!item.getDeleteHistory().getByIDQuery().selectExists())
                        throw new UserDBException("userdb.HOSTSET_DOESNT_EXIST",
                                                  item.getDeleteHistory().toString());

                    addPermission(perms, FolderPermissionNameElements.getName(inFolderID, item.getDeleteHistory()),
                                  "delete-history", groupID, true);
                }
            }
        } catch (RPCException e) {
            throw new UserDBException(e);
        }

        // Transfer the permission IDs information to the save map.
        if (inDBPerms != null) {
            // Matches existing rows by name and action string. Rows with no matching entry are
            // ignored here and stay in the table.
            for (int i = 0; i < inDBPerms.length; i++) {
                RemotePermission dbPerm = inDBPerms[i];
                // If not null, update the permission ID
                PermissionAndGroup pag =
                    (PermissionAndGroup)perms.get(new PermissionKey(dbPerm.getName(), dbPerm.getActions()));
                // Copying the ID means createPermissions skips this entry, and the row is reused
                // instead of inserted again.
                if (pag != null) {
                    // Save the key so that we don't have to do an additional query.
                    pag.setPermissionID(dbPerm.getPermissionID());
                }
            }
        }

        return perms;
    }


    /**
     * Finds or creates the entry for this name and action, then adds the group only when
     * inAddGroup is true. A false flag still leaves an entry, which keeps the row in the save.
     */
    private void addPermission(HashMap inPerms, String permName, String action, GroupID inGroupID, boolean inAddGroup) {
        PermissionKey key = new PermissionKey(permName, action);
        PermissionAndGroup perm = (PermissionAndGroup) inPerms.get(key);

        if (perm == null) {
            perm = new PermissionAndGroup(permName, action);
            inPerms.put(key, perm);
        }

        if (inAddGroup)
            perm.addGroup(inGroupID);
    }


    /**
     * Return a pattern by which we can select all discrete permissions
     * for this folder.
     */
    private static String getNamePattern(FolderID inFolderID) {
        // The trailing '%' makes the name a prefix pattern, matching the folder-level name and
        // every host-set-level name built from it.
        return FolderPermissionNameElements.getName(inFolderID) + '%';
    }


    /**
     * Merges one granted action into the ACL item of each group, creating the item when the group
     * has none yet.
     */
    private static void setFolderPermissionItem(FolderAccessData    inData,
                                                GroupID []                  inGroups,
                                                FolderPermissionAction inAction,
                                                FolderPermissionNameElements   inName) {
        // Each group is handled on its own, so a row granted to three groups sets the same flag on
        // three items.
        for (int i = 0; i < inGroups.length; i++) {
            GroupID groupID = inGroups[i];
            FolderPermissionItem item = inData.getACL(groupID);
            if (item == null)
                item = new FolderPermissionItem(groupID);

            if (FolderPermissionAction.WRITE.equals(inAction))
                item.setWrite(true);
            else if (FolderPermissionAction.AUTORUN.equals(inAction))
                item.setAutoRun(true);
            else if (FolderPermissionAction.CHECKIN.equals(inAction))
                item.setCheckin(true);
            else if (FolderPermissionAction.EXECUTE.equals(inAction)) {
                // Execute rights are only recorded for host-set names. Otherwise the item is still
                // added, but with no execute flag set.
                if (inName.isTargetHostSet()) {
                    if (inName.isHostSetAll())
                        item.setExecuteAllHosts(true);
                    else
                        item.setExecute(inName.getHostSetID());
                }
            } else if (FolderPermissionAction.DELETE_HISTORY.equals(inAction)) {
                if (inName.isTargetHostSet()) {
                    if (inName.isHostSetAll())
                        item.setDeleteHistoryAllHosts(true);
                    else
                        item.setDeleteHistory(inName.getHostSetID());
                }
            }
            // The item is written back on every pass, which also stores items that were just
            // created.
            inData.addACL(item);
        }
    }


    /**
     * Nothing to do when a host set is added.
     */
    public void hostSetAdded(HostSetID inHostSetID) { }


    /**
     * Check for any folder permissions that reference this host set.
     */
    @SuppressWarnings("nls")
    public void hostSetDeleted(HostSetID inHostSetID) throws UpdateNotAcceptedException {

        // The ID string is the fallback name used in messages when the summary lookup fails. That
        // failure is only logged.
        String hostSetName = inHostSetID.toString();

        try {
            hostSetName =
                inHostSetID.getByIDQuery().selectSummaryView().getName();
        } catch (Exception e) {
            if (Logger.isErrorEnabled(this))
                Logger.error("Unable to resolve hostset name", e, this);
        }

        try {

            // Aliased tables allow a correlated subquery that links each permission row to its
            // grants through the ID column.
            PermissionTable pTable = new PermissionTable("p");
            GrantedPermissionTable gTable = new GrantedPermissionTable("g");

            // Matches host-set-level folder permission names that end in this host set's ID, for
            // any folder.
            final String namePattern =
                "folder:%:hostset:" + inHostSetID;

            // Only rows that have at least one granted group are returned, through the exists
            // condition.
            RemotePermission []perms =
                pTable.executeSelectByCriteria(namePattern, FolderPermission.class.getName(), null,
                                               GrantedPermissionTable.exists(
                                                   gTable.selectGroupsByPermission(pTable.ID)));
            // Any granted match blocks the deletion, and the message names the host set and the
            // affected folders.
            if (perms != null && perms.length > 0) {
                FolderIDSet folderIDSet =
                    FolderPermissionNameElements.extractFolderIDs(perms);

                String folderNames = toString(folderIDSet);

                throw new UpdateNotAcceptedException
                    (new ROXMessage("userdb.HOSTSET_HAS_FPERMS_GRANTED",
                                    hostSetName, folderNames));
            }

            // Otherwise, go ahead and delete the permissions.
            try {
                // Rows still left for the host set have no grants, so they are deleted. This runs
                // outside a transaction and with this code's own privileges.
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            PermissionTable.DEFAULT.deleteByPermPattern(namePattern, FolderPermission.class.getName(),
                                                                        null /*action*/);

                            return null;
                        }
                    });
            } catch (PrivilegedActionException e) {
                // Its return value is unused. It is called only for the exception it throws.
                handlePrivilegedActionException(e);
            }

        } catch (PersistenceManagerException e) {
            // Every storage or lookup failure becomes a refusal, so the host set is not deleted
            // when the check cannot finish.
            throw new UpdateNotAcceptedException
                (new ROXMessage("userdb.ERR_HOSTSET_FPERMS_GRANTED_CHECK", hostSetName),
                 e);
        } catch (UserDBException e) {
            throw new UpdateNotAcceptedException
                (new ROXMessage("userdb.ERR_HOSTSET_FPERMS_GRANTED_CHECK", hostSetName),
                 e);
        }
    }


    /**
     * Convert a set of FolderID's into a readable string.
     */
    static String toString(FolderIDSet inFolderIDSet) {
        // The ID-set string is the fallback when names cannot be loaded or no folders come back.
        String folderNames = inFolderIDSet.toString();

        // If loading the folder names fails, just use the id's.
        try {
            SummaryFolder [] folders =
                inFolderIDSet.getByIDsQuery().selectSummaryView();

            if (folders != null && folders.length > 0) {
                StringBuffer sb = new StringBuffer();
                String sep = ", ";
                for (int i = 0; i < folders.length; i++) {
                    // Each full path is followed by the separator, and the last one is trimmed
                    // afterwards.
                    sb.append(folders[i].getFullPathString()).append(sep);
                }
                // Example: paths "/a" and "/b" build "/a, /b, ", and cutting two characters leaves
                // "/a, /b".
                sb.setLength(sb.length() - sep.length());
                folderNames = sb.toString();
            }
        } catch (Exception e) {
            // Load failures are only warned about, and the ID string is returned instead.
            if (Logger.isWarnEnabled(FolderAccessControlManagerImpl.class))
                Logger.warn("Error resolving folderIDs:"+folderNames,
                            e,
                            FolderAccessControlManagerImpl.class);
        }
        return (folderNames);
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //                          inner-classes
    //
    ///////////////////////////////////////////////////////////////////////////


    private static class PermissionKey {

        /**
         * Map key for save entries: a permission name together with its action string.
         */
        public PermissionKey(String inName, String inAction) {
            mName = inName;
            mAction = inAction;
        }

        public String getName() {
            return mName;
        }

        public String getAction() {
            return mAction;
        }

        public int hashCode() {
            // Uses the same two fields as equals, so keys with equal name and action hash alike.
            return mName.hashCode() ^ mAction.hashCode();
        }

        public boolean equals(Object obj) {
            // Only another PermissionKey can be equal. Both fields are compared by value.
            if (obj == null || !(obj instanceof PermissionKey))
                return false;
            PermissionKey pk = (PermissionKey) obj;
            return (mName.equals(pk.mName) && mAction.equals(pk.mAction));
        }


        private String mName;
        private String mAction;
    }


    /**
     * A save-map entry holding one row's name and action, the groups to grant it to, and its
     * permission ID once known.
     */
    private static class PermissionAndGroup {

        public PermissionAndGroup(String name, String action) {
            mName   = name;
            mAction = action;
        }

        public void addGroup(GroupID gid) {
            mGroupIDSet.add(gid);
        }

        public String getName() {
            return mName;
        }

        public String getAction() {
            return mAction;
        }

        public GroupID []getGroupIDs() {
            // Returns the collected groups as an array. It is empty when no group was added.
            return mGroupIDSet.toIDArray();
        }

        public PermissionID getPermissionID() {
            // Stays null until copied from a matching DB row or set after the row is inserted.
            return mPermissionID;
        }

        public void setPermissionID(PermissionID inPermissionID) {
            mPermissionID = inPermissionID;
        }

        /**
         * Created with each entry, so addGroup and getGroupIDs always have a set to work on.
         */
        private GroupIDSet       mGroupIDSet = new GroupIDSet();
        private String           mName;
        private String           mAction;
        private PermissionID     mPermissionID;
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //                             instance data
    //
    ///////////////////////////////////////////////////////////////////////////

    private LinkedList mListeners = new LinkedList();
    /**
     * Set once in the constructor and only read afterwards.
     */
    private UserDBSubsystem   mSubsystem;
}
