/*
 * Listens for host set additions and deletions and keeps one permission per host set. On add it
 * creates a permission named "hostset:" plus the set's ID under a fixed class name. On delete it
 * removes each permission found by that name and class. Both callbacks run their work inside
 * AccessController.doPrivileged, and any checked failure is rethrown as UpdateNotAcceptedException
 * carrying a message key, the class name and the host set ID. The permission manager and class
 * name are set once in the constructor and read by all later calls.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetUpdateListener;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.UpdateNotAcceptedException;
import com.ellebex.util.logger.Logger;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * <code>HostPermissionManager</code> reacts to changes in the host database.
 * This is accomplished by creating permissions when host sets are added,
 * then deleting those permissions when the corresponding host set is
 * deleted.
 *
 */
class HostPermissionManager
    implements HostSetUpdateListener
{
    /**
     * Message key used when the add callback fails; its parameters are the class name and the host
     * set ID.
     */
    private static final String MSG_CANNOT_ADD_HOST_PERM =
        "userdb.hpm.CANNOT_ADD_HOST_PERM";

    /**
     * Message key used when the delete callback fails, with the same two parameters.
     */
    private static final String MSG_CANNOT_REMOVE_HOST_PERM =
        "userdb.hpm.CANNOT_REMOVE_HOST_PERM";

    private PermissionManager mPermissionManager;
    private String mClassName;

    /**
     * Stores only the name of inPermissionClass. That name becomes the class name of every created
     * permission and a search criterion on delete; a null inPermissionClass throws
     * NullPointerException here.
     */
    HostPermissionManager(PermissionManager inPermMan,
                          Class inPermissionClass) {
        setPermissionManager(inPermMan);
        setClassName(inPermissionClass.getName());
    }

    private PermissionManager getPermissionManager() {
        return mPermissionManager;
    }

    private void setPermissionManager(PermissionManager inPermissionManager) {
        mPermissionManager = inPermissionManager;
    }

    private String getClassName() {
        return mClassName;
    }

    private void setClassName(String inClassName) {
        mClassName = inClassName;
    }

    /**
     * inHostSetID is final because the anonymous action captures it. doPrivileged runs the
     * creation with this code's own permissions rather than those of the callers further up the
     * stack.
     */
    public void hostSetAdded(final HostSetID inHostSetID)
        throws UpdateNotAcceptedException
    {
        execPriv(
            new PrivilegedExceptionAction() {
                public Object run()
                    throws UserDBException, RPCException
                {
                    addHostSetPerm(inHostSetID);
                    return null;
                }
            },
            MSG_CANNOT_ADD_HOST_PERM,
            inHostSetID);
    }

    /**
     * getName builds this name and is also used by deleteHostSetPerm, so a permission created here
     * is the one that deletion later searches for.
     */
    private void addHostSetPerm(HostSetID inHostSetID)
        throws UserDBException, RPCException
    {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug(
                "creating permission "
                    + getClassName()
                    + " for host set "
                    + inHostSetID,
                this);
        }

        Permission theNewPerm =
            getPermissionManager().newPermission();
        theNewPerm.setClassName(getClassName());
        theNewPerm.setName(getName(inHostSetID));
        theNewPerm.save();
    }

    /**
     * doPrivileged wraps checked exceptions from run in PrivilegedActionException. This method
     * unwraps the original with getException and wraps it again as UpdateNotAcceptedException;
     * unchecked exceptions from run pass through as they are.
     */
    private void execPriv(PrivilegedExceptionAction inAction,
                          String inMessageKey,
                          HostSetID inHostSetID) throws UpdateNotAcceptedException {
        try {
            AccessController.doPrivileged(inAction);
        } catch (PrivilegedActionException pae) {
            throw newException(
                inMessageKey,
                inHostSetID,
                pae.getException());
        }
    }

    /**
     * Example: a host set ID whose toString gives 42 yields "hostset:42".
     */
    private String getName(HostSetID inHostSetID) {
        return "hostset:"+inHostSetID.toString();
    }

    public void hostSetDeleted(final HostSetID inHostSetID)
        throws UpdateNotAcceptedException
    {
        execPriv(
            new PrivilegedExceptionAction() {
                public Object run()
                    throws UserDBException, RPCException
                {
                    deleteHostSetPerm(inHostSetID);
                    return null;
                }
            },
            MSG_CANNOT_REMOVE_HOST_PERM,
            inHostSetID);
    }

    /**
     * Searches by the host set name and the class name, with the third criterion null, and deletes
     * each match in turn. It is public, and a direct call does not go through doPrivileged the way
     * the callback does.
     */
    public void deleteHostSetPerm(HostSetID inHostSetID)
        throws UserDBException, RPCException
    {
        Permission[] theMatchingPerms;
        PermissionManager thePermMan =
            getPermissionManager();

        theMatchingPerms =
            thePermMan.getPermissionsByCriteria(
                getName(inHostSetID),
                getClassName(),
                null);

        // No match is not an error: the method only logs a warning and returns normally, so the
        // delete callback still succeeds.
        if (theMatchingPerms.length == 0) {
            if (Logger.isWarnEnabled(this)) {
                Logger.warn(
                    "no permission found for deleted hostset: "
                        + inHostSetID,
                    this);
            }
        }

        for (int i = 0; i < theMatchingPerms.length; i++) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug(
                    "deleting permission "
                        + getClassName()
                        + " for host set "
                        + inHostSetID,
                    this);
            }

            thePermMan.deletePermission(
                theMatchingPerms[i].getPermissionID());
        }
    }

    /**
     * The message parameters are, in order, the permission class name and the host set ID; the
     * original failure becomes the cause.
     */
    private UpdateNotAcceptedException newException(String inMessageKey,
                                                    HostSetID inHostSetID,
                                                    Exception inException) {
        Object[] theParams = new Object[] {
            getClassName(),
            inHostSetID
        };

        return new UpdateNotAcceptedException(
            new ROXMessage(inMessageKey, theParams),
            inException);
    }

}
