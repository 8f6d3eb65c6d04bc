/*
 * Holds the captured standard output, standard error, start indices and exit code of one
 * exec-native or exec-java step, run on one target within one task, as a persistent bean that can
 * also be sent over RPC. Constructors set every value, and the three-argument form leaves the
 * stream texts and exit code null. save() runs safeSaveMS inside the inherited retryOnDeadlock
 * through a small ReEntrantTransaction wrapper. The private DB accessors convert the two stream
 * texts to and from escaped form with the global DBEscape instance, so the in-memory fields always
 * hold plain text. The executor attaches a failure through setStepFailed and reads the no-output
 * and no-error flags to decide whether to assign empty strings in place of the stored text.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.ReEntrantTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.util.string.DBEscape;

/**
 * This is the persistence bean representation to hold important post
 * information from the ExecNativeStep beans
 */
public class ExecNativeOutput
    extends PersistentBean
    implements RPCSerializable
{
    /**
     * True only for the exec-native and exec-java step types; any other type gives false, and a
     * null inStep throws NullPointerException.
     */
    public static boolean isOutputStep(StepInfo inStep)
    {
        // step types that produce native output
        return(inStep.getStepType() == ExecStep.EXEC_NATIVE_STEP
               || inStep.getStepType() == ExecStep.EXEC_JAVA_STEP);
    }

    public ExecNativeOutputID getID()
    {
        // The inherited object ID is cast, so an ID of another type would throw ClassCastException
        // here.
        return (ExecNativeOutputID) getObjectID();
    }

    public String getOutput()
    {
        // Plain, unescaped text; setDBStdOutput unescapes before storing.
        return mStdOut;
    }

    public long getOutStartIdx()
    {
        // Zero when built by the three-argument constructor or as the executor's placeholder.
        return mOutStartIdx;
    }

    public String getError()
    {
        return mStdErr;
    }

    public long getErrorStartIdx()
    {
        return mErrStartIdx;
    }

    public String getExitCode()
    {
        // Kept as a String and may be null, as in the three-argument constructor and the
        // executor's placeholder.
        return mExitCode;
    }

    public TaskID getTaskID()
    {
        return mTaskID;
    }

    public TargetID getTargetID()
    {
        return mTargetID;
    }

    public StepID getStepID()
    {
        return mStepID;
    }

    public CommandExecutionErrorException getStepFailed()
    {
        // Null unless setStepFailed was called; the executor rethrows it wrapped in a
        // PlanExecutionException when it is non-null.
        return mStepFailed;
    }


    /**
     * Compares stdout, its start index, stderr, its start index, exit code and the task, target
     * and step IDs, treating two nulls as equal; the failure and the two flags take no part. A
     * non-ExecNativeOutput argument fails the cast and returns false; a null argument passes the
     * cast but throws on rhs.getOutput(), which also returns false.
     */
    public boolean equals(Object object)
    {
        try
        {
            ExecNativeOutput rhs = (ExecNativeOutput)object;
            return( ((getOutput() == null)?
                     (null == rhs.getOutput()):
                     getOutput().equals(rhs.getOutput())) &&
                    (getOutStartIdx() == rhs.getOutStartIdx()) &&
                    ((getError() == null)?
                     (null == rhs.getError()):
                     getError().equals(rhs.getError())) &&
                    (getErrorStartIdx() == rhs.getErrorStartIdx()) &&
                    ((getExitCode() == null)?
                     (null == rhs.getExitCode()):
                     getExitCode().equals(rhs.getExitCode())) &&
                    ((getTaskID() == null)?
                     (null == rhs.getTaskID()):
                     getTaskID().equals(rhs.getTaskID())) &&
                    ((getTargetID() == null)?
                     (null == rhs.getTargetID()):
                     getTargetID().equals(rhs.getTargetID())) &&
                    ((getStepID() == null)?
                     (null == rhs.getStepID()):
                     getStepID().equals(rhs.getStepID())));
        }
        catch(ClassCastException cce)
        {
            return false;
        }
        catch(NullPointerException npe)
        {
            return false;
        }
    }

    /**
     * Package-private, so only classes in this package can attach a failure.
     */
    void setStepFailed(CommandExecutionErrorException inStepFailed)
    {
        mStepFailed = inStepFailed;
    }

    /**
     * Leaves every field at its default: null references, zero indices and false flags.
     */
    private ExecNativeOutput()
    {
    }

    public ExecNativeOutput(TaskID inTaskID,
                            TargetID inTargetID,
                            StepID inStepID,
                            String inStdOut, long inOutStartIdx,
                            String inStdErr, long inErrStartIdx,
                            String inExitCode)
    {
        // Both flags false, so the stored stream texts count as real output when assigned to
        // variables.
        this(inTaskID, inTargetID, inStepID, inStdOut, inOutStartIdx,
             inStdErr, inErrStartIdx, inExitCode, false, false);
    }

    public ExecNativeOutput(TaskID inTaskID,
                            TargetID inTargetID,
                            StepID inStepID,
                            String inStdOut, long inOutStartIdx,
                            String inStdErr, long inErrStartIdx,
                            String inExitCode, boolean inNoOutput,
                            boolean inNoError)
    {
        mTaskID = inTaskID;
        mTargetID = inTargetID;
        mStepID = inStepID;
        mStdOut = inStdOut;
        mOutStartIdx = inOutStartIdx;
        mErrStartIdx = inErrStartIdx;
        mStdErr = inStdErr;
        mExitCode = inExitCode;
        mNoOutput = inNoOutput;
        mNoError = inNoError;
    }

    public ExecNativeOutput(TaskID inTaskID,
                            TargetID inTargetID,
                            StepID inStepID)
    {
        // Null streams and exit code, zero indices and false flags.
        this(inTaskID, inTargetID, inStepID, null, 0L, null, 0L, null);
    }

    public void save()
      throws PersistenceManagerException
    {
        // The save body is wrapped in a ReEntrantTransaction for the inherited retryOnDeadlock
        // instead of calling safeSaveMS directly; any PersistenceManagerException propagates to
        // the caller.
        retryOnDeadlock(new ReEntrantSave(this));
    }

    private static class ReEntrantSave implements ReEntrantTransaction
    {
        /**
         * The bean to save, fixed at construction.
         */
        private ExecNativeOutput mOutput;

        ReEntrantSave(ExecNativeOutput inOutput)
        {
            mOutput = inOutput;
        }

        public Object execute() throws PersistenceManagerException
        {
            // The save has no result, so execute returns null.
            mOutput.safeSaveMS(null);
            return null;
        }
    }

    public String toString() {
      // Shows only the two streams and the exit code, not the IDs; the executor logs this form
      // when saving.
      return "ExecNativeOutput:stdout:" + mStdOut + ":stderr:" + mStdErr +
             ":exitCode:" + mExitCode;
    }

    /**
     * Escaped form of the standard output for the DBStdOutput column.
     */
    private String getDBStdOutput()
    {
        return DBEscape.getGlobalInstance().escape(mStdOut);
    }
    private void setDBStdOutput(String dbValue)
    {
        // Reverses getDBStdOutput's escaping so mStdOut holds plain text again.
        mStdOut =
            DBEscape.getGlobalInstance().unescape(dbValue);
    }

    /**
     * Escaped form of the standard error for the DBStdError column.
     */
    private String getDBStdError()
    {
        return DBEscape.getGlobalInstance().escape(mStdErr);
    }
    private void setDBStdError(String dbValue)
    {
        // Reverses getDBStdError's escaping so mStdErr holds plain text again.
        mStdErr =
            DBEscape.getGlobalInstance().unescape(dbValue);
    }


    private StepID mStepID;
    private String mStdOut;
    private long mOutStartIdx;
    private TaskID mTaskID;
    private String mExitCode;
    /**
     * Stays null on success; not compared in equals nor shown in toString.
     */
    private CommandExecutionErrorException mStepFailed = null;
    private long mErrStartIdx;
    private String mStdErr;
    private TargetID mTargetID;
    /**
     * When true, the executor assigns an empty string to the output variable instead of mStdOut.
     */
    private boolean mNoOutput = false;
    boolean isNoOutput()
    {
        return mNoOutput;
    }

    /**
     * When true, the executor assigns an empty string to the error variable instead of mStdErr.
     */
    private boolean mNoError = false;
    boolean isNoError()
    {
        return mNoError;
    }
}
