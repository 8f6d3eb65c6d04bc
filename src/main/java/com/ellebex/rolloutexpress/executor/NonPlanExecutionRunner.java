package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotStepsContext;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.task.RetargetingTaskExecutorBase;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.executor.virtual.RealAgent;
import com.ellebex.rolloutexpress.executor.virtual.VACreationData;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.util.threads.Context;

/**
 * This is the root of a VA thread that is used to execute some non-plan
 * related work, i.e. a discovery snapshot.
 *
 *  
 */
public class NonPlanExecutionRunner extends PlanExecutionRunner
{

   private SnapshotStepsContext mRootContext;
   private RealAgent mAgent;
   private TaskExecutor mTaskExecutor;
   private Target mVATarget;

   public NonPlanExecutionRunner(Context inParent, ExecutionState inExecState,
                                 VACreationData vaData,SnapshotStepsContext inRootContext,
                                 TaskExecutor inTaskExecutor,RealAgent inAgent)
      throws PlanExecutionException
   {
      // The runner keeps its own RealAgent, target and task executor; the VirtualAgent passed to
      // executeSteps is ignored.
      super(inParent,inExecState,vaData,0);
      mRootContext = inRootContext;
      mAgent = inAgent;
      mVATarget = vaData.getTarget();
      mTaskExecutor = inTaskExecutor;
   }

   public SnapshotStepsContext getRootContext()
   {
      return mRootContext;
   }

   /**
    * In this subclass, we don't check the target for permissions.
    */
   protected void checkTargetHasPermissions()
   {
      //a no-op.
   }

   /**
    * Executes the steps that make up the non-PlanExecution operation.
    * The given VirtualAgent is not used; the steps run on the RealAgent
    * this runner was created with.
    *
    * @param inVirtualAgent the VirtualAgent to use.
    *
    * @throws PlanExecutionException if a problem occurs executing the
    * steps that make up the snapshot.
    * @throws InterruptedException if the thread is interrupted.
    */
   protected void executeSteps(VirtualAgent inVirtualAgent)
      throws PlanExecutionException, InterruptedException
   {

      // The real agent is pointed at the target from the creation data before any step runs.
      mAgent.setTarget(mVATarget);
      try
      {
         doExecute(mRootContext,mExecState,mAgent);
      }
      catch (RPCException rpce)
      {
         // RPC failures are reported to the caller as plan execution failures.
         throw new PlanExecutionException(rpce);
      }
   }

   private void doExecute(final SnapshotStepsContext context,
                          final ExecutionState inState,
                          VirtualAgent inVirtualAgent)
      throws PlanExecutionException, InterruptedException, RPCException
   {
      /*
      Use the performRetargetableAction() base API that exists for
      directives to run the steps on the context's target.
      */

      RetargetingTaskExecutorBase.RetargetableAction action = new RetargetingTaskExecutorBase.RetargetableAction()
      {
         public Object execute(VirtualAgent inAgent)
            throws InterruptedException, PlanExecutionException, RPCException
         {
            executeTargetSteps(inAgent,inState,context);
            return null; //nothing returned
         }
      };

      // The action is run against the context's own target, so each context in the tree can run on
      // a different target.
      RetargetingTaskExecutorBase.performRetargetableAction(
         action,context.getITarget(),null, inVirtualAgent,
         inState,null);

   }

   private void executeTargetSteps(VirtualAgent inVirtualAgent,
                                   ExecutionState inState,
                                   SnapshotStepsContext context)
      throws PlanExecutionException, InterruptedException, RPCException
   {

      // The two generators are built from the same arguments and differ only in the boolean. The
      // second one is the password-safe variant.
      ConfigGenerator configGen = TaskExecutor.
         createCGForGivenInstalledComp(inVirtualAgent, inState,
                                       context.getStepArgs(), context.getBlock(),
                                       context.getIComp(), TargetType.CURRENT,
                                       false, context.getCaller());

      //make a password-safe config generator for the same component
      ConfigGenerator passSafeConfigGen = TaskExecutor.
         createCGForGivenInstalledComp(inVirtualAgent, inState,
                                       context.getStepArgs(), context.getBlock(),
                                       context.getIComp(), TargetType.CURRENT,
                                       true, context.getCaller());

      performTestflow();

      // No parent StepInfo is passed, so steps here are never given substep counters from a
      // parent.
      MultiStepExecutor.execMultiStepsInCurrentComponent(null,
                                                         context.getSteps(),
                                                         inState, 0,
                                                         inVirtualAgent,
                                                         mTaskExecutor.getTaskExecutorFactory(null),
                                                         context.getIComp(),
                                                         configGen,
                                                         passSafeConfigGen,
                                                         context.getCaller());


      // Children run depth-first after this context's own steps, each retargeted through
      // doExecute. A null children array would throw here.
      SnapshotStepsContext[] children = context.getChildren();
      for (int i = 0; i < children.length; i++)
      {
         doExecute(children[i], inState, inVirtualAgent);
      }

   }


}
