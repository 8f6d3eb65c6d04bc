package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDBException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.util.logger.Logger;

/**
 * <code>InstallDBContextBase</code> is an abstraction of InstallDBContext
 * which allows DependencyCheckContext the flexibility it needs provide different getInstalledComponent
 * and queryDependantsOf methods.
 *
 * @see InstallDBContext
 * @see DependencyCheckInstallDBContext
 * @see Dependency
 */

public abstract class InstallDBContextBase {

  /**
   * Factory method for an InstalledComponent.  Creates a PersistentInstalledComponent
   * and wraps it in an InstalledComponent.
   */
  protected InstalledComponent newInstalledComponent(ComponentID inComponentID, String inInstallPath,
                                                     InstalledComponent inParentContainer,
                                                     String inParentContainerRefName,
                                                     TargetID inTargetID, GeneratedVariableSettingsID varSettingsID,
                                                     TaskID inTaskID, ExecutionPlanID inPlanID,
                                                     String inInstallBlockName)
      throws InstallDBException{

      //Transform the path before placing it in the PIC
      inInstallPath = InstalledComponentRef.toUniversalPath(inInstallPath);

      //create the pi and ic
      PersistentInstalledComponent pic = new PersistentInstalledComponent(inComponentID,
                                                                          inInstallPath,
                                                                          inParentContainer,
                                                                          inParentContainerRefName,
                                                                          inTargetID,
                                                                          varSettingsID,
                                                                          inTaskID,
                                                                          inPlanID,
                                                                          inInstallBlockName);
      // The path stored in the persistent object is the universal form, not the caller's original
      // string.
      return new InstalledComponent(pic);
    }

  // Detects if this new installed component is going to be overwriting a previous one;
  // returns the previous installed component, or null
  protected InstalledComponent isUpgrade(InstalledComponent newInstalledComp,
                                         TargetedConfigContext ctx,
                                         Caller caller)
      throws InstallDBException, PersistenceManagerException, RPCException{

      // only a root container (no parent) can be an upgrade
      if (newInstalledComp.getParentContainerID() != null){
          return null;
      }

      SummaryComponent theComp = newInstalledComp.getComponentID().getByIDQuery().selectSummaryView();
      InstalledComponentRef compRef = new InstalledComponentRef(theComp.getPath(),
                                                                theComp.getName(),
                                                                null,
                                                                null,
                                                                false,
                                                                // use original path here to do lookup...
                                                                newInstalledComp.getInstallPath(),
                                                                true);

      // The lookup runs on the host the target currently resolves to, not on the host recorded at
      // install time.
      HostID currentHost = newInstalledComp.getTargetID().getByIDQuery().selectSummaryView().getCurrentHostID();
      // The lookup goes through the overridable two-argument lookup, so it uses target type
      // CURRENT and any subclass's resolution rules.
      return getInstalledComponent(currentHost,
                                   compRef);
  }


  // InstallDBContext interface methods:

  /**
    * Gets the single InstalledComponent.  Resolves any multiple results according to targetType parameter.
    */
  public abstract InstalledComponent getInstalledComponent(HostID inHostID,
                                                           InstalledComponentRef inInstalledComponentRef,
                                                           TargetType targetType)
      throws PersistenceManagerException, RPCException;

   /**
    * Implementations must return an empty array, not null, when nothing depends on the component.
    * canUninstallComponent reads its length directly.
    */
   public abstract Dependency[] queryDependantsOf(InstalledComponentID inInstalledComponentID, String inName)
     throws RPCException, PersistenceManagerException;


  /**
   * Used to verify that an InstalledComponent can be uninstalled.
   */
   public synchronized void canUninstallComponent(InstalledComponent inIC,
                                                   TargetedConfigContext ctx,
                                                   Caller caller)
     throws InstallDBException, RPCException, PersistenceManagerException
   {
     // A null name means the dependants are not filtered by variable.
     Dependency[] depsArray = queryDependantsOf(inIC.getID(), null);
     if (depsArray.length > 0)
     {
       // With no caller, or a caller holding no installed component, this is null. Any dependant
       // then blocks the uninstall, since equals(null) is false.
       InstalledComponentID uninstallerID = getUninstallerID(caller);
       // only ok if every dependant is the uninstaller itself
       for (int i=0; i<depsArray.length; i++)
       {
         InstalledComponentID dependantID = depsArray[i].getDependantInstalledComponentID();
         // A single dependant other than the uninstaller is enough to reject. Dependencies held by
         // the uninstalling component itself do not count.
         if (!dependantID.equals(uninstallerID))
           throw
             DependencyViolationException.cannotUninstallComponentWithDependants(inIC);
       }
     }

     // check to ensure targetable comps are ok to be uninstalled
     validateTargetableComponentUninstallation(inIC.getComponentID().getByIDQuery().select(), inIC);
   }


   /**
    * Used to verify that an InstalledComponent can be uninstalled (ie no installed components on resolved host)
    */
   protected void validateTargetableComponentUninstallation(Component inComponent, InstalledComponent inIC)
     throws InstallDBException, RPCException, PersistenceManagerException
   {
     // check if its a targetable comp, if so, examine if host has installed comps
     // if so, return error message,
     // if not, return ok.
       if (inComponent.getLocalTargetRef() == null) return;

       // Host is targetable. Find if it has installed comps on it.
       SummaryHost targetableHost = null;
       // Only a missing host is treated as "not targetable here"; every other query failure
       // propagates to the caller.
       try
       {
           targetableHost = SingleHostQuery.byInstalledComponentID(inIC.getID()).selectSummaryView();
       }

       // if no host found, ie no TR comp, assume ok
       catch (NoResultsFoundException e) {
           if (Logger.isDebugEnabled(this)) {
           Logger.debug("No targetable host found for hostname: " + inComponent.getTargetRef().getHostName(), this);
         }
       }
       if (targetableHost != null)
       {
           if (Logger.isDebugEnabled(this)) {
               Logger.debug("Searching for installed components on " + targetableHost.getName(), this);
           }
         // The check only looks for installed components of target type CURRENT on that host.
         if (searchForInstalledComps(targetableHost))
         {
           if (Logger.isDebugEnabled(this)) {
             Logger.debug("Installed component(s) found on host " + targetableHost.getName() + " - this is not allowed!", this);
           }
           throw InstallDBException.cantUninstallTargetableHostWithInstalledComps();
         }
         else
         {
           if (Logger.isDebugEnabled(this)) {
             Logger.debug("No targetable components found on host " + targetableHost.getName() + " - this host may be removed", this);
           }
         }
       }
   }


   /**
    * Searches for current installed components
    */
   protected boolean searchForInstalledComps(SummaryHost inHost)
       throws RPCException, PersistenceManagerException
   {
           // return true if any installed components found on that host, false otherwise
           return MultiInstalledComponentQuery.byHost(inHost.getID(), TargetType.CURRENT).selectExists();
   }



   /**
    * This is package-private, and either a null caller or a caller with no installed component
    * yields null.
    */
   InstalledComponentID getUninstallerID(Caller caller)
   {
     InstalledComponent uninstaller = (caller == null ? null : caller.getInstalledComponent());
     return (uninstaller == null ? null : uninstaller.getID());
   }


   /**
    * Gets the single InstalledComponent of target type CURRENT.
    */
   public synchronized InstalledComponent getInstalledComponent(HostID inHostID,
                                                                InstalledComponentRef inInstalledComponentRef)
      throws PersistenceManagerException, RPCException
   {
      // This overload always resolves with TargetType.CURRENT. Callers that need another type must
      // use the three-argument form.
      return getInstalledComponent(inHostID, inInstalledComponentRef, TargetType.CURRENT);
   }


  /**
   * Gets the InstalledComponent based on ID.
   */
  public InstalledComponent getInstalledComponent(InstalledComponentID inInstalledComponentID)
    throws RPCException, PersistenceManagerException
  {
    // Each call runs a fresh by-ID query, and nothing is cached here.
    return inInstalledComponentID.getByIDQuery().select();
  }



  // support methods for dependency creation

  protected void validateDependencyTarget(Caller caller,
                                          InstalledComponentTargeter inDependencyTargeter,
                                          TargetedConfigContext ctx)
    throws DependencyViolationException, InstallDBException, RPCException, PersistenceManagerException
  {
    // calling resolveDependency here with the "real" install db context,
    // first it is important to just exercise the targeter first to ensure that
    // it isn't inherently flawed.
    Dependency.resolveDependency(inDependencyTargeter, ctx, caller, (InstallDBContext)this);

    // parentVersion is needed so the proper version is found during process.
    InstalledComponent newParentVersion =
        getInstalledComponent(caller.getInstalledComponent().getRootContainerID());

    // now get real deal dependency version context
    DependencyCheckInstallDBContext theContext =
      new DependencyCheckInstallDBContext(caller.getInstalledComponent().getTargetID().getByIDQuery().selectSummaryView().getCurrentHostID(),
                                          newParentVersion,
                                          (InstallDBContext)this);
    try {
      // This second pass resolves against the upgrade-aware context bound to the caller's current
      // host and new root version. Any violation here is replaced by an upgrade-specific one that
      // carries only the targeter's text.
      Dependency.resolveDependency(inDependencyTargeter, ctx, caller, theContext);
    } catch(DependencyViolationException e){
      // throw a more descriptive dependencyViolationException here
      throw DependencyViolationException.
        cannotCreateDependencyOnCompBeingUpgraded(inDependencyTargeter.toString());
    }

  }



  /**
   * A call-compatibility check applies only when all three hold: the ref asks for it, a version is
   * given, and the comparator is anything but EQUAL. A ref with an EQUAL comparator or a null
   * version never triggers it.
   */
  static boolean shouldCheckCallCompatibility(InstalledComponentRef compRef)
  {
    return (compRef.getOnlyCallCompatible() &&
            (compRef.getComponentVersion() != null) &&
            !Comparator.EQUAL.equals(compRef.getVersionComparator()));
  }

  /**
   * This method validates whether this is a reinstall, and if so, ensures there are
   * no colliding targetableComponents between the two installs.  If it is found that
   * there are different types of targetableTargetRefs being used, or that the addresses
   * of two different targetable target refs collide, an exception will be thrown.
   * @param inComponent The component being installed in this install run.
   * @param inCurrentInstalledComponent The installed component being examined for reinstall and summary information.
   * @param inPreviousInstalledComponent The installed component that is being overwritten.
   * @throws InstallDBException when a potential reinstall problem is found
   */
  protected void validateReinstall(Component inComponent, InstalledComponent inCurrentInstalledComponent,
                                   InstalledComponent inPreviousInstalledComponent)
    throws InstallDBException {

    //debug logging to show validation happening
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Executing reinstall validation of " + (inComponent == null ? null : inComponent.getName()), this);
    }

    // Checked persistence, RPC, config and transport failures are all rethrown as
    // InstallDBException with the original as cause.
    try {
      // compare local TargetRefs for totally different targetable components of the same name
      TargetRef currentTR = null;
      if (inComponent != null) {
        currentTR = inComponent.getTargetRef(); // may be null
      }
      // The previous component's definition is reloaded by ID, so this reflects what was installed
      // before, not the component being installed now.
      TargetRef previousTR = inPreviousInstalledComponent.getComponentID().getByIDQuery().select().getTargetRef(); // may be null

      // Either both the new and the previous component have a TargetRef or neither does. Gaining
      // or losing one across a reinstall is rejected.
      if ((currentTR == null && previousTR != null) ||
          (currentTR != null && previousTR == null)) {
        throw InstallDBException.targetableCompTypeChanged();
      }

      if (currentTR != null) {
        // from above both are non-null here,
        // now just test if same type from one side
        if (currentTR.isVirtual() != previousTR.isVirtual()) {
          throw InstallDBException.targetableTRTypeChanged();
        }
        // now if its both virtual, no host address collision problems possible, is ok
        // otherwise need to do more checking
        TargetRef cgCurrentTR = cgTargetRef(inCurrentInstalledComponent, currentTR);
        // Each TargetRef is generated with its own installed component's variable settings. The
        // comparison below is therefore between resolved values, not raw templates, and old and
        // new installs may resolve the same ref differently.
        TargetRef cgPreviousTR = cgTargetRef(inPreviousInstalledComponent, previousTR);
        // Both refs were already shown to have the same virtual flag, so checking the current one
        // decides for both. Virtual refs skip the address check entirely.
        if (!cgCurrentTR.isVirtual()) {
          // their TRs must share a host, if supposed to be same component type
          Host oldHost = SingleHostQuery.byName(cgPreviousTR.getHostName()).select();
          // The old address comes from the host record looked up by the previous generated host
          // name, not from the previous TargetRef's own IP.
          RoxAddress oldAddress = oldHost.getAppRA().getRoxAddress();
          // The port must be a decimal integer string. A NumberFormatException from parseInt is
          // unchecked and is not wrapped by the catch blocks below.
          RoxAddress newAddress = new RoxAddress(cgCurrentTR.getIPAddr(),Integer.parseInt(cgCurrentTR.getPort()));

          // check that address hasnt overlapped, this is most dangerous because this could "hose" a different
          // targetable component that has been co-located.  Therefore a binary check will do
          if (!oldAddress.ipString().equals(newAddress.ipString())) {
            throw InstallDBException.targetableTRAddressChanged();
          }
        }
      } // done with the tr checking
    } catch (PersistenceManagerException e) {
      throw new InstallDBException(e);
    } catch (RPCException e) {
      throw new InstallDBException(e);
    } catch (ConfigGenException e) {
        throw new InstallDBException(e);
    } catch (TransportException e) {
        throw new InstallDBException(e);
    }
  }

    protected TargetRef cgTargetRef(InstalledComponent inIC, TargetRef inTR)
        throws ConfigGenException, RPCException, InstallDBException
    {
        try {
            // Construct a ComponentConfigManager using the VariableSettings from the IC
            ConfigGenSubsystem cgsys =
                HostDBSubsystem.getInstance().getApplication().getConfigGenSubsystem();
            ComponentConfigManager cg =
                cgsys.getConfigGenerator().newComponentManager(inIC.getVariableSettingsID());
            // The variable settings are resolved into a new TargetRef, which is returned. Config
            // and RPC failures propagate; host, subsystem and component failures are wrapped.
            return inTR.generate(cg);

        } catch (HostDBException e) {
            throw new InstallDBException(e);
        } catch (UnsupportedSubsystemException e) {
            throw new InstallDBException(e);
        } catch (ComponentDBException e) {
            throw new InstallDBException(e);
        }
    }
}
