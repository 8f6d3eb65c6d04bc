package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostPermission;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;

/**
 * DifferencePermission implements {@link HostPermission} any Difference objects
 * that require host permissions.
 *
 *
 */
public final class DifferencePermission extends HostPermission {


    /**
     * Creates new DifferencePermission.
     *
     * @param inHostID ID of the host that the currently
     * executing thread is required to have permission for.
     */
    public DifferencePermission(HostID inHostID) {
        // Each constructor only forwards to HostPermission. This class adds nothing but the
        // message code.
        super(inHostID);
    }

    /**
     * Creates new DifferencePermission.
     *
     * @param inHostSetID ID of the host set that the currently
     * executing thread is required to have permission for.
     */
    public DifferencePermission(HostSetID inHostSetID) {
        super(inHostSetID);
    }

    /**
     * Creates new DifferencePermission.
     *
     * @param inHostName name of the host that the currently
     * executing thread is required to have permission for.
     *
     * @param inHostSetName name of the host set that the currently
     * executing thread is required to have permission for.
     */
    public DifferencePermission(String inHostName, String inHostSetName) {
        // Host and host set are given by name rather than ID. Both are forwarded to HostPermission
        // as given.
        super(inHostName, inHostSetName);
    }

    /**
     * Gets code of the message describing the permission.
     */
    protected String getMessageCode() {
        // The same code is returned whichever constructor built the permission.
        return DifferenceMessages.MSG_NO_PERMISSION;
    }
}
