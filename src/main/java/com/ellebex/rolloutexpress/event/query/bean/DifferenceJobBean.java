package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;

/**
 * This bean represents the basic attributes required to describe a
 * DifferenceJob including DifferenceJob ID and its DifferenceJob Settings id and the settings.
 * Basically, it out-of-the-box-enabled certain methods such as
 * {@link ValueFilterBean}.
 *
 */
public class DifferenceJobBean
extends         ParentBean
implements DifferenceJobInterface {

    // have-a: the  difference job ID
    private DifferenceJobID mDifferenceJobID;
    // have-a:  the difference settings ID.
    private DifferenceSettingsID mDifferenceSettingsID;
    // have-a: the actual DifferenceSettings
    private DifferenceSettings mDifferenceSettings;

    /** Default c'tor. */
    public DifferenceJobBean() {
        super();
    }


    /**
     * Takes the settings id from the settings object and does no lookup or validity change.
     * inDiffSettings must not be null, and its object id must be a DifferenceSettingsID, or a
     * ClassCastException follows.
     */
    public DifferenceJobBean(DifferenceJobID   inJobID,
                               DifferenceSettings  inDiffSettings) {

        mDifferenceJobID = inJobID;
        mDifferenceSettingsID = (DifferenceSettingsID) inDiffSettings.getObjectID();
        mDifferenceSettings   = inDiffSettings;
    }


    public DifferenceJobBean(Application inApplication) {

        super(inApplication);
    }

    /*
     * Sets the id of the difference job represented by this bean.
     *
     * @param inDifferenceJobID the difference job id.
     * @throws NullPointerException if inDifferenceJobID is <code>null</code>
     */
    public void setDifferenceJobID(DifferenceJobID inDifferenceJobID) {

        // Delegates with no application.
        setDifferenceJobID(inDifferenceJobID, null);
    }


    /**
     * Sets the id of the difference job represented by this bean.
     *
     * @param inDifferenceJobID the difference job id.
     * @param inApplication a reference to the application object.
     *
     * @throws NullPointerException if inDifferenceJobID is <code>null</code>
     */
    public void setDifferenceJobID(DifferenceJobID  inDifferenceJobID,
                                   Application     inApplication) {

        // Rejected before the comparison below, so once an id is stored it is never null again.
        if (null == inDifferenceJobID) {
            throw new NullPointerException();
        }

        // if different, update instance var and look the job up
        if ( (null == mDifferenceJobID)  ||
            (! inDifferenceJobID.equals(mDifferenceJobID)) ) {

            // The job lookup has no body, so setting a job id never changes the stored settings or
            // validity.
            mDifferenceJobID = inDifferenceJobID;
            lookupDifferenceJob(inApplication);
        }
    }


    /**
     * Sets the id of the difference settings represented by this bean.
     *
     * @param inDifferenceSettingsID the difference settings id.
     * @throws NullPointerException if inDifferenceSettingsID is <code>null</code>
     */
    public void setDifferenceSettingsID(DifferenceSettingsID inDifferenceSettingsID) {

        // Delegates with no application, so the lookup hands null to setApp.
        setDifferenceSettingsID(inDifferenceSettingsID, null);
    }


    /**
     * Sets the id of the difference settings represented by this bean.
     *
     * @param inDifferenceSettingsID the difference settings id.
     * @param inApplication a reference to the application object.
     *
     * @throws NullPointerException if inDifferenceSettingsID is <code>null</code>
     */
    public void setDifferenceSettingsID(DifferenceSettingsID  inDifferenceSettingsID,
                                        Application     inApplication) {

        if (null == inDifferenceSettingsID)
             {
            // Rejected before the comparison below, so once an id is stored it is never null
            // again.
            throw new NullPointerException();
        }

        // if different, update instance var and look the settings up
        if ( (null == mDifferenceSettingsID)  ||
            (! inDifferenceSettingsID.equals(mDifferenceSettingsID)) )
            {

            // Stored before the lookup, which reads the field. An equal id skips the lookup.
            mDifferenceSettingsID = inDifferenceSettingsID;

            lookupDifferenceSettings(inApplication);
        }
    }


    /**
     * Gets the id of the difference job represented by this bean.
     *
     * @return the difference job id.
     */
    public DifferenceJobID  getDifferenceJobID() {
        return mDifferenceJobID;
    }


    /**
     * Gets the id of the difference settings represented by this bean.
    *
    * @return the difference settings id.
    */
    public DifferenceSettingsID getDifferenceSettingsID()
    {
        return mDifferenceSettingsID;
    }


    /**
     * Gets the difference settings represented by this bean.
     *
     * @return the difference  settings.
     */
    public DifferenceSettings getDifferenceSettings()
    {
        return mDifferenceSettings;
    }


    /*
     * looks up the difference job information; currently there is
     * nothing to look up.
     *
     * @param inApplication the current application instance.
     */
    private void lookupDifferenceJob(Application inApplication) {

    }


    /*
     * looks up the difference job settings information
     *
     * @param inApplication the current application instance.
     */
    private void lookupDifferenceSettings( Application inApplication) {
        // get the application
        try {
            setApp(inApplication);

            // Fetches the settings through the diff database subsystem of the application set just
            // before.
            mDifferenceSettings = getApp().getDiffDBSubsystem().getDifferenceSettings(mDifferenceSettingsID);
            setIsValid(true);
        }
        catch(Exception e) {

            // On failure the error is logged, the bean is marked invalid and the settings are
            // cleared, but the id is kept.
            logError(e);
            setIsValid(false);
            mDifferenceSettings = null;
        }
    }


    /**
     * Only the settings lookup does any work here. Any exception is dropped.
     */
    public void doLookup() {

        try {
            // perform lookup if we have to
            if  (Server.getApp().
                    getNotificationManager().
                        performLookup()) {

                lookupDifferenceJob(null);
                lookupDifferenceSettings(null);
            }
        }
        catch (Exception e) {/* lookup failures are ignored */}
    }

}
