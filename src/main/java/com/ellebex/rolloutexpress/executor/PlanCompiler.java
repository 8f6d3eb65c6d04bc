package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecSubplanStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanData;
import com.ellebex.rolloutexpress.systemmodel.plandb.InlineSubplanStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.SingleExecutionPlanQuery;
import com.ellebex.util.logger.Logger;

import java.util.Stack;

/**
 * Compiles the plan DOM structure into a flat structure, for easy interpretation.
 * <p>
 * In the DOM structure, subplan steps are represented in one of two ways:
 * <ul>
 * <li> As an inline subplan
 * <li> As an execution of a subplan
 * </ul>
 *</p>
 *
 */
public class PlanCompiler
{

  /**
   * Compile a plan, including all of its subplans (both inline and executed)
   * into a single flat DOM structure.
   *
   * @param inPlan the plan to compile
   *
   * @return a CompiledPlan representing the exec DOM structure of the plan
   *
   * @throws PlanExecutionException if problems arise
   */
  public CompiledPlan compilePlan(ExecutionPlan inPlan)
    throws PlanExecutionException
  {
    CompiledPlan theCPlan = new CompiledPlan(inPlan);
    // The top-level invoker carries the plan's own ID and a null step. A fresh Stack per call
    // means a failed compile leaves no stale calling chain behind.
    processPlan(new SubplanInvoker(inPlan, inPlan.getID(), null), theCPlan, new Stack());
    return theCPlan;
  }

  /**
   * Helper method for compilePlan()
   *
   * Processes a plan, the traversal is depth-first, to make it easier to keep track of the call chain
   * to detect recursive plans
   *
   */
  private void processPlan(SubplanInvoker inCaller, CompiledPlan ioCompiledPlan, Stack ioCallingChain)
    throws PlanExecutionException
  {
    // If the plan containing the steps is simple, then treat it as one single subplan
    if (inCaller.getPlanData().isSimplePlan())
    {
      if (Logger.isDebugEnabled(this))
      {
        Logger.debug("Processing SimplePlan: " + inCaller.getPlanData().getName(), this);
      }
      // A simple plan is added whole and not pushed, so it never appears in the calling chain used
      // for recursion checks.
      ioCompiledPlan.addSimpleSubplan(inCaller, ioCallingChain);
    }
    else
    {
      if (Logger.isDebugEnabled(this))
      {
        Logger.debug("Processing ComplexPlan: " + inCaller.getPlanData().getName(), this);
      }
      ExecStep[] theSteps = inCaller.getPlanData().getExecSteps();
      // Pushed before the children are visited so nested subplans see this plan in the chain. It
      // is popped only on normal exit; an exception leaves it on the stack.
      ioCallingChain.push(inCaller);

      for (int i = 0; i < theSteps.length; i++)
      {
        ExecStep currStep = theSteps[i];
        SubplanInvoker caller = null;
        /*
         * Inlined and executed subplan steps are handled differently
         */
        switch (currStep.getStepType())
        {
          case ExecStep.EXEC_SUBPLAN_STEP: // executed subplan step
          {
            ExecSubplanStep theExecSubplanStep = (ExecSubplanStep)currStep;
            // Inline subplans are skipped, so the subplan path resolves against the innermost
            // executed plan.
            ExecutionPlan callingPlan = getNonInlineCallingPlan(ioCallingChain);
            ExecutionPlan subplan = lookupSubplan(callingPlan, theExecSubplanStep);
            // Checked before recursing. Example: A executes B and B executes A; the chain holds A
            // then B, the lookup of A matches the first entry, and pe.RECURSIVE_PLAN is thrown.
            verifyPlanNotRecursive(subplan, ioCallingChain);
            caller = new SubplanInvoker(subplan, subplan.getID(), theExecSubplanStep);
            processPlan(caller, ioCompiledPlan, ioCallingChain);
            break;
          }
          case ExecStep.INLINE_SUBPLAN_STEP: // inline subplan step
          {
            InlineSubplanStep theInlineStep = (InlineSubplanStep)currStep;
            // An inline subplan keeps the enclosing plan's ID, so recursion is detected by
            // executed-plan IDs only.
            caller = new SubplanInvoker(theInlineStep, inCaller.getSubplanPlanID(), null);
            processPlan(caller, ioCompiledPlan, ioCallingChain);
            break;
          }
          default:
          {
            break;
          }
        }
      }
      ioCallingChain.pop();
    }
  }

  private void verifyPlanNotRecursive(ExecutionPlan inPlan, Stack inCallingChain)
    throws PlanExecutionException
  {
    SubplanInvoker[] allInvokers = (SubplanInvoker[])inCallingChain.toArray(new SubplanInvoker[inCallingChain.size()]);
    for (int i = 0; i < allInvokers.length; i++)
    {
      if (inPlan.getID().equals(allInvokers[i].getSubplanPlanID()))
      {
        throw new PlanExecutionException(new ROXMessage("pe.RECURSIVE_PLAN", inPlan.getFullName()));
      }
    }
  }

  /**
   * Returns the innermost ExecutionPlan (not an inline subplan) on inCallingChain,
   * or null if there is none.
   */
  static ExecutionPlan getNonInlineCallingPlan(Stack inCallingChain)
  {
    // Walks from the top of the stack, so the most recently entered executed plan is returned.
    for (int i = inCallingChain.size() - 1; i >= 0; i--)
    {
      SubplanInvoker caller = (SubplanInvoker)inCallingChain.get(i);
      ExecutionPlanData planData = caller.getPlanData();
      if (planData instanceof ExecutionPlan)
      {
        return (ExecutionPlan)planData;
      }
    }

    return null;
  }

  /**
   * Returns the subplan called for an ExecSubPlanStep.
   *
   * @exception PlanExecutionException
   *  if the plan could not be found
   */
  private ExecutionPlan lookupSubplan(ExecutionPlan callingPlan, ExecSubplanStep inStep)
    throws PlanExecutionException
  {
    String planPath = inStep.getPlanPath();
    String planName = inStep.getPlanName();
    String planVersion = inStep.getPlanVersion();

    ExecutionPlan thePlan = null;

    // First, lookup the plan path to see if it exists (and is wellformed)
    FolderID path;
    try
    {
      path = callingPlan.getPath().getByResolvedPathQuery(planPath).selectSummaryView().getID();
    }
    catch (PersistenceManagerException e)
    {
      // A path that does not resolve fails the compile with the unresolved path in the message.
      throw new PlanExecutionException("pe.ERR_INVALID_EXEC_SUBPLAN_PATH", e, planPath);
    }
    catch (RPCException e)
    {
      throw new PlanExecutionException("pe.ERR_INVALID_EXEC_SUBPLAN_PATH", e, planPath);
    }

    // Now try to lookup subplan in the database
    try
    {
      thePlan = SingleExecutionPlanQuery.byName(path, planName, planVersion).select();
    }
    catch (Exception e)
    {
      // Any lookup failure is reported as plan-not-found. The name is the folder path string
      // followed directly by the plan name.
      String fullName = path.getFullPathString() + planName;
      if (planVersion == null)
      {
        // A null version is shown as 1.0 in the message only; the lookup above used the null
        // value.
        planVersion = "1.0";
      }
      throw new PlanExecutionException("pe.ERR_PLAN_NOT_FOUND_DB", new Object[] { fullName, planVersion });
    }

    return thePlan;
  }
}
