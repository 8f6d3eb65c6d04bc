/*
 * Fetches captured native-execution output for one or more steps through the plan interface and
 * keeps it as the command's result. Callers set either a single step container or an array of them
 * before execute. Once the single container has been set, it takes precedence over the array.
 * execute builds the container array, asks the plan interface from Context for the matching
 * outputs, and stores them so getResults can return them. The nested help class describes the
 * accepted arguments and the result to the command-help system.
 */
package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.StepDescriptionContainer;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.executor.converters.OutputType;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

public class ExecNativeView extends SessionBase {

  static private CommandHelp sHelp = new ExecNativeViewHelp();

  private StepDescriptionContainer[] mStepDescriptionContainers;
  private StepDescriptionContainer mStepDescriptionContainer;
  private OutputType mOutputType = OutputType.STDOUT;
  private ExecNativeOutput[] mResults;
  /**
   * Records whether the single-container setter was called; execute checks this flag, not the
   * single container's value, to choose between the single container and the array.
   */
  private boolean hasIdSet = false;

  public StepDescriptionContainer getStepDescriptionContainer() {
    return mStepDescriptionContainer;
  }

  public void setStepDescriptionContainer(StepDescriptionContainer _stepDescriptionContainer) {
    this.mStepDescriptionContainer = _stepDescriptionContainer;
    hasIdSet = true;
  }

  public StepDescriptionContainer[] getStepDescriptionContainers() {
    return mStepDescriptionContainers;
  }

  public void setStepDescriptionContainers(StepDescriptionContainer[] _mStepDescriptionContainers) {
    mStepDescriptionContainers = _mStepDescriptionContainers;
  }

  public OutputType getOutputType() {
    return mOutputType;
  }

  public void setOutputType(OutputType outputType) {
    mOutputType = outputType;
  }

  protected void setResult(ExecNativeOutput[] res) {
    mResults = res;
  }

  public ExecNativeOutput[] getResults() {
    return mResults;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    if (Logger.isDebugEnabled(getClass().getName())) {
      Logger.debug("In execute", getClass().getName());
    }

    // At least one input form must be supplied; with neither set, the helper throws
    // IllegalArgumentException before any query is made.
    if ((getStepDescriptionContainer() == null) &&
        (getStepDescriptionContainers() == null)) {
      PackageInfo.throwMissingInputParameters();
    }

    StepDescriptionContainer[] stepDescriptionContainers = null;
    // The single container is wrapped in a one-element array so the plan interface always receives
    // an array, and it wins even when an array was also set.
    if (hasIdSet) {
        stepDescriptionContainers = new StepDescriptionContainer[] {
        getStepDescriptionContainer()};
    } else {
      stepDescriptionContainers = getStepDescriptionContainers();
    }

    PlanInterface pe = Context.getPlanInterface();
    ExecNativeOutput[] enoArray = pe.getExecOutput(stepDescriptionContainers);

    if (Logger.isDebugEnabled(getClass().getName())) {
      Logger.debug("setting results.  Got outputCount:" + enoArray.length, getClass().getName());
    }
    // The stored array is what getResults returns afterward; each execute replaces it.
    setResult(enoArray);
  }

  protected static class ExecNativeViewHelp
      extends SessionBaseHelp {

    /**
     * Help keys are this prefix plus a suffix, e.g. KEY:ui.pe.p.en.STEP_ID_DESC.
     */
    private static final String COMMAND_PREFIX =
      "KEY:" + PackageInfo.MSG_PREFIX + ".p.en";

    private static final String MSG_STEP_ID_DESC =
      COMMAND_PREFIX + ".STEP_ID_DESC";

    private static final String MSG_STEP_IDS_DESC =
      COMMAND_PREFIX + ".STEP_IDS_DESC";

    private static final String MSG_OUTPUT_DESC =
      COMMAND_PREFIX + ".OUTPUT_DESC";

    private static final String MSG_RESULT_DESC =
      COMMAND_PREFIX + ".RESULT_DESC";

    private static final String MSG_COMMAND_DESC =
      COMMAND_PREFIX + ".COMMAND_DESC";

    ExecNativeViewHelp() {
      super(ExecNativeView.class, MSG_COMMAND_DESC);
    }

    protected Vector getArgumentMap() {
      Vector map = super.getArgumentMap();

      // Both the single and the array step arguments are listed, because execute accepts whichever
      // one is given.
      map.addElement(new CommandHelpBase.RequiredPossiblyArgInfo(
          "stepDescriptionContainer", MSG_STEP_ID_DESC, "ID"));

      map.addElement(new CommandHelpBase.RequiredPossiblyArgInfo(
          "stepDescriptionContainers", MSG_STEP_IDS_DESC, "IDs"));

      // output type is optional, defaults to stdout.
      map.addElement(new CommandHelpBase.OptionalArgInfo(
          "outputType", MSG_OUTPUT_DESC, "output"));

      return map;
    }

    /**
     * The command's output is exposed under the name results, which getResults supplies.
     */
    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo(
          "results", MSG_RESULT_DESC);
    }
  }
}
