/*
 * Serves a component SDK's calls during a component check-in: it creates a temp file on the
 * check-in host, runs an export control step on that host, and checks in a file or directory
 * resource for the component. Each public SDK method calls externalTestFlow before and after its
 * work. The work itself runs through doPrivileged under the monitor's access control context, and
 * any failure reaches the caller as a ComponentExportException. setResource stores the check-in
 * job in mResourceMon and polls it until it ends. getJobStatus, saveJob and cancelJob read that
 * shared field later, so saveJob throws unless a setResource call has already started a check-in.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.command.rpcinterfaces.FileOperationsInterface;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigParser;
import com.ellebex.rolloutexpress.config.ConfigTemplate;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotDeletedQueryException;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.checkInJob.RedundancyCheckMode;
import com.ellebex.rolloutexpress.resource.checkInJob.ResourceTypeAndOptions;
import com.ellebex.rolloutexpress.resource.checkInJob.StatusMonitor;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Cancelled;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Failed;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.InProgress;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Succeeded;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.WasRedundant;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.PermOptions;
import com.ellebex.rolloutexpress.resource.packageformat.PosixPermOptions;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemService;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ArgList;
import com.ellebex.rolloutexpress.systemmodel.plandb.CallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.SystemServiceTargeter;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.util.threads.Context;
import com.ellebex.util.unicode.UnicodeInputStreamReader;
import com.sun.n1.sps.componentdb.InstallMode;
import com.sun.n1.sps.plugin.export.ComponentExportException;
import com.sun.n1.sps.plugin.export.ComponentExporter;
import com.sun.n1.sps.plugin.export.ResourceProcessor;
import com.sun.n1.sps.plugin.export.SimpleComponentMonitor;
import com.sun.n1.sps.resource.CheckInMode;
import com.sun.n1.sps.resource.ResourceType;
import com.sun.n1.util.vars.VariableSettingsSource;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permissions;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Component, host, platform, save context, access control context and the built flag all come from
 * CompCheckInMonitor; this subclass adds only the tracking of the resource check-in.
 */
class SimpleMonitor extends CompCheckInMonitor
  implements SimpleComponentMonitor
{
  /**
   * Stays null until wrappedSetResource starts a check-in. Each later setResource call replaces
   * it, so only the most recent check-in is seen by status, save and cancel.
   */
  private StatusMonitor mResourceMon;

  /**
   * Constructor for this class.
   *
   * @param comp
   * @param managedByComp
   * @param exportContext
   * @param parentContext
   * @param compName
   * @param installMode
   * @param exporter
   * @param sysData
   * @throws PersistenceManagerException
   */
  public SimpleMonitor(Component comp,
                       boolean managedByComp,
                       ExportContext exportContext,
                       Context parentContext,
                       String compName,
                       InstallMode installMode,
                       ComponentExporter exporter,
                       SystemDataImpl sysData,
                       AccessControlContext acCtx,
                       boolean checkinCurrent)
    throws PersistenceManagerException,
           RPCException
  {
    // All arguments go to the base class unchanged; this class keeps no state of its own beyond
    // mResourceMon.
    super(comp, managedByComp, exportContext, parentContext,
          compName, installMode, exporter, sysData, acCtx, checkinCurrent);
  }

  /**
   * Starts from CompComplete and only consults the resource job when one exists. A complete result
   * is reported as pending until the component is built. For example, with no check-in started and
   * getCompBuilt() false, the result is CompPending.
   */
  protected CompStatus getJobStatus()
  {
    CompStatus cs = new CompComplete(System.currentTimeMillis(), getComponent());

    if ( mResourceMon != null )
    {
      cs = CompStatus.mapResourceStatus(mResourceMon.getStatus(),
                                        System.currentTimeMillis(),
                                        getComponent());

      // A check-in status that mapResourceStatus returns null for is reported as an error instead
      // of passing null to callers.
      if ( cs == null )
      {
        return new CompError(System.currentTimeMillis(),
                             CompExportException.invalidResourceStatus());
      }
    }

    // Only a complete status is downgraded; pending and error statuses from the resource job pass
    // through as they are.
    if ( cs instanceof CompComplete &&
         ! getCompBuilt() )
    {
      cs = new CompPending();
    }

    return cs;
  }

  protected void saveJob()
    throws PersistenceManagerException,
           RPCException, CompExportException
  {
    Component comp = getComponent();
    CompStatus cs = getJobStatus();

    // Both conditions matter: a null monitor can still yield CompComplete from getJobStatus, and
    // there would be no RsrcInfo to attach.
    if ( ! (cs instanceof CompComplete) ||
         mResourceMon == null )
    {
      throw CompExportException.resourceNotSaved(getComponent());
    }

    // The cast relies on the monitor's status being Succeeded whenever the mapped status is
    // CompComplete; the resource info it holds becomes the component's local resource.
    RsrcInfo rsrcInfo = ((Succeeded)mResourceMon.getStatus()).getRsrcInfo();

    comp.setLocalResource(rsrcInfo);
    // The component is saved only after the resource is attached, so the saved record refers to
    // the checked-in content.
    comp.save(getCompSaveContext());
  }

  protected void cancelJob()
    throws PersistenceManagerException, RPCException
  {
    // With no check-in started there is nothing to cancel or delete, so the method does nothing.
    if ( mResourceMon != null )
    {
      //cancel the check-in operation.
      mResourceMon.cancel();

      //next, delete the RsrcInfo, if any.
      try
      {
        // The resource info is deleted only when the job counts as complete. Because getJobStatus
        // also checks getCompBuilt, a finished check-in on an unbuilt component reads as
        // CompPending, and its RsrcInfo is left in place.
        if ( getJobStatus() instanceof CompComplete )
        {
          Succeeded success = (Succeeded)mResourceMon.getStatus();
          success.getRsrcInfo().getObjectID().delete();
        }
      }
      catch ( ObjectNotDeletedQueryException e )
      {
        //ignored: nothing was deleted
      }
    }
  }

  /**
   * Runs the work under the monitor's access control context; a PrivilegedActionException is
   * unwrapped and its cause is rethrown wrapped with SDK_MSG.
   */
  public String createRemoteTempFile()
    throws ComponentExportException
  {
    String tempFileName;

    try
    {
      externalTestFlow();

      tempFileName =
        (String) AccessController.doPrivileged(new PrivilegedExceptionAction()
        {
          public Object run()
            throws EllebexException
          {
            return wrappedCreateRemoteTempFile();
          }
        }, getAccessControlContext());

      externalTestFlow();
    }
    catch ( PrivilegedActionException e )
    {
      throw new ComponentExportException(SDK_MSG, e.getException());
    }

    return tempFileName;
  }

  /**
   * Needs a host. The logical host is resolved to its physical host, that Host is loaded, and a
   * file operations RPC proxy aimed at its remote agent address creates the file. The returned
   * name comes from the remote side.
   */
  private String wrappedCreateRemoteTempFile()
    throws EllebexException
  {
    Host checkinHost;
    RoxAddress raAddr;
    FileOperationsInterface fileOps;

    if ( getHostID() == null )
    {
      throw CompExportException.cannotCreateRemoteFileWithoutHost();
    }

    // select() loads the Host record for the physical host ID; the check-in host object is not
    // used otherwise.
    checkinHost = getHostID().getPhysicalHost().getID().getByIDQuery().select();

    raAddr = checkinHost.getRARoxAddress();

    fileOps = (FileOperationsInterface)
      Server.getApp().getRPCInterface(
        raAddr, FileOperationsInterface.class);

    return fileOps.createTempFile("cem", null);
  }

  /**
   * Same privileged wrapper as createRemoteTempFile; exportControlName, exportServiceName and args
   * are used directly by the inner class.
   */
  public void exportResource(String exportControlName,
                             String exportServiceName,
                             VariableSettingsSource args)
    throws ComponentExportException
  {
    try
    {
      externalTestFlow();

      AccessController.doPrivileged(new PrivilegedExceptionAction()
      {
        public Object run()
          throws EllebexException, InterruptedException
        {
          wrappedExportResource(exportControlName, exportServiceName, args);
          return null;
        }
      }, getAccessControlContext());

      externalTestFlow();
    }
    catch ( PrivilegedActionException e )
    {
      throw new ComponentExportException(SDK_MSG, e.getException());
    }
  }

  private void wrappedExportResource(final String exportControlName,
                                     String exportServiceName,
                                     VariableSettingsSource args)
    throws EllebexException, InterruptedException
  {
    // Unlike wrappedSetResource, export cannot run without a host, because the step must target a
    // physical host.
    if ( getHostID() == null )
    {
      throw CompExportException.cannotExportResourceWithoutHost();
    }

    ArgList argList = new ArgList(args);
    // Variable values are escaped before the argument list goes into the call step.
    argList.escapeVarValues();

    final HostID physicalHostID = getHostID().getPhysicalHost().getID();

    // One CallStep runs the named control on the named system service. It is the only step passed
    // to execNonPlanSteps.
    final ExecStep[] steps =
    { new CallStep(exportControlName,
                   new SystemServiceTargeter(exportServiceName),
                   argList) };

    final SystemService service =
      new SystemService(exportServiceName);

    // The granted permission covers only the service component's path on the physical host, so the
    // step gets execute rights for that service alone.
    FolderPermission execPerm =
      FolderPermission.createExecutePermission(
        service.getComponent().getPath(), physicalHostID);
    Permissions execPerms = new Permissions();
    execPerms.add( execPerm );

    final Application app = Server.getApp();

    // The new context adds execPerms to the current permissions. The step runs under this context,
    // not under getAccessControlContext().
    AccessControlContext privExecCtx =
      app.getUserDBSubsystem().getAccessControlManager().addToCurrent(execPerms);

    try
    {
      AccessController.doPrivileged(new PrivilegedExceptionAction()
      {
        public Object run()
          throws EllebexException, InterruptedException
        {
          // This monitor is passed to the step execution along with the steps and physical host;
          // the remaining two arguments are null.
          app.getPlanSubsystem().execNonPlanSteps(steps, physicalHostID,
                                                  SimpleMonitor.this, null, null);
          return null;
        }
      }, privExecCtx);
    }
    catch ( PrivilegedActionException e )
    {
      // Rethrows the original InterruptedException or EllebexException so callers see the real
      // type. Any other checked exception is wrapped in a EllebexException.
      Exception nested = e.getException();

      if ( nested instanceof InterruptedException )
      {
        throw (InterruptedException)nested;
      }
      else if ( nested instanceof EllebexException )
      {
        throw (EllebexException)nested;
      }
      else
      {
        throw new EllebexException(nested);
      }
    }
  }

  public void setResource(final ResourceType type,
                          final String location,
                          final boolean diff,
                          final boolean config,
                          final boolean haveExcludes,
                          final boolean hasUserAndPerms,
                          final boolean hasGroupAndPerms,
                          final CheckInMode ciMode,
                          final ResourceProcessor rsrcProc)
    throws ComponentExportException
  {
    // Delegates with a null descriptor path, so no resource descriptor path is set on the
    // permission options.
    setResource(type, location, diff, config, haveExcludes,
                hasUserAndPerms, hasGroupAndPerms, ciMode, rsrcProc,
                null);
  }

  public void setResource(final ResourceType type,
                          final String location,
                          final boolean diff,
                          final boolean config,
                          final boolean haveExcludes,
                          final boolean hasUserAndPerms,
                          final boolean hasGroupAndPerms,
                          final CheckInMode ciMode,
                          final ResourceProcessor rsrcProc,
                          final String descriptorPath)
    throws ComponentExportException
  {
    try
    {
      externalTestFlow();

      // Every argument is final so the anonymous action can pass it on to wrappedSetResource.
      AccessController.doPrivileged(new PrivilegedExceptionAction()
      {
        public Object run()
          throws EllebexException, InterruptedException
        {
          wrappedSetResource(type, location, diff, config,
                             haveExcludes, hasUserAndPerms,
                             hasGroupAndPerms, ciMode, rsrcProc,
                             descriptorPath);
          return null;
        }
      }, getAccessControlContext());

      externalTestFlow();
    }
    catch ( PrivilegedActionException e )
    {
      throw new ComponentExportException(SDK_MSG, e.getException());
    }
  }

  /**
   * Starts a check-in of the file or directory at location, then polls until it ends. A failed
   * check-in throws its exception, and a cancelled or redundant one returns with nothing added.
   * On success it adds missing config variables and runs the processor. Only FILE and DIRECTORY
   * map to a resource type name.
   */
  private void wrappedSetResource(ResourceType rsrcType,
                                  String location,
                                  boolean diff,
                                  boolean config,
                                  boolean haveExcludes,
                                  boolean hasUserAndPerms,
                                  boolean hasGroupAndPerms,
                                  CheckInMode ciMode,
                                  final ResourceProcessor rsrcProc,
                                  String descriptorPath)
    throws EllebexException, InterruptedException
  {
    // A host is optional here; with no host, makeCheckIn receives a null physical host ID.
    HostID physicalHostID = null;
    if(getHostID() != null)
    {
      physicalHostID = getHostID().getPhysicalHost().getID();
    }

    String rsrcTypeString = null;
    // Example: ResourceType.FILE yields the file type name. A null type, or any type other than
    // FILE or DIRECTORY, leaves the string null and leads to the throw below.
    if ( rsrcType != null )
    {
      if ( ResourceType.FILE.equals(rsrcType) )
      {
        rsrcTypeString = RsrcInfo.getFileTypeName();
      }
      else if ( ResourceType.DIRECTORY.equals(rsrcType) )
      {
        rsrcTypeString = RsrcInfo.getDirTypeName();
      }
    }

    if ( rsrcTypeString == null )
    {
      //should never get here...
      throw CompExportException.resourceTypeUnspecified(getComponentName());
    }

    // The two flags choose whether owner and group permissions are recorded; the descriptor path
    // is applied only when one is given.
    PermOptions permOptions =
      new PosixPermOptions(hasUserAndPerms, hasGroupAndPerms);
    if ( descriptorPath != null )
    {
      permOptions.setResourceDescriptorPath(descriptorPath);
    }

    // The SDK check-in mode is cast to the internal check-in mode type, so the object passed in
    // must be that internal type or a ClassCastException is thrown.
    ResourceTypeAndOptions typeAndOptions =
      ResourceTypeAndOptions.makeCheckIn(rsrcTypeString, location,
                                         physicalHostID, permOptions,
                                         (com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode) ciMode);

    // The resource is named after the component's full name.
    ResourceSpec spec = new ResourceSpec(getComponent().getFullName());

    // With diff set, only the delta is checked against earlier content, and content identical to
    // it makes no new version (WasRedundant).
    RedundancyCheckMode redunCheckMode =
      diff ? RedundancyCheckMode.DELTA_ONLY_NO_OP_IF_IDENTICAL :
        RedundancyCheckMode.NO_REDUNDANCY_CHECK;

    internalTestFlow();

    // Replacing the field here makes getJobStatus, saveJob and cancelJob follow this new job from
    // now on.
    mResourceMon =
      Server.getApp().getResourceSubsystem().beginCheckIn(typeAndOptions, null,
                                                          config, spec,
                                                          redunCheckMode,
                                                          new VersionedSaveContext(),
                                                          getPlatform(),
                                                          haveExcludes);

    //now, watch for the job to complete...
    while ( mResourceMon.getStatus() instanceof InProgress )
    {
      // Polls every 3 seconds (3 * 1000 ms). An interrupt during the sleep propagates as
      // InterruptedException without cancelling the job here.
      Thread.sleep(3 * 1000);

      internalTestFlow();
    }

    // The final status is read once, so every branch below tests the same value.
    CheckInStatus status = mResourceMon.getStatus();

    if ( status instanceof Failed )
    {
      // The check-in's own exception is thrown as is, not wrapped.
      throw ( (Failed)status ).getException();
    }
    else if ( status instanceof Cancelled || status instanceof WasRedundant )
    {
      return;
    }

    // Any status other than Failed, Cancelled or WasRedundant is taken to be Succeeded; another
    // type would fail this cast.
    final RsrcInfo rsrc = ( (Succeeded)status ).getRsrcInfo();

    //if the resource is a config template then try to add any
    //missing variables to the component
    if ( config )
    {
      // A null result means the checked-in content did not parse as a config template, so no
      // variables are added.
      ConfigTemplate rsrcContent = getConfigTemplate(rsrc);

      if ( rsrcContent != null )
      {
        Component comp = getComponent();
        HashSet vars = rsrcContent.getSimpleVarNames();
        // Example: if the template uses port, the component cannot resolve port, and port is not a
        // predefined name, then a local variable port is added with default ":[container:port]".
        // Names already resolvable or predefined are skipped.
        for ( Iterator iter = vars.iterator(); iter.hasNext(); )
        {
          String varName = (String) iter.next();

          //add each var that is neither defined nor predefined to the component...
          if ( comp.resolveVar(varName, null) == null &&
               ! ComponentConfigManager.isPredefName(varName) )
          {
            comp.addLocalVar(new VarDecl(varName, ":[container:"+varName+"]"));
          }
        }
      }
    }

    // Called again after variables are added and before the processor runs.
    internalTestFlow();

    //only if there's stuff to do do we do an additional resource access
    if ( rsrcProc != null )
    {
      // The manifest is fetched inside innerAccess, which access() runs. innerAccess can throw
      // only ResourceException, so the processor's ComponentExportException is wrapped in one.
      new ResourceAccessor(Server.getApp().getResourceSubsystem())
      {
        @Override
        public Object innerAccess()
          throws ResourceException
        {
          RsrcManifest manifest = getManifest(rsrc.getResourceID(), null);

          SDKResourceManifest sdkMan = new SDKResourceManifest(manifest);

          try
          {
            rsrcProc.processResource(sdkMan);
          }
          catch( ComponentExportException e )
          {
            throw new ResourceException(e);
          }

          return null;
        }
      }.access();
    }
  }

  /**
   * Reads only the manifest's first entry and parses it as a config template through a
   * Unicode-aware reader. A ConfigGenException yields null, so non-template content is not an
   * error.
   */
  private static ConfigTemplate getConfigTemplate(final RsrcInfo rsrcInfo)
    throws ResourceException
  {
    return (ConfigTemplate)
      new ResourceAccessor(((Server) Server.getApp()).getResourceSubsystem())
    {
      @Override
      public Object innerAccess()
        throws ResourceException
      {
        RsrcManifest manifest = getManifest(rsrcInfo.getResourceID(), null);
        InputStream istream = manifest.getInputStream(
          manifest.getEntryIterator().next());

        try
        {
          UnicodeInputStreamReader reader = new UnicodeInputStreamReader(istream);

          return new ConfigParser().createTemplate(reader);
        }
        catch ( ConfigGenException e )
        {
          //the file is not a config template...
          return null;
        }
        finally
        {
          try
          {
            // Closing in finally releases the stream whether parsing succeeds or returns null. If
            // close fails, the ResourceException thrown here replaces the method's result.
            istream.close();
          }
          catch ( IOException e )
          {
            throw new ResourceException(e);
          }
        }
      }
    }.access();
  }
}
