package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.impl.Transformation;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.HostData;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.ExecNativeStepDescriptor;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.RsrcPush;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.util.logger.Logger;

/**
 * Preflight agent that never changes the host. Most operations are no-ops, and the rest only
 * validate their inputs, so preflight can report errors without deploying anything.
 */
public class FastPreflightAgent extends PreflightAgentBase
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
  public FastPreflightAgent(Application inApp,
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
   * Not needed.
   */
  public void cleanup()
  { }

  /**
   * Not needed.
   *
   * @param inRsrcPush
   */
  public void pushFilesToAgent(RsrcPush inRsrcPush)
  { }

  /**
   * Not needed.
   *
   * @param inRsrcData
   * @throws PlanExecutionException
   */
  public void installDeployedResources(ResourceEventData inRsrcData, ResourceDefinition[] inAllRsrc, InstalledResource[] inInstalledResources, PushID inPushid)
    throws PlanExecutionException
  { }

  /**
   * Only checks that background execution is not requested on a
   * Windows host.
   *
   * @param inNativeStepDescriptor
   * @return null.
   * @throws PlanExecutionException
   */
  public ExecNativeOutput execNative(ExecNativeStepDescriptor inNativeStepDescriptor)
    throws PlanExecutionException
  {
    try
    {
      // Background execution is rejected only on Win32 hosts. The command itself is never run, so
      // a passing check always returns null output.
      if (inNativeStepDescriptor.getBackground() &&
          getHostData().getHostID().getPhysicalHost().getMachineInfo().getRAPlatform().isWin32())
      {
        throw new PlanExecutionException(new ROXMessage("pe.ENATIVE_BKG_WIN_UNSUPPORTED",
                  inNativeStepDescriptor.getCommandStringForErrMsg()));
      }
      return null;
    }
    catch (PersistenceManagerException e)
    {
      // Failures while looking up the host platform are logged and then rethrown wrapped, so the
      // step fails rather than passing silently.
      if (Logger.isErrorEnabled(this))
        Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"), e, this);
      throw new PlanExecutionException(e);
    }
    catch (RPCException e)
    {
      if (Logger.isErrorEnabled(this))
        Logger.error(ROXMessageManager.messageAsString("pe.ERR_MISC"), e, this);
      throw new PlanExecutionException(e);
    }
  }

  /**
   * Not needed.
   *
   * @param inFilesToDelete
   * @throws PlanExecutionException
   */
  public void deleteFiles(String[] inFilesToDelete)
    throws PlanExecutionException
  { }

  /**
   * Not needed.
   *
   * @param inFilesToDelete
   * @throws PlanExecutionException
   */
  public void uninstallDeployedFiles(String[][] inFilesToDelete)
    throws PlanExecutionException
  { }

  /**
   *
   * @param inCurrentFile the current file as deployed on the system.
   * @param inConfigGenerator the ConfigGenerator that performs the actual replacements.
   * @param inComponentID the ID of the component that the current resource belongs to.
   * @return null.
   * @throws PlanExecutionException
   */
  public byte[] generateCustomizedFile(RsrcInfo inCurrentFile, ConfigGenerator inConfigGenerator, ComponentID inComponentID)
    throws PlanExecutionException
  {
    // for now, just put in a dummy call to get the config template microslot.
    // this will at least verify the correctness of the components.
    try
    {
      // Only the config template microslot is validated. No file is generated, so callers must
      // accept null contents.
      inComponentID.validateConfigTemplateMS();
    }
    catch (RPCException e)
    {
      throw new PlanExecutionException(e);
    }
    catch (PersistenceManagerException e)
    {
      throw new PlanExecutionException(e);
    }
    return null;
  }

  /**
   * Nothing is checked in: the input's resource ID is returned unchanged and inFileContents is
   * ignored, so it may be the null from generateCustomizedFile.
   */
  public ResourceID checkCustomFileIntoRepo(RsrcInfo firstRsrcInfo, byte[] inFileContents)
    throws Exception
  {
    // We're not really creating shared files
    return firstRsrcInfo.getResourceID();
  }

  /**
   *
   * @param inTransformation
   * @throws PlanExecutionException
   */
  public void transformFile(Transformation inTransformation)
    throws PlanExecutionException
  { }

  /**
   * Returns an indication of whether or not a username needs to be
   * dispatched to the command server.
   *
   * @param inDefaultUserToRunAs
   * @return false.
   *
   */
  public boolean shouldSpecifyUserToRunAs(String inDefaultUserToRunAs)
    throws PlanExecutionException
  {
    // Preflight never dispatches a user to run as, whatever default is given.
    return false;
  }

}
