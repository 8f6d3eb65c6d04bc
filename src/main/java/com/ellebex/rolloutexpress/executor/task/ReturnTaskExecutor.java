/*
 * Runs a return step by copying the generated step's value into the original ReturnStep kept since
 * construction. That makes the computed value readable through the original step object after
 * execution. The constructor casts its step to ReturnStep, so any other step type fails there.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ReturnStep;

/**
 * Stores the value of the generated return step in the original
 * return step.
 */
public class ReturnTaskExecutor extends TaskExecutor
{
    private ReturnStep  mOrigStep;

    public ReturnTaskExecutor(Application inApp, ExecStep inOrigStep)
    {
        super(inApp, inOrigStep);
        // The original step is kept so doTask can write into it. The generated step is only read.
        mOrigStep = (ReturnStep)inOrigStep;
    }


    protected void doTask(StepInfo       inStepInfo,
                          ExecStep       inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent   inVirtualAgent)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        // The generated step must be a ReturnStep, or the cast throws ClassCastException.
        mOrigStep.setValue( ((ReturnStep)inGeneratedStep).getValue());
    }


    public String toString()
    {
        // The message carries no arguments, so every return step prints the same text.
        ROXMessage msg = new ROXMessage("pe.step.RETURN");
        return msg.toString();
    }
}
