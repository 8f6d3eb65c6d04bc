/*
 * Runs a send-custom-event step: the generated step's message is handed to the virtual agent's
 * sendCustomUserEvent along with the execution state and step info. Unlike other executors, doTask
 * does not declare InterruptedException. toString builds an argument-free message, so every
 * instance prints the same text.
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
import com.ellebex.rolloutexpress.systemmodel.plandb.SendCustomEventStep;

public class SendCustomEventTaskExecutor extends TaskExecutor
{

    public SendCustomEventTaskExecutor(Application inApp, SendCustomEventStep inStep)
    {
        super(inApp, inStep);
    }

    protected void doTask(StepInfo       inStepInfo,
                          ExecStep       inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent   inVirtualAgent)
        throws PlanExecutionException, RPCException
    {
        // The generated step must be a SendCustomEventStep, or the cast throws ClassCastException.
        SendCustomEventStep theStep =
            (SendCustomEventStep) inGeneratedStep;
        // The event is sent through the agent passed in, together with the state and step info.
        inVirtualAgent.sendCustomUserEvent(inState, inStepInfo,
                                           theStep.getMessage());
    }

    public String toString()
    {
        return new ROXMessage("pe.step.SEND_CUSTOM_EVENT").toString();
    }
}
