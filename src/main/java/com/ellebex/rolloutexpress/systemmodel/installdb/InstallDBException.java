/*
 * Builds the exceptions thrown by InstallDB operations, each carrying a ROXMessage code on top of
 * CommandException. Its static factories fall into two kinds: system errors, which wrap a message
 * code and usually a chained cause, and validation errors, which pass an argument array tagged as
 * a validation error. The factories only build the exception; callers such as the reinstall and
 * uninstall checks throw it.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;

/**
 * Exception raised by InstallDB operations.
 */

public class InstallDBException extends CommandException implements Messages{

  protected InstallDBException() {}

  public InstallDBException(ROXMessage inError,
                            Throwable inThrowable) {
    super(inError, inThrowable);
  }


  public InstallDBException(ROXMessage inError) {
    super(inError);
  }


  public InstallDBException(Throwable inThrowable) {
    super(inThrowable);
  }


  /**
   * The cause is chained through the two-argument constructor, so the underlying persistence or
   * RPC failure stays reachable from the thrown exception.
   */
  public static InstallDBException retrieveError(Throwable inCause) {
    return newSystemError("installdb.RETR_ERR", inCause);
  }


  public static InstallDBException saveError(Throwable inCause) {
    return newSystemError("installdb.SAVE_ERR", inCause);
  }

  static InstallDBException dependencyCannotUseBulkTargeter(InstalledComponentTargeter
        targeter)
  {
     // The targeter's toString() is the single message argument, so the targeter must be non-null
     // or this factory throws a NullPointerException instead.
     return new InstallDBException(new ROXMessage("installdb.DEPENDENCY_CANNOT_USE_BULK_TARGETER",
                                             new String[] { targeter.toString() }));
  }

  public static InstallDBException invalidInstallPath( ComponentID inCompID )
    {
        // this error is caused by the component, so include its name if possible
        String compName = "";
        // A CommandException from the name lookup is swallowed and compName keeps its initial
        // value, so reporting the bad install path cannot itself fail on the lookup.
        try {
            compName = inCompID.getByIDQuery().selectSummaryView().getFullName();
        }
        // error if we get any at this point, we will only print what we can!
        catch (CommandException ex) {}

        return newValidationError( "installdb.EMPTY_INSTALL_PATH_FOR_COMPONENT", compName);
    }

  /**
   * This and the next two factories back the reinstall checks for a targetable type, target-ref
   * kind or address changing between installs.
   */
  static InstallDBException targetableCompTypeChanged()
  {
    return newValidationError("installdb.COMP_TYPES_CHANGED");
  }

  static InstallDBException targetableTRTypeChanged()
  {
    return newValidationError("installdb.TR_COMP_TYPES_CHANGED");
  }

  static InstallDBException targetableTRAddressChanged()
  {
    return newValidationError("installdb.TR_ADDRESSES_CHANGED");
  }

  /**
   * Raised when a targetable component's host still has current installed components on it.
   */
  static InstallDBException cantUninstallTargetableHostWithInstalledComps()
  {
    return newValidationError("installdb.CANT_UNINSTALL_TR_HOST_WITH_COMPS");
  }


  private static InstallDBException newSystemError(String inMsgCode,
                                                   Throwable inCause) {
    return new InstallDBException(new ROXMessage(inMsgCode), inCause);
  }


  private static InstallDBException newSystemError(String inMsgCode,
                                                   String inArg) {
    return new InstallDBException(new ROXMessage(inMsgCode, new String[] { inArg }));
  }


  private static InstallDBException newSystemError(String inMsgCode) {
    return new InstallDBException(new ROXMessage(inMsgCode));
  }

  private static InstallDBException newValidationError(String inMsgCode,
                                                       String inArg)
  {
    return newValidationError(inMsgCode, new String[] { inArg });
  }


  private static InstallDBException newValidationError(String inMsgCode)
  {
      // An empty array rather than null keeps every validation error on the same three-argument
      // ROXMessage path.
      return newValidationError(inMsgCode, new String[]{});
  }


  private static InstallDBException newValidationError(String inMsgCode,
                                                       String[] inArgs) {
    // Validation errors pass VALIDATION_ERROR as the third ROXMessage argument; system errors
    // omit it. Keep the two kinds separate when adding codes.
    ROXMessage msg = new ROXMessage(inMsgCode, inArgs, ROXMessage.VALIDATION_ERROR);
    return new InstallDBException(msg);
  }

}
