/*
 * Binds a Host to one process ID, optionally with a parent context. Identity questions are
 * answered by reading that process's entry from the host process table on each call, so changes to
 * the effective user or group show through at once. Privilege means the effective user belongs to
 * the host's privileged group.
 */
package com.ellebex.util.memix;

import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.users.UID;

//
// Wrapper for the parameters that are passed to executable images.
//

public class ProcessContext {

    private ProcessContext mParent;

    private Host mHost;
    
    private PID mProcessID;

    /**
     * Package-private and parentless; Host uses it for the init process.
     */
    ProcessContext(final Host host, final PID processID) {
        mHost = host;
        mProcessID = processID;
    }

    public ProcessContext(final ProcessContext parent, final PID processID) {
        mParent = parent;
        mHost = parent.getHost();
        mProcessID = processID;
    }

    public Host getHost() {
        return mHost;
    }

    public PID getProcessID() {
        return mProcessID;
    }

    public ProcessTableEntry getProcessEntry() {
        return getHost().getProcesses().getEntry(getProcessID());
    }
    
    public ProcessContext getParent() {
        return mParent;
    }

    /**
     * Throws NullPointerException for a parentless context such as the init context.
     */
    public PID getParentID() {
        return getParent().getProcessID();
    }

    public UID getUserID() {
        return getProcessEntry().getEffectiveUserID();
    }

    public GID getGroupID() {
        return getProcessEntry().getEffectiveGroupID();
    }

    public boolean isUser(final UID ID) {
        return getUserID().equals(ID);
    }

    public boolean isGroup(final GID ID) {
        return getGroupID().equals(ID);
    }

    /**
     * Checks whether the effective user is a member of the privileged group, not what the
     * effective group is.
     */
    public boolean isPrivileged() {
        return isInGroup(getHost().getPrivilegedGroupID());
    }
    
    public boolean isInGroup(final GID ID) {
        return getHost().getGroups().getEntry(ID).containsUser(getUserID());
    }
       
}
