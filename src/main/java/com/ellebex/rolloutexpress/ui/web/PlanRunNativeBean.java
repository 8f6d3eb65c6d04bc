/*
 * Holds the details and captured output of one step for a popup page. fetchOutput takes a step ID
 * and queries that step's status. It then looks up the top-level plan of the step's task for name
 * and version, and the step's target for host names. It stores display strings in fields that the
 * getters return. setMode must be called first, since fetchOutput reads mMode to choose between
 * standard output and the error stream.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatusBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;

public class PlanRunNativeBean extends ServletBean {
    
    private String mPlanName = "";
    private String mPlanVersion = "";

    private String mStepType = "";
    private String mStepDescription = "";

    private String mLogicalHostName = "";
    private String mPhysicalHostName = "";

    private String mStepStart = "";
    private String mStepComplete = "";
    private String mStepStatus = "";

    private String mMode = "";

    private String mTaskID = "";
    private String mStepID = "";

    /**
     * 0 when the stream's start index is 0, otherwise the length of the returned text.
     */
    private int mTruncation = 0;
    private String mOutput = "";
    private String mExitCode = "";

    private PlanInterface mPlanInterface = null;


    public PlanRunNativeBean(PlanInterface planInterface) {
        mPlanInterface = planInterface;
    }

    /**
     * Returns the step ID once fetchOutput has set one, and the inherited ID before that.
     */
    public String getID() {
        if (mStepID == null || mStepID.equals("")) {
            return super.getID();
        } else {
            return mStepID;
        }
    }

    public String getPlanName() { return mPlanName; }
    public String getPlanVersion() { return mPlanVersion; }

    public String getStepType() { return mStepType; }
    public String getStepDescription() { return mStepDescription; }

    public String getLogicalHostName() { return mLogicalHostName; }
    public String getPhysicalHostName() { return mPhysicalHostName; }

    public String getStepStart() { return mStepStart; }
    public String getStepComplete() { return mStepComplete; }
    public String getStepStatus() { return mStepStatus; }

    public String getMode() { return mMode; }

    public String getTaskID() { return mTaskID; }
    public String getStepID() { return mStepID; }

    public int getTruncation() { return mTruncation; }
    public String getOutput() { return mOutput; }
    public String getExitCode() { return mExitCode; }

    public PlanInterface getPlanInterface() { return mPlanInterface; }

    public void setMode(String mode) {
        mMode = mode;
    }

    /**
     * Overwrites every display field except the exit code, which keeps its earlier value when the
     * output carries none. Exceptions from the queries propagate to the caller.
     */
    void fetchOutput(String stepID)
        throws EllebexException {

        mStepID = stepID;

        StepStatusBean ssb =
            mPlanInterface.stepStatusQuery(new StepID(mStepID));

        StepInfo stepInfo = ssb.getStepInfo();
        mTaskID = stepInfo.getTaskID().toString();

        TaskInfo info =
            mPlanInterface.getTaskInfoForTaskID(new TaskID(mTaskID));
        ExecutionPlan plan =
            info.getCompiledPlan().getTopLevelPlan();

        mPlanName = plan.getFullName();
        mPlanVersion = plan.getVersionNumber().getAsString();

        mStepType =
            ExecStep.getStepTypeStringRepresentation(stepInfo.getStepType());
        mStepDescription = stepInfo.getDescription();

        mStepStart = Util.formatDate(stepInfo.getStartDate());
        mStepComplete = Util.formatDate(stepInfo.getCompleteDate());
        mStepStatus =
            Util.getLabelForStepStatus(stepInfo.getStepStatus());

        Target t = stepInfo.getTargetID().getByIDQuery().select();

        mLogicalHostName = t.getInitialHost().getName();

        // An empty physical name means the step ran on its initial host.
        if (t.getInitialHostID().equals(t.getPhysicalHostID())) {
            mPhysicalHostName = "";
        } else {
            mPhysicalHostName = t.getPhysicalHost().getName();
        }

        // Handle Execution Errors Here
        ExecNativeOutput eno  = ssb.getExecNativeOutput();
        if (eno != null) {
           // Any mode other than "stdout" selects the error stream.
           if (mMode.equals("stdout")) {
              mOutput = eno.getOutput();
              if( eno.getOutStartIdx() == 0 ) {
                 mTruncation = 0;
              } else {
                 mTruncation = mOutput.length();
              }
           } else {
              mOutput = eno.getError();
              if( eno.getErrorStartIdx() == 0 ) {
                 mTruncation = 0;
              } else {
                 mTruncation = mOutput.length();
              }
           }
           if( eno.getExitCode() != null ){
              mExitCode = eno.getExitCode();
           }
        } else {
           // Without captured output, the page shows the step's exception description, if there is
           // one, after a "No output:" prefix.
           if( stepInfo.getExceptionDescription() != null ) {
              mOutput = "No output: "+stepInfo.getExceptionDescription();
           } else {
              mOutput = "No output.";
           }
           mTruncation = 0;
           mExitCode = "";
        }
    }
}
