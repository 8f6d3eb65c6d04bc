package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.ComponentInstallData;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutionPreflightWarning;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.AddrGroup;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.RsrcGroup;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.RsrcPush;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.DeployResourceStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.util.logger.Logger;

/**
 * <code>DeployResourcesTaskExecutor</code> is the task executor for the
 * <code>DeployResourceStep</code> step type.
 */
public class DeployResourcesTaskExecutor
    extends ResourceTaskExecutorBase {

    public DeployResourcesTaskExecutor(Application inApp,
                                          DeployResourceStep inStep) {
        super(inApp, inStep);
    }
    /**
     * Deploys the current component's resources to the agent's host: customizes configurable
     * resources, groups them, records an installed resource for each, pushes the files, then
     * installs them. A component with no resources only logs.
     */
    protected void doTask(StepInfo inCurrentStep, 
                          ExecStep inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent inVirtualAgent)
        throws PlanExecutionException, RPCException, InterruptedException {
        try {
            // first fetch the list of resources we need to deploy.
            // For each resource, check to see whether it's going to
            // configured and if so, customize it and check it into
            // the env repo.
            InstalledComponent theInstalledComp =
                inState.getCurrInstalledComponent();
            // The installed resources created below are attached to this installed component's ID,
            // so the step fails here if there is none.
            if (theInstalledComp == null) {
                throw new PlanExecutionException("pe.NO_COMP_TO_DEPLOY");
            }
            ComponentInstallData theData = inState.getCurrCID();
            Component component = theData.getComponent();
            ComponentConfigManager theConfigManager = theData.getConfigManager();

            RsrcInfo[] allRsrcInfos = getComponentRsrcInfos(component);
            int nRsrc = allRsrcInfos.length;

            // With zero resources nothing is customized, pushed or installed.
            if (nRsrc > 0) {
                ResourceDefinition[] theResourceDefs =
                    {component.getResourceInstallSpec()};

                // customize and check-in any resources that need it
                // and set up the resource definitions
                configGenResourceDefs(theResourceDefs, theConfigManager,
                                      component, inVirtualAgent, inState);

                // now do the real work of preparing and deploying the
                // resources
                RsrcGroup group = new RsrcGroup();
                AddrGroup addr = new AddrGroup();
                addr.add(inVirtualAgent.getHostRAAddress());
                HostID theHostID = inVirtualAgent.getTarget().getPhysicalHostID();
                // One generator is built before the loop and shared by every configurable
                // resource, so all customizations run in the same caller scope.
                ConfigGenerator theConfigGenerator = getRsrcConfigGenerator(
                    theConfigManager, theInstalledComp, component
                );
                for (int i = 0; i < nRsrc; i++) {
                    // Determine the differencing file.  The deployment
                    // path tells us whether we should do differential
                    // so this is where we set the proper differencing
                    // file.
                    String theDeployPath = null;
                    // A null differential flag counts as non-differential. Only differential
                    // deploys get a deploy path. Otherwise the resource is added to the group with
                    // a null path.
                    Boolean theDiffBool =
                        theResourceDefs[i].getDifferentialDeploy();
                    boolean isDifferential =
                        (theDiffBool == null)?false:theDiffBool.booleanValue();
                    if (isDifferential) {
                        theDeployPath =
                            theResourceDefs[i].getFullTargetPath();
                    }
                        
                    prepareRsrcForDeploy(
                        inVirtualAgent,
                        group, allRsrcInfos[i],
                        theConfigGenerator,
                        theDeployPath,
                        component.getID()
                    );
                }

                // insert the installed resources the reference the resource ids
                // in order of the resource ids-- essentially we're associating
                // the resource ids with definitions and then creating records
                // which corresponding to that.
                ResourceID[] theResourceIDs = group.getResourceIDArray();
                // Entry i pairs the group's i-th resource ID with theResourceDefs[i]. This relies
                // on the group returning IDs in the order they were added in the loop above.
                InstalledResource[] theInstalledResources =
                    new InstalledResource[theResourceIDs.length];
                for (int i = 0; i < theInstalledResources.length; i++) {
                    theInstalledResources[i] =
                        inVirtualAgent.createInstalledResource(
                            inState,
                            theInstalledComp.getID(),
                            theResourceIDs[i],
                            theResourceDefs[i].getFullTargetPath());
                }
            
                RsrcPush push =
                    inVirtualAgent.createPush(
                        group,
                        theHostID,
                        inState.getResourceSubsystem());
                // The push is disposed in finally, so it is released whether the push or the
                // install throws.
                try {
                    // do the actual push
                    inVirtualAgent.pushFilesToAgent(push);
                    // pushID stays null only when createPush returned null.
                    PushID pushID = (push == null)?null:push.getPushID();

                    // and handle the installation
                    inVirtualAgent.installDeployedResources(
                        new ResourceEventData(
                            inState.getDefaultParentDirUser(),
                            inState.getDefaultParentDirGroup()),
                        theResourceDefs,
                        theInstalledResources, pushID);
                }
                finally {
                    // now dispose of the push
                    inVirtualAgent.disposeOfPush(push);
                }

            }
            else {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("No resources to install for comp " +
                                 component.getName(), this);
                }
            }
        }
        catch (PlanExecutionPreflightWarning pew) {
            // Preflight warnings and plan execution exceptions are rethrown unchanged, so callers
            // still see their own type.
            throw pew;
        }
        catch (PlanExecutionException pex) {
            throw pex;
        }
        catch (EllebexException ex) {
            // Any other EllebexException is logged and then wrapped, leaving PlanExecutionException
            // as the failure type for non-RPC errors.
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ex.getMessage(), ex, this);
            }
            throw new PlanExecutionException(ex);
        }
    }

    public String toString() {
        // mCompName is the component name kept by the base class.
        return new ROXMessage("pe.step.DEPLOY_RSRC", mCompName).toString();
    }
    
    /**
     * Account for customization.  Performs the "customizing" resources
     * and does so using the configmanager caller scope.
     */
    private void prepareRsrcForDeploy(VirtualAgent inVirtualAgent,
                                     RsrcGroup inGroup,
                                     RsrcInfo inRsrcInfo,
                                     ConfigGenerator inGenerator,
                                     String inDeployPath,
                                     ComponentID inCompID)
        throws PlanExecutionException, CommandException {

        String rsrcName = inRsrcInfo.getResourceSpec().getName();
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Preparing resource: " + rsrcName +  " type " +
                         inRsrcInfo.getTypeName() + " for deploy", this);
        }

        // A configurable resource is replaced by a customized copy checked into the repository,
        // and the group receives that new ID. Other resources go in under their own ID.
        ResourceID id = null;

        // generate the config file if it's configurable
        if (inRsrcInfo.getConfigurable()) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("customizing config file: " + rsrcName, this);
            }                
            id = generateCustomFile(inVirtualAgent, inRsrcInfo, inGenerator,
                                    inCompID);
        }
        else {
            id = inRsrcInfo.getResourceID();
        }

        // Each call adds exactly one group entry, so the group's order follows the loop order in
        // doTask.
        inGroup.add(id, inDeployPath);
    }

    /**
     * Builds the caller scope used to generate customized resource files for this component.
     */
    private ConfigGenerator getRsrcConfigGenerator(
        ComponentConfigManager inCGMgr, InstalledComponent inIComp,
        Component inComp) throws PlanExecutionException {
        // get the caller scope for the execution of the ConfigGenerator
        // to generate the custom resource configuration files.
        // The declaring component is found by searching up the tree
        // by extends until a component with a local resource is found.
        Component declaringComp;
        // The walk starts at inComp itself and stops at the first component with a local resource.
        // For example, if inComp has none but its parent does, the parent becomes the declaring
        // component.
        for (declaringComp = inComp;
             declaringComp.getLocalResource() == null;
             declaringComp = declaringComp.getExtendsType().getComponent());
        

        try {
            return inCGMgr.newCallerScope(new Caller(inIComp, inComp,
                                                     declaringComp));
        }
        catch (ConfigGenException e) {
            // ConfigGenException is wrapped so callers only deal with PlanExecutionException.
            throw new PlanExecutionException(e);
        }
    }

    /**
     * Generates the customized bytes for one resource, checks them into the repository, and
     * returns the ID of the checked-in copy.
     */
    private ResourceID generateCustomFile(VirtualAgent inVirtualAgent,
                                          RsrcInfo inRsrcInfo,
                                          ConfigGenerator inGenerator,
                                          ComponentID inCompID)
        throws PlanExecutionException{
        ResourceID customID;
        try {
            // generate the new file and check it into the repository
            byte[] customized =
                inVirtualAgent.generateCustomizedFile(inRsrcInfo,
                                                      inGenerator,
                                                      inCompID);

            customID =
                inVirtualAgent.checkCustomFileIntoRepo(inRsrcInfo,
                                                       customized);
            return customID;
        }
        catch (PlanExecutionPreflightWarning ex) {
            // Preflight warnings pass through unchanged.
            throw ex;
        }
        catch (Exception ex) {
            // Every other exception, checked or runtime, becomes pe.ERR_CG_HOST, with the resource
            // name and host name as message arguments.
            String rsrcName = inRsrcInfo.getResourceSpec().getName();
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Unable to generate customized file for " + rsrcName +
                             " on host " + inVirtualAgent.getHostData()
                                             .getHostName(), ex, this);
            }
            throw new PlanExecutionException("pe.ERR_CG_HOST", ex,
                                             new Object[]{ rsrcName,
                                                           inVirtualAgent.getHostData().getHostName()});
        }
    }


}
