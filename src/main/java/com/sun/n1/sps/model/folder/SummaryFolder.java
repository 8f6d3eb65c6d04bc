/*
 * Basic folder fields: its own ID, its parent folder's ID, the group ID, plugin ID, full path
 * string, name and description. Folder builds on this with access data.
 */
package com.sun.n1.sps.model.folder;

import com.sun.n1.sps.model.plugin.PluginID;
import com.sun.n1.sps.model.user.GroupID;

public interface SummaryFolder {

    /* observer */

    public FolderID getID();

    public GroupID getGroupID();

    public PluginID getPluginID();

    public FolderID getParentFolderID();

    public String getFullPathString();

    public String getName();

    public String getDescription();
}
