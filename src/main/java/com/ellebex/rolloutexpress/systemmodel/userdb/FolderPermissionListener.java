package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;

/**
 * An object that listens for changes to FolderPermissions.
 *
 */
interface FolderPermissionListener {

    /**
     * Called after a folder's perms are created.
     *
     * @param inFolderID the folder whose perms were created
     */
    public void folderPermsCreated(FolderID inFolderID);

    /**
     * Called after an existing folder's perms are modified.
     * 
     * @param inFolderID the folder that was modified
     */
    public void folderPermsUpdated(FolderID inFolderID);

    /**
     * Called after an existing folder's perms are removed.
     *
     * @param inFolderID the folder whose perms were removed
     */
    public void folderPermsDeleted(FolderID inFolderID);
    
}
