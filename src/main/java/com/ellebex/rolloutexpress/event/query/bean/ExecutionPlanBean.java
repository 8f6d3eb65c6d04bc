package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;

/**
 * This class represents the basic attributes required to describe an
 * {@link SummaryExecutionPlan}.  It can be used with ID/Value maps.  Basically, it
 * out-of-the-box-enabled certain methods such as {@link ValueFilterBean}.
 *
 */
public class ExecutionPlanBean
extends         ParentBean
implements      ExecutionPlanInterface {

    // have-a: the actual execution plan ID
    private ExecutionPlanID   mExecutionPlanID;

    // have-a: the actual execution plan
    private SummaryExecutionPlan mExecutionPlan;


    /** Default c'tor */
    public ExecutionPlanBean() {

        super();
    }


    /**
     * Takes the id from the given plan and marks the bean valid without a database lookup. inPlan
     * must not be null.
     */
    public ExecutionPlanBean(SummaryExecutionPlan inPlan) {
        super();
        mExecutionPlan = inPlan;
        mExecutionPlanID   = inPlan.getID();
        setIsValid(true);
    }


    public ExecutionPlanBean(Application inApplication) {
        super(inApplication);
    }


    public void setExecutionPlanID(ExecutionPlanID inExecutionPlanID,
                                   Application inApplication) {
        // Rejected before the comparison below, so once an id is stored it is never null again.
        if (null == inExecutionPlanID) {
            throw new NullPointerException();
        }

        // if different, update instance var and look the plan up
        if ( (null == mExecutionPlanID)  ||
            (! inExecutionPlanID.equals(mExecutionPlanID)) ) {

            // Stored before the lookup, which reads the field. An equal id skips the lookup and
            // leaves validity unchanged.
            mExecutionPlanID = inExecutionPlanID;
            lookupExecutionPlan(inApplication);
        }
    }


    public void setExecutionPlanID(ExecutionPlanID inExecutionPlanID)
    {
        // Delegates with no application, so the lookup hands null to setApp.
        setExecutionPlanID(inExecutionPlanID, null);
    }


    public ExecutionPlanID getExecutionPlanID()
    {
        return mExecutionPlanID;
    }


    public SummaryExecutionPlan getExecutionPlan()
    {
        return mExecutionPlan;
    }


    /**
     * On failure the error is logged, the bean is marked invalid and the plan is cleared, but the
     * id is kept.
     */
    private void lookupExecutionPlan(Application inApplication)
    {
        // get the application
        try {
            setApp(inApplication);

            // try to get the execution plan record
            mExecutionPlan = mExecutionPlanID
                                              .getByIDQuery()
                                              .selectSummaryView();
            setIsValid(true);
        }
        catch(Exception e) {
            logError(e);
            setIsValid(false);
            mExecutionPlan = null;
         }
    }


    /**
     * Re-reads the plan whenever lookups are enabled. With no id, the lookup fails and marks the
     * bean invalid. Exceptions here are dropped.
     */
    public void doLookup() {
        try {
            // perform lookup if we have to
            if  (Server.getApp().
                    getNotificationManager().
                        performLookup())
            {
                lookupExecutionPlan(null);
            }
        }
        catch (Exception e) {/* lookup failures are ignored */}
    }


}
