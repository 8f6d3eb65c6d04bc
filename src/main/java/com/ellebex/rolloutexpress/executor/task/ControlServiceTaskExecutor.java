/*
 * Runs a call step whose targeter names an installed component and a control block on it. For each
 * target handed to doRetargetedAction, it finds the installed component, checks it matches the
 * agent's target, resolves the named block against the target's call spec, and builds a normal
 * and, if the state has one, a password-safe config generator. The block's steps then run through
 * MultiStepExecutor, any return value is stored on the call step, and the virtual agent sends a
 * control service event. The constructor keeps the block and component names only for toString.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlock;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.CallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.ReturnStep;
import com.ellebex.util.logger.Logger;

/**
 *  This task executor copes with <code>{CallStep}</code>s that invoke named
 *  blocks in the <code>{Component}</code> on an <code>{InstalledTarget}</code>.
 *  After the block has run, a control service event is sent.
 */
public class ControlServiceTaskExecutor extends RetargetingTaskExecutorBase
{

    /**
     *  Creates a new <code>{ControlServiceTaskExecutor}</code> to execute the
     *  given <code>{CallStep}</code>.
     *
     *  @param  inApp             Reference to SystemModel abstraction.
     *  @param  inStep            Call Step that invoked a control method.
     *
     */
    public ControlServiceTaskExecutor(  Application         inApp,
                                        CallStep            inStep)
    {
        super(inApp, inStep);
        // The component name comes from the step's targeter through the same hook the retargeting
        // code uses.
        mCompName = getInstalledCompTargeter(inStep).toString();
        mBlockName = inStep.getBlockName();
    }


    /**
     * Supplies the targeter of the call step; the constructor also calls it to build mCompName.
     */
    protected InstalledComponentTargeter getInstalledCompTargeter(ExecStep inStep)
    {
        CallStep theStep = (CallStep)inStep;
        return theStep.getTargeter();

    }


    /**
     * Runs the control block for one resolved target, in the order verify, resolve block, check
     * return, build generators, execute, store result, send event; any exception stops the
     * sequence before the event is sent.
     */
    protected void doRetargetedAction(RepoTarget inTarget,
                                      VirtualAgent inVirtualAgent,
                                      ExecutionState inState,
                                      ExecStep inGeneratedStep,
                                      StepInfo inCurrentStep)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        CallStep theStepToUse = (CallStep)inGeneratedStep;
        InstalledTarget theTarget = (InstalledTarget)inTarget;
        // With no target the current installed component from the execution state is used instead
        // of the target's.
        InstalledComponent theInstalledComp = (theTarget == null) ?
            inState.getCurrInstalledComponent() :
            theTarget.getInstalledComponent();

        // VERIFICATION: verify the used comp and the target are same
        if (theStepToUse.getTargeter().isInternalTarget() == false) {
            // Internal targets skip this check; otherwise a component that is not on the agent's
            // target fails with pe.ERR_COMP_CONTROL_DIFF_TARGET.
            verifyCompTarget(theInstalledComp,
                             inVirtualAgent,
                             "pe.ERR_COMP_CONTROL_DIFF_TARGET");  //$NON-NLS-1$
        }

        // Step 1: Get the installed data for this component on this target.
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("installData:component "+
                         theInstalledComp.getID(), this);
        }

        // Step 2: get the component that was installed.
        Component theComp =
            getComponentByComponentID(theInstalledComp.getComponentID());

        // Step 3: resolves the actual control block to use.
        String actionName = theStepToUse.getBlockName();
        // The block is chosen by the step's block name together with the target's call spec, so
        // the same name can resolve to different blocks on different targets.
        NamedBlock controlBlock = theComp.resolveControlBlock(actionName, theTarget.getCallSpec());
        if (controlBlock == null)
        {
            // The error names the action, the step type string and the component, so a missing
            // block is reported before any step runs.
            throw new PlanExecutionException(
                new ROXMessage("pe.NAMED_BLOCK_DNE", //$NON-NLS-1$
                               actionName,
                               ExecStep.getStepTypeStringRepresentation(
                                   getStepType()),
                               theComp.getName()));
        }

        // Step4: if assignTo, the execution will generate out params, so there must be some.
        if (theStepToUse.getAssignTo() != null &&
            !controlBlock.getReturns())
        {
            // A call that assigns its result needs a block declared to return a value; otherwise
            // it fails here rather than after running the steps.
            throw new PlanExecutionException(
                                             new ROXMessage( "pe.ERR_CONTROL_DOES_NOT_RETURN_VALUE", //$NON-NLS-1$
                                                             actionName,
                                                             theComp.getName()
                                                             ));
        }

        ExecStep[] steps = controlBlock.getExecSteps();

        // The caller for the control block's steps on this target.
        Caller nextCaller = theTarget.getCallerForMember(controlBlock);

        // Stays null when the state has no password-safe generator, and that null is passed on to
        // the step execution.
        ConfigGenerator passwdSafeCG = null;

        if(inState.getCurrPasswdSafeConfigGenerator() != null)
        {
            // Built from the arguments of the password-safe generated step with the password-safe
            // flag set, so secret values do not come from the normal step's arguments.
            passwdSafeCG =
                createCGForGivenInstalledComp
                    (inVirtualAgent, inState,
                        ((CallStep)generateStepPasswdSafe(inState)).getArgs(),
                        controlBlock,
                        theInstalledComp,
                        TargetType.CURRENT,
                        true,
                        nextCaller);
        }

        // The normal generator uses the generated step's own arguments with the password-safe flag
        // cleared; both generators share the same caller.
        ConfigGenerator cgx = createCGForGivenInstalledComp(
            inVirtualAgent, inState,
            theStepToUse.getArgs(), controlBlock, theInstalledComp,
            TargetType.CURRENT,false, nextCaller);


      ReturnStep returnStep;
      // Executes the block's steps from index 0 within the installed component, and the returned
      // step carries any value for processReturnStep.
      returnStep = MultiStepExecutor.execMultiStepsInCurrentComponent(
          inCurrentStep, steps, inState, 0, inVirtualAgent,
          getTaskExecutorFactory(null), theInstalledComp, cgx, passwdSafeCG, nextCaller);

        // Step 7: store return results.
        processReturnStep(theStepToUse, returnStep, inState);

        // Sent only after the block ran and its result was stored, and keyed by the installed
        // component's ID and the action name.
        inVirtualAgent.sendControlServiceEvent( inState.getPlanRecorder(),
                                                theInstalledComp.getID(),
                                        actionName);
    }

    public String toString()
    {
        ROXMessage msg = new ROXMessage("pe.step.CONTROL_SERVICE", //$NON-NLS-1$
                                        mBlockName, mCompName); //$NON-NLS-1$
        return msg.toString();
    }

    // Member Variables
    private String mBlockName;
    private String mCompName;
}
