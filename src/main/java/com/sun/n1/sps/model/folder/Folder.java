/*
 * Combines the summary folder fields and plugin membership with the folder's access control data.
 */
package com.sun.n1.sps.model.folder;

import com.sun.n1.sps.model.PluginMember;

public interface Folder extends PluginMember, SummaryFolder {

    /* observer */

    public FolderAccessData getFolderAccessData();
}
