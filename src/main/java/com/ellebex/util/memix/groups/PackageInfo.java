package com.ellebex.util.memix.groups;

import com.ellebex.util.memix.MemixAccessControlException;
import com.ellebex.util.memix.MemixIllegalArgumentException;
import com.ellebex.util.message.MessageManager;

public final class PackageInfo {

    public static final String NAME =
        PackageInfo.class.getPackage().getName();

    //
    //  Event code prefix.
    //
    public static final String MSG_PREFIX = "util.memix.groups";

    //
    //  Exception keys.
    //
    public static final String EX_NO_PERMISSION =
        MSG_PREFIX + ".EX_NO_PERMISSION";
    /**
     * Shared by both throwUnknownGroup overloads. The message argument is either a GID or a name.
     */
    public static final String EX_UNKNOWN_GROUP =
        MSG_PREFIX + ".EX_UNKNOWN_GROUP";
    /**
     * Raised as an access-control exception, the same type as a permission failure.
     */
    public static final String EX_AUTHENTICATION_FAILED =
        MSG_PREFIX + ".EX_AUTHENTICATION_FAILED";
    
    /**
     * Holds only constants and static helpers, so no instances.
     */
    private PackageInfo () {}


    /**
     * Throw an exception indicating that the current process does
     * not have permission to perform the requested operation.
     *
     */
    public static void throwNoPermission () {
	// Every throw helper here always throws, so code after a call to one is unreachable.
	throw (new MemixAccessControlException(
	    MessageManager.messageAsString(EX_NO_PERMISSION)
	));
    }
    

    /*
     * Throw an exception indicating that the supplied group ID
     * does not correspond to any known group.
     *
     * @param ID The group ID that is unknown.
     */
    public static void throwUnknownGroup (GID ID) {
	// The GID itself is passed as the message argument, and it may be null.
	throw (new MemixIllegalArgumentException(
	    MessageManager.messageAsString(EX_UNKNOWN_GROUP, new Object[]{ID})
	));
    }
    

    /*
     * Throw an exception indicating that the supplied group
     * name does not correspond to any known group.
     *
     * @param name The group name that is unknown.
     */
    public static void throwUnknownGroup (String name) {
	throw (new MemixIllegalArgumentException(
	    MessageManager.messageAsString(EX_UNKNOWN_GROUP, new Object[]{name})
	));
    }
    
    /*
     * Throw an exception indicating that authentication of
     * a user's membership in the given group failed.
     *
     * @param name The group name.
     */
    public static void throwAuthenticationFailed (String name) {
	throw (new MemixAccessControlException(
	    MessageManager.messageAsString(EX_AUTHENTICATION_FAILED,
					   new Object[]{name})
	));
    }
    


}
