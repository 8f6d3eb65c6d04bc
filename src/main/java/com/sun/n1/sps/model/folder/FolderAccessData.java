/*
 * Exposes a folder's permission entries and the group ID returned as its owner.
 */
package com.sun.n1.sps.model.folder;

import com.sun.n1.sps.model.user.GroupID;

public interface FolderAccessData {

    /* observer */

    public FolderPermissionItem[] getAllACLs();

    public GroupID getOwnerID();
}
