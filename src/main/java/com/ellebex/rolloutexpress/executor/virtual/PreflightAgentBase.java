package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.command.CommandUtil;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.PatternMismatchException;
import com.ellebex.rolloutexpress.command.exceptions.URLAccessException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ExecJavaStepDescriptor;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.StickyInterface;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.HostData;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutionPreflightWarning;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotSet;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.plugin.ClassLoadingException;
import com.ellebex.rolloutexpress.plugin.ExecutionException;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.util.logger.Logger;

import java.net.URL;

/**
 * Base for preflight agents. The run level is fixed to PREFLIGHT, reboots and snapshots are
 * no-ops, and process and URL checks validate syntax only.
 */
public abstract class PreflightAgentBase extends VirtualAgentBase
{
  ////////////////////////////////////////////////////////////////////
  //                        Constructor                             //
  ////////////////////////////////////////////////////////////////////

  /**
   * Standard Constructor.
   *
   * @param inApp             a fully initialized app instance
   * @param inHostData        the most up-to-date physched HostData
   * @param inCurrentBagID    the BagID for the current repository to use
   *
   * @throws VirtualAgentCreationException if an error occurred while creating the VirtualAgent
   */
  public PreflightAgentBase(Application inApp,
                            HostData inHostData,
                            Target inTarget,
                            BagID inCurrentBagID)
    throws VirtualAgentCreationException
  {
    super(inApp, inHostData, inTarget, inCurrentBagID);
  }


  ////////////////////////////////////////////////////////////////////
  //                       Public Methods                           //
  ////////////////////////////////////////////////////////////////////

  /**
   *
   * @return RunLevel.PREFLIGHT
   */
  public final RunLevel getRunLevel()
  {
    return RunLevel.PREFLIGHT;
  }

  /**
   * Sleep if a pause has been requested
   *
   * @param inMillisToSleep If a pause has been requested, the number
   * of milliseconds to pause
   *
   * @throws java.lang.InterruptedException If the thread is
   * interrupted while waiting
   */
  public final void handlePause(long inMillisToSleep)
    throws InterruptedException
  {
    // The pause happens only when the plan subsystem requests pausing during preflight; otherwise
    // this returns at once. Thread.sleep is static, so it always sleeps the calling thread.
    if (mPlanSubsystem.getPauseDuringPreflight())
    {
      Thread.currentThread().sleep(inMillisToSleep);
    }
  }

  /**
   * Validates the process and user patterns; the process itself is
   * not checked.
   *
   * @param inRegEx           a UNIX-style regex
   * @param inUserPattern     a regex that matches a user name or null
   * @param inSubseqDelay     the time between retries (in seconds)
   * @param inTimeout         the timeout
   *
   * @throws PlanExecutionException if the process pattern is empty or
   * a pattern is invalid
   */
  public final void checkProcess(String inRegEx,
                                 String inUserPattern,
                                 int inSubseqDelay,
                                 int inTimeout)
    throws PlanExecutionException
  {
    // A null or empty process pattern is rejected before any compilation. Delay and timeout are
    // not used in preflight.
    if (inRegEx == null || inRegEx.length() == 0)
    {
      throw new PlanExecutionException("pe.ERR_CHK_EMPTY_PROC");
    }
    else
    {
      try
      {
        // Both patterns are compiled only to validate them, and the results are discarded.
        CommandUtil.createRegEx(inRegEx);
        CommandUtil.createRegEx(inUserPattern);
      }
      catch (PatternMismatchException ex)
      {
        throw new PlanExecutionException(ex);
      }
    }
  }

  /**
   * Validates the URL syntax and the pattern; the URL is not accessed.
   *
   * @param inURL             the URL to check
   * @param inSafeURL
   * @param inPattern         the pattern to check
   * @param inSubseqDelay     the duration between failed retries (in seconds)
   * @param inTimeout         the timeout
   *
   * @throws PatternMismatchException if the parameters are missing or
   * the pattern is invalid
   * @throws URLAccessException if the URL is malformed
   */
  public final void checkURL(String inURL,
                             String inSafeURL,
                             String inPattern,
                             int inSubseqDelay,
                             int inTimeout)
    throws PatternMismatchException, URLAccessException
  {
    // A missing URL or pattern is reported as a PatternMismatchException, not a URL error.
    if (inURL == null || inPattern == null)
    {
      throw new PatternMismatchException("pe.ERR_INVALID_URL_STEP_PARAMS");
    }
    else
    {
      try
      {
        // The java.net.URL constructor only parses the string and opens no connection. Any failure
        // is reported with inSafeURL rather than inURL.
        new URL(inURL);
      }
      catch (Exception ex)
      {
        throw new URLAccessException(inSafeURL);
      }

      // The pattern is compiled only after the URL parses, so a malformed URL is reported first.
      CommandUtil.createRegEx(inPattern);
    }
  }

  /**
   * Initializes the remote interfaces and removes stale resources.
   *
   * @param inTarget
   * @param inCurrentBagID
   * @throws EllebexException
   */
  protected void initRemoteInterfaces(Target inTarget, BagID inCurrentBagID)
    throws EllebexException
  {
    // Base initialisation runs first. The sticky interface is then fetched for the host's address
    // and used to remove stale plugin cache entries.
    super.initRemoteInterfaces(inTarget, inCurrentBagID);

    StickyInterface stickyInterface = (StickyInterface)
      mApp.getRPCInterface(mHostRAAddress, StickyInterface.class);

    // remove stale items from the plugin cache
    mPlanSubsystem.removeStaleResources(stickyInterface);

  }

  /**
   * Not needed.
   *
   * @throws PlanExecutionException
   */
  protected void doReboot()
    throws PlanExecutionException
  { }

  /**
   * Not needed.
   *
   * @return false.
   * @throws PlanExecutionException
   */
  protected boolean doIsRebootPending()
    throws PlanExecutionException
  {
    return false;
  }

  /**
   * Generates a snapshot ID without creating a snapshot.
   * @param inState
   * @param inCompID
   * @param inFullBlockName
   * @return a new SnapshotID
   */
  public final SnapshotID createSnapshotObject(ExecutionState inState, InstalledComponentID inCompID, String inFullBlockName)
  {
    // A fresh ID is generated, but no snapshot is stored under it.
    return SnapshotID.generateID();
  }

  /**
   * Not needed.
   * @param inSnapshotSnapshotID
   */
  public final void setSnapshotInstalled(SnapshotID inSnapshotID)
  { }

  /**
   * Creates a temporary installed resource.
   * @param inState
   * @param inCompID
   * @param inResourceID
   * @param inPath
   * @return the temporary InstalledResource
   */
  public final InstalledResource createInstalledResource(ExecutionState inState, InstalledComponentID inCompID, ResourceID inResourceID, String inPath)
  {
    // The resource is created as temporary in the state's install DB.
    return inState.getInstallDB().createTempInstalledResource(inCompID,
                                                              inResourceID,
                                                              inPath);
  }

  /**
   * Not needed.
   */
  public final void purgeSnapshots()
  { }

  /**
   *  runLevel for the execution is set here, as per the runlevel of
   *  the VA
   *
   * @param inExecutionState
   * @param inStepDescriptor
   * @return the output of the execution, or null
   * @throws PlanExecutionException
   */
  public final ExecNativeOutput execJava(ExecutionState inExecutionState,
                                         ExecJavaStepDescriptor inStepDescriptor)
    throws PlanExecutionException
  {
    ExecNativeOutput eno = null;
    try
    {
      // The descriptor is stamped with PREFLIGHT before dispatch, so the remote execution runs at
      // the preflight level.
      inStepDescriptor.setRunLevel(getRunLevel());
      eno = mToolsInterface.execJava(inStepDescriptor);
    }
    catch (ExecutionException ee)
    {
      // ERROR fails the plan and WARN becomes a preflight warning. Any other severity is only
      // logged, and null is returned.
      if (Severity.ERROR.equals(ee.getSeverity()))
        throw new PlanExecutionException(ee);
      else if (Severity.WARN.equals(ee.getSeverity()))
        throw new PlanExecutionPreflightWarning(ee);
      else if (Logger.isWarnEnabled(this))
        Logger.warn(ROXMessageManager.messageAsString("pe.NON_ERROR_EXCEPTION"), ee, this);
    }
    catch (ClassLoadingException cle)
    {
      // A class loading failure yields a preflight warning, not a plan failure.
      throw new PlanExecutionPreflightWarning(cle);
    }
    catch (CommandExecutionErrorException ce)
    {
      throw new PlanExecutionException(ce);
    }
    catch (RPCException rpce)
    {
      // if for any reason, there's a problem going over the wire
      // we should fail the install, not produce a warning
      throw new PlanExecutionException(rpce);
    }
    // This is null when an exception of lower severity was logged instead of thrown.
    return eno;
  }

  /**
   * Not needed.
   * @param inSnapshotSet
   * @throws PlanExecutionException
   */
  public void doSnapshot(SnapshotSet inSnapshotSet)
    throws PlanExecutionException
  { }
}
