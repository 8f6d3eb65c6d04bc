/*
 * Executes an assign step by writing one variable name and its value into both the current config
 * generator and the password-safe config generator held in the execution state, then storing both
 * generators back into that state. The step read is the generated step given to doTask, which
 * replaces the original step cast in the constructor, and toString reports its variable name
 * through a localized message.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.plandb.AssignStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

import java.io.IOException;

public class AssignTaskExecutor extends TaskExecutor
{

    protected AssignTaskExecutor( Application inApp,
                                  ExecStep     inOrigStep )
    {
        super( inApp, inOrigStep );
        // Cast here so toString can report a variable name before doTask has run; a step that is
        // not an AssignStep fails with a ClassCastException at construction.
        mStepToUse = (AssignStep)inOrigStep;
    }

    protected void doTask( StepInfo     inStepInfo,
                           ExecStep     inGeneratedStep,
                           ExecutionState inState,
                           VirtualAgent inVirtualAgent )
        throws PlanExecutionException, InterruptedException, RPCException
    {

        // Replaces the original step, so after doTask the name shown by toString comes from the
        // generated step.
        mStepToUse = (AssignStep)inGeneratedStep;
        try
        {
            ConfigGenerator cg   = inState.getCurrConfigGenerator();
            ConfigGenerator pwcg = inState.getCurrPasswdSafeConfigGenerator();
            
            String varname = mStepToUse.getVarName();
            String value   = mStepToUse.getValue();
            
            // set the config vars
            cg.setVarValue(varname, value);
            // The same name and value go into both generators so the password-safe copy resolves
            // the variable the same way as the normal one.
            pwcg.setVarValue(varname, value);
            
            // update the config generators with the new variables.
            inState.setCurrConfigGenerator(cg);
            inState.setCurrPasswdSafeConfigGenerator(pwcg);
            
        }
        catch (ConfigGenException e)
        {
            // Config generation and I/O failures both surface to the executor as a
            // PlanExecutionException wrapping the cause.
            throw new PlanExecutionException(e);
        }
        catch (IOException e)
        {
            throw new PlanExecutionException(e);
        }
        
    }

    public String toString()
    {
        ROXMessage msg = new ROXMessage("pe.step.ASSIGN", //$NON-NLS-1$
                                        mStepToUse.getVarName());
        return msg.toString();
    }

    private AssignStep mStepToUse;



 }
