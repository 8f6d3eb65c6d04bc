package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;

/**
 * This class represents the basic attributes required to describe a
 * {@link SummaryHost}.  It can be used with ID/Value maps.  Basically, it
 * out-of-the-box-enabled certain methods such as {@link ValueFilterBean}.
 *
 */
public class HostBean
extends         ParentBean
implements      HostInterface {

    // have-a: the actual host ID
    private HostID   mHostID;
    // have-a: the actual host
    private SummaryHost mHost;


    /** Default c'tor */
    public HostBean() {

        super();
    }


    public HostBean(Application inApplication) {

        super(inApplication);
    }



    /**
     * A null id throws NullPointerException. The id is stored before the lookup, which reads it,
     * and an equal id skips the lookup.
     */
    public void setHostID(HostID inHostID, Application inApplication) {

        if (null == inHostID) {

            throw new NullPointerException();
        }

        // if different, update instance var and look the host up
        if ( (null == mHostID)  ||
             (!inHostID.equals(mHostID)) )
        {
            mHostID = inHostID;
            lookupHost(inApplication);
        }
    }


    public void setHostID(HostID inHostID)
    {
        // Delegates with no application, so the lookup hands null to setApp.
        setHostID(inHostID, null);
    }


    public HostID getHostID()
    {
        return mHostID;
    }


    /**
     * Null until a lookup succeeds, and cleared again when one fails.
     */
    public SummaryHost getSummaryHost()
    {
        return mHost;
    }


    /**
     * On failure the error is logged, the bean is marked invalid and the host is cleared, but the
     * id is kept.
     */
    private void lookupHost(Application inApplication) {

        // get the application
        try {
            setApp(inApplication);

            // try to get the host record
            mHost = mHostID.getByIDQuery().selectSummaryView();
            setIsValid(true);
        }
        catch(Exception e) {
            logError(e);
            setIsValid(false);
            mHost = null;
        }
    }


    /**
     * Re-reads the host whenever lookups are enabled. Any exception here is dropped.
     */
    public void doLookup() {

        try {
            // perform lookup if we have to
            if  (Server.getApp().
                    getNotificationManager().
                        performLookup())
            {
                lookupHost(null);
            }
        }
        catch (Exception e) {/* lookup failures are ignored */}
    }


}
