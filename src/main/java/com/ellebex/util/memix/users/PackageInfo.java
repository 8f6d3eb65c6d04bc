package com.ellebex.util.memix.users;

import com.ellebex.util.memix.MemixAccessControlException;
import com.ellebex.util.memix.MemixIllegalArgumentException;
import com.ellebex.util.message.MessageManager;

/**
 * Holds information about the package that other classes may need.
 */
public final class PackageInfo {
    /**
     * Specifies the package name for the user code.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    /**
     * The prefix which all user resources start with.
     */
    public static final String MSG_PREFIX = "util.memix.users";

    /**
     * The operation failed because the user does not have the permissions to
     * execute it.
     */
    public static final String EX_NO_PERMISSION =
        MSG_PREFIX + ".EX_NO_PERMISSION";

    /**
     * The given user could not be found.
     */
    public static final String EX_UNKNOWN_USER = MSG_PREFIX + ".EX_UNKNOWN_USER";

    /**
     * Authentication on the User failed.
     */
    public static final String EX_AUTHENTICATION_FAILED =
        MSG_PREFIX + ".EX_AUTHENTICATION_FAILED";


    /**
     * Holds constants and helpers only, so it has no instances.
     */
    private PackageInfo () {
    }

    /**
     * Throws an exception reporting that the user does not have permission to
     * do the requested operation.
     *
     * @exception MemixAccessControlException always while reporting that.
     */
    public static void throwNoPermission() {
        // Declared void although it always throws, so callers that return a value still need an
        // unreachable return after the call.
        throw new MemixAccessControlException(
            MessageManager.messageAsString(EX_NO_PERMISSION));
    }


    /**
     * Throws an exception reporting that the user entity with the given id
     * could not be found.
     *
     * @param ID  the id that could not be found.
     *
     * @exception MemixIllegalArgumentException always while reporting that.
     */
    public static void throwUnknownUser(UID ID) {
        // The ID is the only message argument. It is null when Users.getEntry is given a null ID.
        throw new MemixIllegalArgumentException(
            MessageManager.messageAsString(EX_UNKNOWN_USER, 
                                           new Object[] {ID}));
    }


    /**
     * Throws an exception reporting that the user entity with the given name
     * could not be found.
     *
     * @param name  the name that could not be found.
     *
     * @exception MemixIllegalArgumentException always while reporting that.
     */
    public static void throwUnknownUser(String name) {
        // Uses the same message key as the UID overload, with the name as its argument.
        throw new MemixIllegalArgumentException(
            MessageManager.messageAsString(EX_UNKNOWN_USER, 
                                           new Object[] {name}));
    }


    /**
     * Throws an exception reporting that the user entity with the given name
     * could not be authenticated.
     *
     * @param name  the name that could not be authenticated.
     *
     * @exception MemixAccessControlException always while reporting that.
     */
    public static void throwAuthenticationFailed(String name) {
        // Throws an access-control exception rather than an illegal-argument one, so a wrong
        // password is told apart from an unknown user.
        throw new MemixAccessControlException(
            MessageManager.messageAsString(EX_AUTHENTICATION_FAILED, 
                                           new Object[] {name}));
    }

}
