package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.MultiStepStatusQuery;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatusBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;
import com.ellebex.util.logger.Logger;

//----------------------------------------------------------------------------
//Classes:  PlanRunResultsBean
//----------------------------------------------------------------------------
/**
 * Holds the step results and progress of a plan run for the results pages.
 *
 */
//----------------------------------------------------------------------------
public class PlanRunResultsBean extends TaskInfoBean {

    //------------------------------------------------------------------------
    // Member Variables
    //------------------------------------------------------------------------


    private String      mMessage            = "";   // message to print out
    /**
     * Always a whole multiple of 5 from 0 to 100, kept as a string for the JSP.
     */
    private String      mPercentageComplete = "0";  // percent complete, in 5% steps

    private String      mFilterHostName     = "";   // hostname to filter on
    private String      mIsFiltered         = "false";  // property indicating whether or not
    // we are filtering
    private String      mPhase              = "";   // property indicating the phase
    // of the current execution

    private String[]    mStepTypes          = new String[0];    // step types
    private String[]    mStepDescriptions   = new String[0];    // step descriptions
    private String[]    mStepHosts          = new String[0];    // step host counts
    private String[]    mStepStarts         = new String[0];    // step start counts
    private String[]    mStepCompletes      = new String[0];    // step completed counts
    private String[]    mStepFails          = new String[0];    // step failed counts
    private String[]    mStepStatuses       = new String[0];    // the status as a human
    // readable label
    private int[]       mStepIndents        = new int[0];       // step nesting levels
    private String[]    mStepIDs            = new String[0];    // Step ID's

    /**
     * Both counters are reset and then added to in loadStepList, once per load of the bean.
     */
    private int         mDoneStepHosts      = 0;    // count of the hosts that we've finished
    private int         mTotalStepHosts     = 0;    // count of the hosts we are working on
    // in all steps.  Will be used to
    // compute the percent done


    //-----------------------------------------------------------------------------
    // Constructor(s)
    //-----------------------------------------------------------------------------


    public PlanRunResultsBean(PlanInterface planInterface, UserManager userMgr) {
        super(planInterface, userMgr);
    }




    //------------------------------------------------------------------------
    // Public Accessors
    //------------------------------------------------------------------------

    public String getMessage() {
        return mMessage;
    }

    public String getPercentageComplete() {
        return mPercentageComplete;
    }

    public String getFilterHostName() {
        return mFilterHostName;
    }


    public String getIsFiltered() {
        return mIsFiltered;
    }

    public String getPhase() {
        return mPhase;
    }


    public String[] getStepTypes() {
        return mStepTypes;
    }

    public String[] getStepDescriptions() {
        return mStepDescriptions;
    }

    public String[] getStepHosts() {
        return mStepHosts;
    }

    public String[] getStepStarts() {
        return mStepStarts;
    }

    public String[] getStepCompletes() {
        return mStepCompletes;
    }

    public String[] getStepFails() {
        return mStepFails;
    }

    public String[] getStepStatuses() {
        return mStepStatuses;
    }

    public int[] getStepIndents() {
        return mStepIndents;
    }

    public String[] getStepIDs() {
        return mStepIDs;
    }


    /**
     * A null name clears the filter. Any non-null name, even an empty one, turns filtering on.
     */
    public void setIsFilteredAndFilterHostName(String filterHostName) {
        if (filterHostName != null) {
            mIsFiltered = "true";
            mFilterHostName = filterHostName;
        } else {
            mIsFiltered = "false";
            mFilterHostName = "";
        }
    }


    /**
     * loads all the desired step information into this bean.  This includes the percentage complete
     * information.
     *
     * @param pTaskID The ID of the task we are getting results for
     * @param pPhase The phase that the results are for
     * @param pErrors the ServletErrors object from the UIActionServlet.
     * @exception EllebexException
     */
    public void loadAllRunResults(String pTaskID, String pPhase, ServletErrors pErrors)
        throws EllebexException {


        // load the task
        loadTaskInfo(pTaskID, pErrors, pPhase);

        //
        // Load step list
        //
        mPhase = pPhase;
        // Stays null until a query succeeds. Null is what triggers the unfiltered fallback below.
        StepStatusBean theSteps[] = null;

        // Only runlive and runresults query actual run data. Every other phase, known or not, uses
        // preflight data.
        boolean isDeployment = (mPhase.equals("runlive") || mPhase.equals("runresults"));
        RunLevel runLevel = (isDeployment) ? RunLevel.ACTUAL : RunLevel.PREFLIGHT;

        // see if we are filtering, if so, use different query with filter

        if (mIsFiltered.equals("true")) {

            // If the filter host cannot be looked up, the failure becomes a minor error and the
            // full unfiltered list is shown instead.
            try {
                HostID theHostID = HostsBean.getSummaryHostByName(mFilterHostName).getID();
                theSteps = MultiStepStatusQuery.topLevelSteps(new TaskID(mTaskID), theHostID, runLevel).select();

            } catch (UIActionException uiae) {
                pErrors.addMinorError(uiae.getMessage());
            }
        }

        // check to see if we were successful.  if NOT, get all the data
        if (theSteps == null) {
            theSteps = MultiStepStatusQuery.topLevelSteps(new TaskID(mTaskID), runLevel).select();
        }

        loadStepList(theSteps);

        // Reset on every load so that a value from an earlier phase never carries over.
        mPercentageComplete = "0";   // 0% is our initial value

        //
        // Compute Percentage Complete
        //
        if (mIsHistory == true) {
            mPercentageComplete = "100";    // always 100 if done
            if (Logger.isDebugEnabled(this))
                Logger.debug("task is history, 100% complete", this);

        } else if ((mPhase.equals("preflightlive") || mPhase.equals("preflightresults"))
        && mIsPreflightComplete) {
            // A preflight still running stays at 0%, since progress is computed only for
            // deployments.
            mPercentageComplete = "100";    // 100 if preflight complete

        } else if (isDeployment) {

            // With no target hosts the result is 0 done of 1, which gives 0%.
            if (mTotalStepHosts < 1) {  // avoid /0
                mTotalStepHosts = 1;
            }

            double pct = ((double)mDoneStepHosts*100/(double)mTotalStepHosts);
            // The int cast applies to pct before the division. For example, 7 of 9 hosts gives
            // 77.7, then 77, and 77/5*5 gives 75.
            mPercentageComplete = "" + ((int) pct/5 * 5);    // get in 5% increments
            if (Logger.isDebugEnabled(this))
                Logger.debug("computed progress: " + mPercentageComplete, this);
        }

        // otherwise the percentage stays at 0
    }


    /**
     * walks through an array of StepStatusBeans and loads them into properties in this bean
     * The total count of step hosts is added up as we go.  In addition, the message to display
     * at the bottom of the list is also computed.  We leave several properties in this bean
     * to be printed by the JSP.
     *
     * @param steps The steps array we wish to process
     * @exception EllebexException
     */
    private void loadStepList(StepStatusBean steps[]) throws EllebexException {

        StepInfo theInfo;

        // first we figure out how many steps are 'real': everything from the
        // first step without a description on is not printed
        int numUseful = steps.length;
        // Everything from the first step without a description onward is dropped, even later steps
        // that have one. An empty array gives 0 rows.
        for (int i=0; i<steps.length; i++) {
            theInfo = steps[i].getStepInfo();

            if (theInfo.getDescription() == null) {
                numUseful = i;
                break;
            }
        }

        // These arrays all have the same length and are read in parallel by index, so a row i
        // exists in every array or in none.
        mStepTypes = new String[numUseful];
        mStepDescriptions = new String[numUseful];
        mStepHosts = new String[numUseful];
        mStepStarts = new String[numUseful];
        mStepCompletes = new String[numUseful];
        mStepFails = new String[numUseful];
        mStepStatuses = new String[numUseful];
        mStepIndents = new int[numUseful];
        mStepIDs = new String[numUseful];

        mTotalStepHosts = 0;
        mDoneStepHosts = 0;

        StringBuffer sb = new StringBuffer();

        // pull out the interesting stuff
        for (int i = 0; i < numUseful; i++) {
            theInfo = steps[i].getStepInfo();

            mStepHosts[i] = "" + theInfo.getTargetCount();
            mStepTypes[i] = ExecStep.getStepTypeStringRepresentation(theInfo.getStepType());
            mStepDescriptions[i] = theInfo.getDescription();
            mStepIDs[i] = "" + theInfo.getStepMap();
            // A zero count is shown as a blank cell rather than "0".
            mStepStarts[i] = emptyOrValue(theInfo.getHostsStarted());
            mStepCompletes[i] = emptyOrValue(theInfo.getHostsCompleted());
            mStepFails[i] = emptyOrValue(theInfo.getHostsFailed());
            mStepStatuses[i] = Util.getLabelForStepStatus(theInfo.getStepStatus());
            if (Logger.isDebugEnabled(this))
                Logger.debug(theInfo.getStepStatus().toString(), this);
            mStepIndents[i] = theInfo.getNestingLevel();

            // Only the kept steps count toward the percentage.
            mTotalStepHosts += theInfo.getTargetCount();
            mDoneStepHosts += (theInfo.getHostsCompleted() + theInfo.getHostsFailed());
        }

        // We'll collect the descriptions of the last 10 steps as
        // our message, escaped for javascript.

        int begin = numUseful - 10;

        // Keeps only the last 10 steps. For example, 14 steps start at index 4 and 6 steps start
        // at 0.
        if (begin < 0) {
            begin = 0;
        }

        for (int i=begin; i<numUseful; i++) {
            if (mStepDescriptions[i] != null) {
                // Appends a literal backslash and n, two characters, so each description ends in a
                // newline inside a JavaScript string. The last one ends this way too.
                sb.append(Util.escapeJavascript(mStepDescriptions[i]) + "\\n");
            }
        }

        mMessage = sb.toString();
    }


    /**
     * Maps 0 to an empty string and any other count to its decimal text.
     */
    private String emptyOrValue(int i) {
        if (i == 0) {
            return "";
        }
        return "" + i;
    }


    /**
     * Stops a running execution.  Asks the PlanInterface to do the work.
     *
     * @param pTaskID The ID of the task we are telling to stop
     * @exception EllebexException  Internal Error
     */
    public void stopExecution(String pTaskID) throws EllebexException
    {
        // Only asks for a halt. Whether the task has stopped is shown by later polls.
        mPlanInterface.requestHalt(new TaskID(pTaskID));
    }




}
