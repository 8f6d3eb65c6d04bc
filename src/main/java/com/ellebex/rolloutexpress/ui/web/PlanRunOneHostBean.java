package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.MultiStepStatusQuery;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatusBean;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

/**
 * A model of the "one host" page.  This model is rendered by the
 * planRunOneHost.jsp page.
 */
public class PlanRunOneHostBean extends TaskInfoBean {

    private static final String MSG_TASK_ERROR =
        "error.plans.errors_encountered";

    private String mTaskID = "";

    private String mStepID = "";
    private String mStepMapID = "";
    private String mStepType = "";
    private String mStepDescription = "";

    private String mLogicalHostName = "";
    private String mLogicalHostID = "";
    private String mPhysicalHostName = "";

    private String mPhase = "";

    //these are all web rendered values
    private String[] mStepTypes = new String[0];
    private String[] mStepDescriptions = new String[0];
    private String[] mStepStartDates = new String[0];
    private String[] mStepCompleteDates = new String[0];
    private String[] mStepStatusMessages = new String[0];
    private String[] mStepStatuses = new String[0];
    private int[] mStepIndents = new int[0];
    private String[] mStepIDs = new String[0];

    private Vector mVStepTypes = null;
    private Vector mVStepDescriptions = null;
    private Vector mVStepStartDates = null;
    private Vector mVStepCompleteDates = null;
    private Vector mVStepStatusMessages = null;
    private Vector mVStepStatuses = null;
    private Vector mVStepIndents = null;
    private Vector mVStepIDs = null;

    private String mMode = "";

    //stats for % completed
    private int mPercentageComplete = 0;


    public PlanRunOneHostBean(PlanInterface planInterface, UserManager userMgr) {
        super(planInterface, userMgr);
    }

    /**
     * Return the taskID of the plan run being viewed
     * 
     * @return the task id
     */
    public String getID() {
        // Returns the task ID once fetchOutput has run, otherwise the inherited ID.
        if (mTaskID.equals("")) {
            return super.getID();
        }
        return mTaskID;
    }



    //**********************************************
    //Command and Control Bar Related Accessors
    //
    /**
     * Return the task id
     *
     * @return the task id
     */
    public String getTaskID() { return mTaskID; }

    /**
     * Return the stepID
     *
     * @return the stepID
     */
    public String getStepID() { return mStepID; }

    /**
     * Return the step map id
     *
     * @return the stepmapID
     */
    public String getStepMapID() { return mStepMapID; }

    /**
     * Return the step type
     *
     * @return the steptype
     */
    public String getStepType() { return mStepType; }

    /**
     * Return the step description
     *
     * @return the step description
     */
    public String getStepDescription() { return mStepDescription; }

    /**
     * Return the logical host name
     *
     * @return the logical host name
     */
    public String getLogicalHostName() { return mLogicalHostName; }

    /**
     * Return the logical host ID
     *
     * @return the logical host ID
     */
    public String getLogicalHostID() { return mLogicalHostID; }

    /**
     * Return the physical host name
     *
     * @return the physical host name
     */
    public String getPhysicalHostName() { return mPhysicalHostName; }

    /**
     * Return the phase this step has been restricted to
     *
     * @return the phase
     */
    public String getPhase() { return mPhase; }




    //**********************************************
    //Main Body Related Accessors
    //

    public String[] getStepTypes() { return mStepTypes; }
    public String[] getStepDescriptions() { return mStepDescriptions; }
    public String[] getStepStartDates() { return mStepStartDates; }
    public String[] getStepCompleteDates() { return mStepCompleteDates; }
    public String[] getStepStatusMessages() { return mStepStatusMessages; }
    public String[] getStepStatuses() { return mStepStatuses; }
    public int[] getStepIndents() { return mStepIndents; }
    public String[] getStepIDs() { return mStepIDs; }

    public String getMode() { return mMode; }
    public int getPercentageComplete() { return mPercentageComplete; }



    //**********************************************
    //Control and Command Related Functions
    //

    /**
     * Sets the mode on the bean (for rendering a page that's not produced
     * by a form)
     *
     * @param mode     The new mode
     */
    public void setMode(String mode) {
        mMode = mode;
    }

    /**
     * Sets the step ID of the selected step being drilled into
     *
     * @param stepID     The new stepID
     */
    public void setStepID(String stepID) {
        mStepID = stepID;
    }

    /**
     * Sets the step map ID of the selected step being drilled into
     *
     * @param stepMapID     The new stepmapID
     */
    public void setStepMapID(String stepMapID) {
        mStepMapID = stepMapID;
    }

    /**
     * Sets the phase of the selected step being drilled into
     *
     * @param phase     The phase
     */
    public void setPhase(String phase) {
        mPhase = phase;
    }



    //**********************************************
    //Meat and Potatoes - hand off to traversal routines
    //

    public void fetchOutput(ServletInfo servletInfo)
        throws EllebexException {

        //get the root step and its children
        MultiStepStatusQuery mssq = 
            MultiStepStatusQuery.allSteps(new StepID(mStepID));
        StepStatusBean[] ssb = mssq.select();

        // The first result is taken as the selected root step, so an empty result fails here.
        StepInfo stepInfo = ssb[0].getStepInfo();

        mTaskID = stepInfo.getTaskID().toString();

        mStepType = ExecStep.getStepTypeStringRepresentation(stepInfo.getStepType());
        mStepDescription = stepInfo.getDescription();


        //load task info, reporting errors to the servlet
        loadTaskInfo(mTaskID, servletInfo.getErrors(), mPhase);

        //init the percent done
        if (mIsHistory) {
            // mIsHistory is read only after loadTaskInfo has run for this task. Finished runs show
            // 100%, and live runs show 0 because nothing here computes progress.
            mPercentageComplete = 100; 
        } else {
            mPercentageComplete = 0; 
        }

        Target t = stepInfo.getTargetID().getByIDQuery().select();

        mLogicalHostName = t.getInitialHost().getName();
        // An empty physical name means the step ran on its logical host.
        if (t.getInitialHostID().equals(t.getPhysicalHostID())) {
            mPhysicalHostName = "";
        } else {
            mPhysicalHostName = t.getPhysicalHost().getName();
        }

        // Fresh vectors on each call, so a repeated fetch does not append to earlier rows.
        mVStepTypes = new Vector();
        mVStepDescriptions = new Vector();
        mVStepStartDates = new Vector();
        mVStepCompleteDates = new Vector();
        mVStepStatusMessages = new Vector();
        mVStepStatuses = new Vector();
        mVStepIndents = new Vector();
        mVStepIDs = new Vector();

        //traverse list, build up children vectors
        if (stepInfo.getChildSteps() != null) {
            traverse(stepInfo.getChildSteps());
        }

        //convert vectors to arrays
        mStepTypes = (String[]) mVStepTypes.toArray(new String[0]);
        // Each array keeps its vector's order, so index i matches across all of them.
        mStepDescriptions = (String[]) mVStepDescriptions.toArray(new String[0]);
        mStepStartDates = (String[]) mVStepStartDates.toArray(new String[0]);
        mStepCompleteDates = (String[]) mVStepCompleteDates.toArray(new String[0]);
        mStepStatusMessages = (String[]) mVStepStatusMessages.toArray(new String[0]);
        mStepStatuses = (String[]) mVStepStatuses.toArray(new String[0]);

        // Indents are held boxed in the vector and unboxed here to int.
        Integer[] iArray = (Integer[]) mVStepIndents.toArray(new Integer[0]);
        mStepIndents = new int[iArray.length];
        for(int i=0; i<iArray.length; i++) {
            mStepIndents[i] = iArray[i].intValue();
        }

        mStepIDs = (String[]) mVStepIDs.toArray(new String[0]);
    }

    /**
     * Depth-first walk that adds one row per step, with a parent before its children, in the order
     * the steps are returned. Each vector gets exactly one entry per row, which keeps indices
     * aligned. stepInfos must not be null, and fetchOutput checks the root's children for null
     * before passing them.
     */
    private void traverse(StepInfo[] stepInfos)
        throws EllebexException {

        for (int i = 0; i < stepInfos.length; i++) {

            StepInfo stepInfo = stepInfos[i];
            // A step with no description is skipped together with its whole subtree, since the
            // recursion below is never reached.
            if (stepInfo.getDescription() == null) {
                continue;
            }

            mVStepIDs.add(stepInfo.getStepID().toString());

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("child " + i + " stepType = " +
                             stepInfo.getStepType() +
                             ", stepDescription = " +
                             stepInfo.getDescription(), this);
            }

            mVStepTypes.add(ExecStep.getStepTypeStringRepresentation(stepInfo.getStepType()));

            mVStepDescriptions.add(stepInfo.getDescription());
            // The nesting level sets the row indent on the page.
            mVStepIndents.add(new Integer(stepInfo.getNestingLevel()));

            mVStepStartDates.add(Util.formatDate(stepInfo.getStartDate()));
            mVStepCompleteDates.add(Util.formatDate(stepInfo.getCompleteDate()));
            mVStepStatuses.add(Util.getLabelForStepStatus(stepInfo.getStepStatus()));
            mVStepStatusMessages.add(stepInfo.getExceptionDescription());

            // A step may return null for its children, and it then ends this branch.
            if (stepInfo.getChildSteps() != null) {
                traverse(stepInfo.getChildSteps());
            }
        }

    }
}
