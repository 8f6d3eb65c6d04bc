package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.util.logger.Logger;

/**
 * Validates the execution steps of a plan. Rejects steps that follow a
 * return step, warns about steps that follow a raise step, and checks that
 * return steps carry a value exactly when a return value is expected.
 */
public class StepValidator extends PlanDBVisitor {
  public StepValidator(ObjectVisitorImpl ovi) { super(ovi); }

  public void visit(ExecStep[] s) throws Exception {
    // Marks a new step series in the current state before any of its steps are visited.
    rt.getCurrenState().startStepSeries();

    for (int i = 0; i < s.length; i++) visit(s[i]);
  }

  public void visit(ExecStep s) throws Exception {
    // Any step after a return is an error. A step after a raise only logs a warning.
    if (rt.getCurrenState().isFoundReturnStep())
      throw PlanDBException.unreachableStepAfterReturn();

    if (rt.getCurrenState().isFoundRaiseStep()) {
      if (Logger.isWarnEnabled(this))
        Logger.warn((new ROXMessage("pdb.UNREACHABLE_STEP_AFTER_RAISE")).toString(), this);
    }

    if (s instanceof ReturnStep) {
      // A return value must be present exactly when mIsReturnValue is set.
      if (mIsReturnValue && ((ReturnStep) s).getValue() == null)
          throw PlanDBException.stepShouldReturnValue();
      else if (!mIsReturnValue && ((ReturnStep) s).getValue() != null)
          throw PlanDBException.stepShouldNotReturnValue();
    }

    // Each step gets its own state while its children are visited. The finally block pops it and
    // merges it into the parent even when validation throws.
    rt.pushCallStack(s);

    try {
      super.visit(s);
    }
    finally {
      ValidationState.StepValidationState state = rt.popCallStack();
      state.mergeIntoParent(rt.getCurrenState());
    }

    // Set only after the step itself is visited, so the return or raise step and its children are
    // not reported as unreachable.
    if (s instanceof ReturnStep)
      rt.getCurrenState().setFoundReturnStep();

    if (s instanceof RaiseStep) {
      rt.getCurrenState().setFoundRaiseStep();
    }
  }

  /**
   * Defaults to false, so a return step with a value is rejected until setIsReturnValue(true) is
   * called.
   */
  private boolean mIsReturnValue = false;
  public void setIsReturnValue(boolean inFlag) { mIsReturnValue = inFlag; }

  private ValidationState rt = new ValidationState();
  public ValidationState getValidationState() { return rt; }
}
