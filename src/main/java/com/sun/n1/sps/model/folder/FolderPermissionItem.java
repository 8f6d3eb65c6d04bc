/*
 * Exposes one group's access entry on a folder. It has flags for write, auto-run and checkin.
 * Execute and delete-history each have both a host set ID and an all-hosts flag, plus an emptiness
 * check.
 */
package com.sun.n1.sps.model.folder;

import com.sun.n1.sps.model.host.HostSetID;
import com.sun.n1.sps.model.user.GroupID;

public interface FolderPermissionItem {

    /* observer */

    public GroupID getGroupID();

    public boolean isWrite();

    public boolean isAutoRun();

    public boolean isCheckin();

    public HostSetID getExecute();

    public boolean isExecuteAllHosts();

    public boolean isDeleteHistoryAllHosts();

    public HostSetID getDeleteHistory();

    public boolean isEmpty();
}
