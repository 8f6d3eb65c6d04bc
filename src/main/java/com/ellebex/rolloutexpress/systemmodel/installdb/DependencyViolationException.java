/*
 * Builds the validation errors raised when a dependency between installed components cannot be
 * resolved or kept. Each static factory is fixed to one message code, turns its arguments into
 * strings and goes through newError, which wraps them in a ROXMessage marked VALIDATION_ERROR.
 * describe renders an installed component for those messages. The public constructors only wrap
 * persistence or RPC failures.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;

/**
 * Raised when a dependency between installed components cannot be resolved or would be broken.
 */
public class DependencyViolationException extends InstallDBException {

  private DependencyViolationException() {}

  private DependencyViolationException(ROXMessage inError, Throwable inCause) {
    super(inError, inCause);
  }

  public DependencyViolationException(PersistenceManagerException inCause) {
    super(inCause);
  }

  public DependencyViolationException(RPCException inCause) {
    super(inCause);
  }

  static DependencyViolationException unableToResolveDependencyTarget(
      InstalledComponentTargeter inTargeter, EllebexException inCause) {
    // The targeter's toString is the only message argument, and the resolution failure stays
    // attached as the cause.
    return newError(MSG_UNABLE_TO_RESOLVE_DEPENDENCY_TARGET,
                    new String[] { inTargeter.toString() }, inCause);
  }

  static DependencyViolationException resolvedDependencyDoesNotMatchExpectedValue(
      InstalledComponentID inExpected, InstalledComponentID inResolved) {
    // The arguments are the expected ID and then the resolved ID; both are dereferenced, so
    // neither may be null.
    return newError(MSG_RESOLVED_DEPENDENCY_DOES_NOT_MATCH_EXPECTED,
                    new String[] { inExpected.toString(), inResolved.toString() }, null);
  }

  static DependencyViolationException cannotUninstallComponentWithDependants(
      InstalledComponent inIC) {
    return newError(MSG_CANNOT_UNINSTALL_COMPONENT_WITH_DEPENDANTS,
                    new String[] { describe(inIC) }, null);
  }

  static DependencyViolationException cannotUpgradeComponentDoesNotSatisfyDependants(
      InstalledComponent inNewIC, InstalledComponent inPreviousIC) {
    // The new component is the first argument and the one it replaces is the second.
    return newError(MSG_CANNOT_UPGRADE_COMPONENT_DOES_NOT_SATISFY_DEPENDANTS,
                    new String[] { describe(inNewIC), describe(inPreviousIC) }, null);
  }

  static DependencyViolationException cannotCreateDependencyOnCompBeingUpgraded(
      String inTargeter) {
    // Takes the targeter already rendered as a string.
    return newError(MSG_CANNOT_CREATE_DEPENDENCY_ON_COMP_BEING_UPGRADED,
                    new String[] { inTargeter }, null);
  }

  private static DependencyViolationException newError(String inMsgCode, String[] inArgs,
                                                       Throwable inCause) {
    // inCause may be null, which every factory except unableToResolveDependencyTarget passes.
    return new DependencyViolationException(new ROXMessage(inMsgCode, inArgs, ROXMessage.VALIDATION_ERROR), inCause);
  }

  /**
   * The component's full name and install path, or the installed component ID if the name
   * cannot be looked up.
   */
  private static String describe(InstalledComponent inIC) {
    try {
      // Makes one summary lookup by component ID; a component named WebApp installed at /opt/web
      // gives "WebApp (/opt/web)".
      return inIC.getComponentID().getByIDQuery().selectSummaryView().getFullName()
        + " (" + inIC.getInstallPath() + ")";
    } catch (CommandException e) {
      // A failed lookup only degrades the text, so building the error does not throw here;
      // String.valueOf gives "null" for a null ID.
      return String.valueOf(inIC.getID());
    }
  }
}
