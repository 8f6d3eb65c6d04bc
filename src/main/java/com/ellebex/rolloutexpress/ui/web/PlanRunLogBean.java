/*
 * Builds the data for a page listing a task's failed steps, with a progress percentage.
 * loadAllErrorLogs loads the task's info through the inherited loadTaskInfo, queries the failed
 * steps, and hands them to loadStepList. loadStepList fills twelve parallel arrays with one slot
 * per step, and the page getters read those arrays. Progress is 100 for a history task; otherwise
 * it is the share of host runs completed or failed across the task's top-level steps, rounded down
 * to a multiple of 5. setDisplayMode must be called before loading, because it picks which output
 * stream is captured.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.MultiStepStatusQuery;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatus;
import com.ellebex.rolloutexpress.executor.StepStatusBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;

public class PlanRunLogBean extends TaskInfoBean {

    private String mMessage = "";
    private int mPercentageComplete = 0;
    /**
     * Chooses the captured stream in loadStepList: "stdout" takes standard output, and any other
     * value, including this empty default, takes the error stream.
     */
    private String mDisplayMode = "";

    /**
     * Each array below is indexed by the step's position in the failed-step query result.
     * loadStepList replaces them all together, so their lengths always match.
     */
    private String[] mStepTypes = new String[0];
    private String[] mStepDescriptions = new String[0];
    private String[] mStepHostNames = new String[0];
    private String[] mStepHostIDs = new String[0];

    private String[] mStepStarts = new String[0];
    private String[] mStepCompletes = new String[0];
    private String[] mStepStatuses = new String[0];
    private String[] mStepStatusMessages = new String[0];
    private String[] mProcedureOutputs = new String[0];

    private boolean[] mStepHasDetails = new boolean[0];
    private String[] mStepIDs = new String[0];
    private boolean[] mStepIsPreflight = new boolean[0];

    // step stats
    private int mDoneStepHosts = 0;
    /**
     * Host runs summed over the top-level steps; a run counts as done once it has completed or
     * failed.
     */
    private int mTotalStepHosts = 0; 
    
    /**
     * Captured output of at least this many characters is cut down to its last 1000 characters.
     */
    private static final int TRUNCATION = 1000;

    public PlanRunLogBean(PlanInterface planInterface, UserManager userMgr) {
        super(planInterface,userMgr);
    }

    public String getMessage() { return mMessage; }
    public int getPercentageComplete() { return mPercentageComplete; }
    public String getDisplayMode() { return mDisplayMode; }

    public void setDisplayMode(String dmode) { mDisplayMode = dmode; }
    
    public String[] getStepTypes() { return mStepTypes; }
    public String[] getStepDescriptions() { return mStepDescriptions; }
    public String[] getStepLogicalHostsNamesString() { return mStepHostNames; }
    public String[] getStepLogicalHostIDs() { return mStepHostIDs; }
    public String[] getStepStarts() { return mStepStarts; }
    public String[] getStepCompletes() { return mStepCompletes; }
    public String[] getStepStatusMessageString() { return mStepStatusMessages; }
    public String[] getStepStatuses() { return mStepStatuses; }
    public String[] getProcedureOutputs() { return mProcedureOutputs; }
    public String[] getStepIDs() { return mStepIDs; }
    public boolean[] getStepIsPreflight() { return mStepIsPreflight; }
    public boolean[] getStepHasDetails() { return mStepHasDetails; }


    /**
     * Fills the step arrays and the progress figure for the given task. An exception from the
     * failed-step query is caught, so the page still shows with an empty list. An exception from
     * the top-level step query is not caught here.
     */
    public void loadAllErrorLogs(String taskID, ServletErrors errors)
        throws EllebexException {

        // Runs first, because the code below reads the inherited mTaskID, mIsHistory and
        // mIsPreflightOnly.
        loadTaskInfo(taskID, errors, "");
        
        //always trap is user interfacees
        errors = new ServletErrors();

        StepStatusBean[] theSteps = null;
        try {
            theSteps =
                MultiStepStatusQuery.failedStepsForTask(new TaskID(mTaskID)).select();
        } catch (Exception uiae) {
            // theSteps stays null in this case, and loadStepList turns null into zero-length
            // arrays.
            errors.addMinorError(uiae.getMessage());
        }

        loadStepList(theSteps);

        //load the task stats for percent done
        mPercentageComplete = 0;
        if (mIsHistory) {
            mPercentageComplete = 100;
            
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("task is history, 100% complete", this);
            }
        } else {
            // The host counts of the task's top-level steps, at the run level the task runs.
            StepStatusBean[] topSteps = MultiStepStatusQuery.topLevelSteps(new TaskID(mTaskID),
                mIsPreflightOnly ? RunLevel.PREFLIGHT : RunLevel.ACTUAL).select();
            // Example: top steps with 4 and 5 targets, of which 3 and 4 are completed or failed,
            // give 9 total and 7 done.
            for (int i = 0; i < topSteps.length; i++) {
                StepInfo info = topSteps[i].getStepInfo();
                mTotalStepHosts += info.getTargetCount();
                mDoneStepHosts += info.getHostsCompleted() + info.getHostsFailed();
            }

            // Keeps the division below defined when the top-level steps report no targets.
            if (mTotalStepHosts < 1) {
                mTotalStepHosts = 1;
            }

            double pct = (mDoneStepHosts * 100.0) / mTotalStepHosts;
            // The cast applies to pct before the integer division, so this rounds down to a
            // multiple of 5: 7 done of 9 gives 77.77, then 77, then 75.
            mPercentageComplete = ((int) pct / 5) * 5;

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("computed progress: " + mPercentageComplete, this);
            }

       }
    }

    /**
     * Rebuilds every per-step array at the length of theSteps, or at zero when it is null. A step
     * with no StepInfo is skipped, which leaves null or false at its index in every array. Each
     * remaining step costs a target lookup plus a separate step status query for its output.
     */
    private void loadStepList(StepStatusBean[] theSteps)
        throws EllebexException {

        int totalSteps = theSteps == null ? 0 : theSteps.length;

        mStepTypes = new String[totalSteps];
        mStepDescriptions = new String[totalSteps];
        mStepHostNames = new String[totalSteps];
        mStepHostIDs = new String[totalSteps];
        mStepIDs = new String[totalSteps];
        mStepStarts = new String[totalSteps];
        mStepCompletes = new String[totalSteps];
        mStepStatusMessages = new String[totalSteps];
        mStepStatuses = new String[totalSteps];
        mStepHasDetails = new boolean[totalSteps];
        mStepIsPreflight = new boolean[totalSteps];
        mProcedureOutputs = new String[totalSteps];

        for (int i = 0; i < totalSteps; i++) {
            StepInfo stepInfo = theSteps[i].getStepInfo();
            if (stepInfo == null) {
                continue;
            }
            mStepIDs[i] = stepInfo.getStepID().toString();

            //cough up the short string label for step type
            mStepTypes[i] = ExecStep.getStepTypeStringRepresentation(stepInfo.getStepType());

            mStepDescriptions[i] = stepInfo.getDescription();

            // for global preflight errors
            mStepStatuses[i] = Util.getLabelForStepStatus(stepInfo.getStepStatus());
            mStepStatusMessages[i] = stepInfo.getExceptionDescription();
            
            // for per host errors
            Target t = stepInfo.getTargetID().getByIDQuery().select();
            
            // Preflight and prior errors skip the physical host substitution.

            if (t.getInitialHostID().equals(t.getPhysicalHostID()) ||
                stepInfo.getStepStatus().equals(StepStatus.PREFLIGHT_ERROR) ||
	    			stepInfo.getStepStatus().equals(StepStatus.PRIOR_ERROR)   ) {
                // A step that ran on its initial host, or that failed in preflight or from a prior
                // error, shows only the initial host's name. Otherwise the physical host's name
                // follows in parentheses, as "a(b)".
                mStepHostNames[i] = t.getInitialHost().getName();
            } else {
                mStepHostNames[i] = t.getInitialHost().getName() + "(" + t.getPhysicalHost().getName() + ")";
            }
            // The ID is always the initial host's, even when the name also shows a physical host.
            mStepHostIDs[i]   = t.getInitialHostID().toString();
            
            mStepTypes[i] = ExecStep.getStepTypeStringRepresentation(stepInfo.getStepType());
            mStepDescriptions[i] = stepInfo.getDescription();
            mStepStarts[i] = Util.formatDate(stepInfo.getStartDate());
            mStepCompletes[i] = Util.formatDate(stepInfo.getCompleteDate());

            //only execution completed steps have these sub-details
            //adjust step label/icon
            mStepIsPreflight[i] = false;
            if (TaskExecutor.isPreflightRunLevel(stepInfo.getRunLevel())) {
                mStepIsPreflight[i] = true;
            }

            //adjust details report button status
            mStepHasDetails[i] = false;
            // The details flag is set only for execNative and execJava steps that did not run at a
            // preflight run level.
            if ((mStepTypes[i].equals("execNative") || mStepTypes[i].equals("execJava")) &&
                !mStepIsPreflight[i]) {
                mStepHasDetails[i] = true;
            }
            
            // Output comes from a fresh per-step query, not from the failed-step result.
            StepStatusBean ssb = mPlanInterface.stepStatusQuery(new StepID(mStepIDs[i]));
            ExecNativeOutput eno = ssb.getExecNativeOutput();
            String strOutput = null;
            if (eno != null) {
                // Any mode other than "stdout" takes the error stream.
                if (mDisplayMode.equals("stdout")) {
                    strOutput = eno.getOutput();
                } else {
                	strOutput = eno.getError();
                }
                
                System.out.println(" stdout ++++ "+strOutput);
                
                if (strOutput == null) {    
                	mProcedureOutputs[i] = "";
                } else if (strOutput.length() < TRUNCATION) {
                    mProcedureOutputs[i] = strOutput;
                } else {
                    // Output of 1000 characters or more keeps only its tail. For example, 1500
                    // characters become "... " plus characters 500 through 1499. Output of exactly
                    // 1000 characters is kept whole but still gets the prefix.
                    mProcedureOutputs[i] =
                        "... " + strOutput.substring(strOutput.length() - TRUNCATION, strOutput.length());
                }
            } else {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("the exec Native output is null",this);
                }
                System.out.println("the exec Native output is null");
                // Steps without captured output get an empty string, so they show blank rather
                // than null.
                mProcedureOutputs[i] = "";
            }
        }
    }
}
