package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Bean instances are used to return data to query
 * clients who cannot access ROX persistent objects
 * (server side class instances) directly.  This
 * class provides common lookup state and the
 * Application used by derived beans.
 */
public abstract class ParentBean implements RPCSerializable
{

    private boolean mIsValid = false;
    /**
     * Marked transient so it is left out of serialized state and must be set again with setApp.
     */
    private transient Application mApplication = null;
    private boolean mAlreadyDidLookup = false;

    /*
     * Constructors
     */
    public ParentBean()
    {
        super();
        setApp(null);
    }

    public ParentBean(Application inApplication)
    {
        super();
        setApp(inApplication);
    }

    /**
     * Resets validity and the Application but leaves the lookup-done flag unchanged.
     */
    protected void init()
    {
        mIsValid = false;
        mApplication = null;
    }

    /**
     * Returns true if all of the passed-in objects were
     * found when looked up.
     */
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Go get all data from DB
     * needed for this bean's getters.
     */
    public abstract void doLookup();

    /**
     * Records whether the last lookup succeeded.
     * Called by derivatives.
     */
    protected void setIsValid(boolean inIsValid) {
        mIsValid = inIsValid;
    }

    protected Application getApp() {
        return mApplication;
    }

    /**
     * Sets the Application; when null is passed the
     * server Application is used, if there is one.
     * Called by derivatives.
     */
    protected void setApp(Application inApplication) {
        // With null and no server Application, the current value is kept, which is still null in a
        // new bean.
        if (null == inApplication) {
            Application server = Server.getApp();
            if (null != server) {
                mApplication = server;
            }
        } else {
            mApplication = inApplication;
        }
    }

    /**
     * Errors passed here are discarded, so failed lookups are visible only through isValid.
     */
    protected void logError(Exception e) {
        // do nothing
    }

    protected boolean lookupDone() {
        return mAlreadyDidLookup;
    }
    
    protected void setLookupDone(boolean inLookup) {
        mAlreadyDidLookup = inLookup;
    }
}
