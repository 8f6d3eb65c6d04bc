package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.security.BasicPermission;

/**
 * An implementation of ROXPermission that is based on BasicPermission.
 * Subclasses must implement getMessageMS.
 * @see Permission
 * @see ROXPermission
 */
public abstract class ROXBasicPermissionBase extends BasicPermission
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
     * Constructs an ROXBasicPermissionBase with the given name;
     * @param name the name of this Permission
     */
    public ROXBasicPermissionBase(String name) {
        // BasicPermission rejects a null name with NullPointerException and an empty name with
        // IllegalArgumentException, so subclasses must pass a non-empty name.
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
