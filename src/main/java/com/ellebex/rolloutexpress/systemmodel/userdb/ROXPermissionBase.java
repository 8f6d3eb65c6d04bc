package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * An implementation of ROXPermission that is based on java.security.Permission.
 * Subclasses must implement getMessageMS.
 * @see Permission
 * @see ROXPermission
 */
public abstract class ROXPermissionBase extends java.security.Permission
    implements ROXPermission {

    /*-----------------------------------------------------------------------
     * private members
     *-----------------------------------------------------------------------
     */
    /***
     * A localized Message describing this Permission for the user.
     */
    private volatile ROXMessage mLocalizedMessage;


    /*-----------------------------------------------------------------------
     * Constructor
     *-----------------------------------------------------------------------
     */
    /**
     * Constructs an ROXPermission with the given name;
     * @param name the name of this Permission
     */
    public ROXPermissionBase(String name) {
        // Unlike BasicPermission, java.security.Permission does no checks on the name and keeps it
        // as given for getName.
        super(name);
    }

    /*-----------------------------------------------------------------------
     * ROXPermission implementation
     *-----------------------------------------------------------------------
     */
    /**
     * Returns a Message that describes this permission in a
     * human-readable way appropriate for the UserDB Admin client.
     * @return a Message describing this Permission
     */
    public final ROXMessage getMessage() {
        // The message is built once and cached. Concurrent first calls may each run getMessageMS,
        // and the last write wins, so it should return equivalent messages and have no side
        // effects. A null result is not cached, so it is asked for again next time.
        if (mLocalizedMessage == null) {
            mLocalizedMessage = getMessageMS();
        }

        return mLocalizedMessage;
    }


    /*-----------------------------------------------------------------------
     * abstract methods
     *-----------------------------------------------------------------------
     */
    /**
     * Returns a Message that describes this permission in a
     * human-readable way appropriate for the UserDB Admin client.
     * @return a Message describing this Permission
     */
    protected abstract ROXMessage getMessageMS();
}
