package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;

/**
 *
 *
 * <p><b>Description:</b><br>
 * A base Bean for providing information about an Execution plan
 * to the JSP layer.  Has accessor methods for attributes for a plan
 * like name, version etc.  Also supplies methods for loading the
 * plan itself from a plan ID.
 */
public class PlanInfoBean
    extends ServletBean
{


    protected final PlanInterface mPlanInterface;
    protected final UserManager mUserDBInterface;

    // Plan data
    // Note that these are the attributes for the SummaryExecutionPlan.
    protected String mPlanID = "";
    /**
     * All fields start as empty strings, so getters return "" rather than null until loadPlan
     * runs.
     */
    protected String mPlanName = "";
    protected String mPlanVersion = "";
    protected String mPlanDescription = "";
    protected String mCheckedInDate = "";
    protected String mCheckedInUserName = "";

    public PlanInfoBean( PlanInterface planInf, UserManager inUserManager )
    {
        mPlanInterface = planInf;
        mUserDBInterface = inUserManager;
    }


    /**
     * Gets the ID for planName.
     *
     *
     * @return  the plan ID.
     *
     */
    public String getPlanID()
    {
        return mPlanID;
    }


    /**
     * Gets the Name for planName.
     *
     *
     * @return  the plan name.
     *
     */
    public String getName()
    {
        return mPlanName;
    }


    /**
     * Gets the Version for planName.
     *
     *
     * @return  the plan version number.
     *
     */
    public String getVersion()
    {
        return mPlanVersion;
    }


    /**
     * Gets the Description for planName.
     *
     *
     * @return  the plan description.
     *
     */
    public String getDescription()
    {
        return mPlanDescription;
    }


    /**
     * Gets the Date of last modification for planName.
     *
     *
     * @return  the checkin date.
     *
     */
    public String getCheckedInDate()
    {
        return mCheckedInDate;
    }


    /**
     * Gets the name of the last modifying user for planName.
     *
     *
     * @return  the checking username.
     *
     */
    public String getCheckedInUserName()
    {
        return mCheckedInUserName;
    }


    /**
     * Loads the specified plan into the bean.  Resolves the user that checked the
     * plan in to its username.
     *
     *
     * @param   inID the plan ID.
     *
     * @return  the plan.
     *
     * @exception   EllebexException thrown if the plan cannot be retrieved.
     */
    protected ExecutionPlan loadPlanByID( String inID )
        throws EllebexException
    {
        ExecutionPlanID idObj = new ExecutionPlanID( inID );
        // The full plan is loaded, but only its summary fields are copied into the bean; callers
        // get the full plan back.
        ExecutionPlan thePlan = idObj.getByIDQuery().select();
        loadPlan(thePlan);
        return thePlan;
    }


    /**
     * Loads the given plan into the bean.  Resolves the user that checked the
     * plan in to its username.
     *
     *
     * @param   thePlan the plan.
     *
     * @exception   EllebexException thrown if the user cannot be retrieved.
     */
    protected void loadPlan( SummaryExecutionPlan thePlan )
        throws EllebexException
    {
        mPlanID = thePlan.getID().toString();
        // Uses the full name, which PlanDownloadAction does not use (it calls getName()).
        mPlanName = thePlan.getFullName();
        mPlanVersion = thePlan.getVersionNumber().getAsString();
        mPlanDescription = thePlan.getDescription();
        // The timestamp is kept only as a formatted string, ready for display.
        mCheckedInDate = Util.formatDate(thePlan.getTimeStamp());
        // The user lookup runs last; if it throws, the fields above already hold the new plan's
        // values.
        mCheckedInUserName = mUserDBInterface.getUser(thePlan.getUserID()).getUsername();
    }


}  // PlanInfoBean
