/*
 * Declares the operations that store, load and remove the owner and ACL data of folders, one
 * folder at a time or for a set, and that compute a user's permissions on a folder.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;

import java.util.Map;

/**
 * Manages the access data (owner and ACLs) of folders.
 */
public interface FolderAccessControlManager {

    public void save(FolderID inFolderID, FolderAccessData inFolderAccessData, boolean isNew)
        throws PersistenceManagerException, UserDBException;

    public FolderAccessData get(FolderID inFolderID)
        throws PersistenceManagerException, UserDBException;

    /**
     * @return a Map of FolderID to FolderAccessData.
     */
    public Map get(FolderIDSet inFolderIDSet)
        throws PersistenceManagerException, UserDBException;

    public void delete(FolderID inFolderID)
        throws PersistenceManagerException, UserDBException;

    /**
     * The overload without a UserID leaves the choice of user to the implementation.
     */
    public UserFolderPermissions getUserPermissions(FolderID inFolderID, UserID inUserID)
        throws PersistenceManagerException, UserDBException;

    public UserFolderPermissions getUserPermissions(FolderID inFolderID)
        throws PersistenceManagerException, UserDBException;
}
