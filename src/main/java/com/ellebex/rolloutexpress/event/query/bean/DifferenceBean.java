package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.DifferenceID;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;

/**
 * This class represents the basic attributes required to describe a
 * Difference.  It can be used with ID/Value maps.
 * Basically, it out-of-the-box-enabled certain methods such as
 * {@link ValueFilterBean}.
 *
 */
public class DifferenceBean
extends         ParentBean
implements      DifferenceJobInterface, DifferenceInterface {

    // have-a: difference job bean.
    private DifferenceJobBean mDifferenceJob = new DifferenceJobBean();

    // have-a: the actual difference ID
    private DifferenceID      mDifferenceID;
    // have-a: the actual difference
    private Difference mDifference;

    // have-a: the path of the difference file.
    private String mDifferencePath;

    
    // have-a: the difference type (changed/needs substitution etc.)
    private int mDifferenceType = -1;
    /** Default c'tor */
    public DifferenceBean() {
        super();
    }


    /**
     * Stores the given job bean itself, so later changes made through either reference are seen by
     * both. The difference id comes from the difference, and no lookup is done. inDifference must
     * not be null.
     */
    public DifferenceBean(DifferenceJobBean  inDiffJobBean,
                          Difference   inDifference) {

        mDifferenceJob = inDiffJobBean;

        mDifference    = inDifference;
        // Throws ClassCastException if the object id is not a DifferenceID.
        mDifferenceID  = (DifferenceID) inDifference.getObjectID();
        setIsValid(true);
    }


    public DifferenceBean(Application inApplication) {

        super(inApplication);
    }

    /**
     * Sets the id of the difference job represented by this bean.
     *
     * @param inDifferenceJobID the difference job id.
     * @throws NullPointerException if inDifferenceJobID is <code>null</code>
     */
    public void setDifferenceJobID(DifferenceJobID inDifferenceJobID) {

        // Delegates with no application, so the settings lookup, if it runs, hands null to setApp.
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
    public void setDifferenceJobID(DifferenceJobID inDifferenceJobID,
                                   Application     inApplication) {

        // The job bean rejects a null id and skips an unchanged one. It looks nothing up for a job
        // id.
        mDifferenceJob.setDifferenceJobID(inDifferenceJobID, inApplication);

        // Validity is copied from the job bean, which reflects its last settings lookup. This
        // overwrites the result of any earlier difference lookup on this bean.
        setIsValid(mDifferenceJob.isValid());
    }


    /**
     * Sets the id of the difference settings represented by this bean.
     *
     * @param inDifferenceSettingsID the difference settings id.
     * @throws NullPointerException if inDifferenceSettingsID is <code>null</code>
     */
    public void setDifferenceSettingsID(DifferenceSettingsID inDifferenceSettingsID) {

        setDifferenceSettingsID(inDifferenceSettingsID, null);
    }


    /**
    * Sets the id of the difference settings represented by this bean.
    *
    * @param inDifferenceSettingsID the difference  settings id.
    * @param inApplication a reference to the application object.
    *
    * @throws NullPointerException if inDifferenceSettingsID is <code>null</code>
    */
    public void setDifferenceSettingsID(DifferenceSettingsID  inDifferenceSettingsID,
                                        Application     inApplication) {

        // The settings are looked up only when the id differs from the stored one.
        mDifferenceJob.setDifferenceSettingsID(inDifferenceSettingsID, inApplication);

        // As above, this bean's validity follows the job bean and replaces the outcome of a
        // difference lookup.
        setIsValid(mDifferenceJob.isValid());
    }


    /**
     * Gets the id of the difference job represented by this bean.
     *
     * @return the difference job id.
     */
    public DifferenceJobID getDifferenceJobID() {

        return mDifferenceJob.getDifferenceJobID();
    }


    /**
     * Gets the id of the difference settings represented by this bean.
     *
     * @return the difference settings id
     */
    public DifferenceSettingsID getDifferenceSettingsID() {

        return mDifferenceJob.getDifferenceSettingsID();
    }

    /**
     * Gets the difference settings represented by this bean.
     *
     * @return the difference settings.
     */
    public DifferenceSettings getDifferenceSettings() {

        return mDifferenceJob.getDifferenceSettings();
    }


    /**
     * Gets the id of the difference represented by this bean.
     *
     * @return the difference id.
     */
    public DifferenceID getDifferenceID() {

        return mDifferenceID;
    }


    /**
     * Gets the actual difference represented by this bean.
     *
     * @return the difference.
     */
    public Difference getDifference() {

        return mDifference;
    }


    /**
     * Sets the id of the difference represented by this bean.
     *
     * @param inDifferenceID the difference id.
     * @throws NullPointerException if inDifferenceID is <code>null</code>
     */
    public void setDifferenceID(DifferenceID inDifferenceID) {

        // Delegates with no application, so the lookup hands null to setApp.
        setDifferenceID(inDifferenceID, null);
    }


    /**
     * Sets the id of the difference represented by this bean.
     *
     * @param inDifferenceID the difference id.
     * @param inApplication a reference to the application object.
     *
     * @throws NullPointerException if inDifferenceID is <code>null</code>
     */
    public void setDifferenceID(DifferenceID  inDifferenceID,
                                Application inApplication) {

        if (null == inDifferenceID) {

            // Rejected before the comparison below, so once an id is stored it is never null
            // again.
            throw new NullPointerException();
        }

        // if different, update instance var and look the difference up
        if ( (null == mDifferenceID) ||
             (! inDifferenceID.equals(mDifferenceID) )) {

            // Stored before the lookup, which reads it through getDifferenceID(). An equal id
            // skips the lookup.
            mDifferenceID = inDifferenceID;

            lookupDifference(inApplication);
        }
    }


    /**
     * Get the path of the difference file.
     *
     * @return the path of the difference file.
     */
    public String getDifferencePath() {

        // Null until set.
        return mDifferencePath;
    }


    /**
     * sets the path of the difference file.
     * @param inPath the name of the file.
     */
    public void setDifferencePath(String inPath) {

        mDifferencePath = inPath;
    }


    /**
     * Gets the difference type.
     *
     * @return the difference type.
     */
    public int getDifferenceType() {

        // Returns -1 until a type has been set.
        return mDifferenceType;
    }


    /**
     * Sets the difference type.
     *
     * @param inDifferenceType the type of the difference.
     */
    public void setDifferenceType(int inDifferenceType) {

        mDifferenceType = inDifferenceType;
    }

    /**
     * Fetches the difference through the diff database subsystem of the application set just
     * before. On failure the error is logged, the bean is marked invalid and the difference is
     * cleared, but the id is kept.
     */
    private void lookupDifference(Application inApplication) {
        // get the application
        try {
            setApp(inApplication);

            mDifference = getApp().getDiffDBSubsystem().getDifference(getDifferenceID());
            setIsValid(true);
        }
        catch(Exception e) {

            logError(e);
            setIsValid(false);
            mDifference = null;
        }
    }


    /**
     * Re-reads only the difference, not the job bean's settings. Any exception here is dropped.
     */
    public void doLookup() {

        try {

            // perform lookup if we have to
            if  (Server.getApp().
                    getNotificationManager().
                        performLookup()) {

                lookupDifference(null);
            }
        }
        catch (Exception e) {/* lookup failures are ignored */}
    }

}
