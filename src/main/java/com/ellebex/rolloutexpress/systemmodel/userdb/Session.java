package com.ellebex.rolloutexpress.systemmodel.userdb;

/**
 * Contains the data for a session. The sessionID is a token that provides the capability to spawn
 * off tasks on behalf of the user, such as deployment.
 */
public class Session {

    private UserID mUserID;
    private SessionID mSessionID;
    private long mSessionTimeout;
    private SessionVariableSet mVariableSet;


    /**
     * The set's ID is stamped before setVariableSet, because that method rejects a set whose ID
     * differs. The caller's set is changed in place, then cloned. A null set throws
     * NullPointerException at the stamping step.
     */
    Session(UserID userID, long sessionTimeout, SessionVariableSet currentSet) {
        setUserID(userID);
        setSessionTimeout(sessionTimeout);
        setSessionID(SessionID.generateSessionID());
        currentSet.setSessionID(getSessionID());
        setVariableSet(currentSet);

        // The inactivity clock starts at construction.
        mIsActive = true;
        mLastTouched = System.currentTimeMillis();
    }


    /** Returns the userID. */
    public UserID getUserID() {
        return (mUserID);
    }


    /** Sets the userID. */
    private void setUserID(UserID userID) {
        mUserID = userID;
    }


    /** Returns the sessionID. */
    public SessionID getSessionID() {
        return (mSessionID);
    }


    /** Sets the sessionID. */
    private void setSessionID(SessionID sessionID) {
        mSessionID = sessionID;
    }


    /** Returns the sessionTimeout, in milliseconds */
    private long getSessionTimeout() {
        return (mSessionTimeout);
    }


    /** Sets the sessionTimeout in milliseconds. */
    private void setSessionTimeout(long sessionTimeout) {
        mSessionTimeout = sessionTimeout;
    }


    /**
     * Returns a clone of the VariableSet.
     */
    public SessionVariableSet getVariableSet() {
        // A clone is returned, so callers cannot alter the stored set.
        return ((SessionVariableSet)mVariableSet.clone());
    }


    /**
     * Sets a clone of the variableSet, which must belong to this session.
     */
    void setVariableSet(SessionVariableSet variableSet) {
        if (variableSet == null) {
            throw new NullPointerException();
        }
        if (!getSessionID().equals(variableSet.getSessionID())) {
            throw new IllegalArgumentException();
        }
        mVariableSet = (SessionVariableSet)variableSet.clone();
    }


    void setVariableSetSaved(SessionVariableSet savedVariableSet)
            throws UserDBException {
        // This changes the stored copy, not any set a caller holds.
        mVariableSet.setSavedInternalData(savedVariableSet);
    }

    //----------------------------------------------------------------
    //
    // SESSION ACTIVITY STATUS
    //
    // A session stays active as long as it has been touched within
    // the session timeout.
    //----------------------------------------------------------------


    /** Whether the session is still active, and when it was last touched. */
    private boolean mIsActive = true;
    private long mLastTouched;


    /**
     * Marks this session as inactive.
     */
    synchronized void deactivate() {
        mIsActive = false;
    }


    /**
     * Returns whether the session is marked as active. If it has passed the timeout, it will
     * deactivate itself and return false. If it's not expired and touch is set, it will also
     * update the time.
     */
    public synchronized boolean isActive(boolean touch) {
        // No method sets the flag back to true, so deactivation is permanent.
        if (!mIsActive) {
            return (false);
        }

        long lastTouched = mLastTouched;
        long currentTime = System.currentTimeMillis();
        long inactiveTime = currentTime - lastTouched;

        // The comparison is strict. With a timeout of 1800000, a session last touched 1800000 ms
        // ago is still active, and one touched 1800001 ms ago is not. Even isActive(false) can
        // flip the flag.
        if (inactiveTime > getSessionTimeout()) {
            mIsActive = false;
        } else {
            // Only live sessions are touched, so touching cannot revive an expired one.
            if (touch) {
                mLastTouched = currentTime;
            }
        }
        return (mIsActive);
    }

    /** Stores how many runners are using this session. */
    private int mRunners = 0;


    /** Adds a runner. */
    synchronized void addRunner() {
        mRunners++;
    }


    /** Removes a runner. */
    synchronized void removeRunner() {
        mRunners--;
    }


    /** Denotes whether we are a zombie. */
    synchronized boolean isZombie() {
        // isActive(false) neither extends the session nor reactivates it, but it may mark the
        // session inactive.
        return (mRunners == 0 && !isActive(false));
    }


    public String toString() {
        return "Session{SessionID:" + getSessionID() + ",UserID:" + getUserID() + "}";
    }

}
