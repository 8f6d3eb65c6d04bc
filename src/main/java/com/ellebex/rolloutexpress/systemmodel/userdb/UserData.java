package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.Visibility;

/**
 * Dataclass for the User object.  The attributes of a user are simple
 * and so are kept in this dataclass.  Note that this dataclass is also
 * an RPCSerializable object so that it can be passed over RPC.
 *
 */
class UserData
    implements RPCSerializable {


    ////
    // Attribute fields with accessors.
    ////

    /**
     * user record update count
     */
    private int mUpdateCount;

    /**
     * No range check. The stored value is whatever the caller sets.
     */
    public int getUpdateCount() {
        return mUpdateCount;
    }


    public void setUpdateCount(int updateCount) {
        mUpdateCount = updateCount;
    }


    /**
     * username
     */
    private String mUsername;

    public String getUsername() {
        return mUsername;
    }


    public void setUsername(String username) {
        mUsername = username;
    }


    /**
     * password
     */
    private HashedString mPassword = null;

    public HashedString getPassword() {
        return mPassword;
    }


    public void setPassword(HashedString password) {
        mPassword = password;
    }


    /**
     * New records start visible and active until set otherwise.
     */
    private Visibility  mVisibility=Visibility.VISIBLE;

    public Visibility getVisibility() {
        return mVisibility;
    }


    public void setVisibility(Visibility inVisibility) {
        mVisibility = inVisibility;
    }

    private boolean mActive=true;

    public boolean getActive() {
        return mActive;
    }

    public void setActive(boolean inActive) {
        mActive = inActive;
    }

    /**
     * Name of a login configuration. UserDBSubsystem.validateLoginConfig rejects null and any name
     * not listed in userdb.authModules.
     */
    private String mLoginConfiguration;

    public String getLoginConfiguration() {
        return mLoginConfiguration;
    }

    public void setLoginConfiguration(String inLoginConfiguration) {
        mLoginConfiguration = inLoginConfiguration;
    }

    /**
     * Whether a user's existing session variables are to be cleared
     * when {@link #mLoginConfiguration} is changed.
     */
    private boolean mIsClearSessionVarsOnLoginConfigChange;
    void setIsClearSessionVarsOnLoginConfigChange
        (boolean inIsClearSessionVarsOnLoginConfigChange) {
        mIsClearSessionVarsOnLoginConfigChange =
            inIsClearSessionVarsOnLoginConfigChange;
    }

    /**
     * False unless set. It defaults to false like any boolean field.
     */
    public boolean isClearSessionVarsOnLoginConfigChange() {
        return mIsClearSessionVarsOnLoginConfigChange;
    }
}
