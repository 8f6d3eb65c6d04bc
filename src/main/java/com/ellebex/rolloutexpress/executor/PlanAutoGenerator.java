package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlock;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.systemmodel.plandb.ArgList;
import com.ellebex.rolloutexpress.systemmodel.plandb.CallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.DefaultInstalledTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.DefaultRepoTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecSubplanStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.plandb.UninstallStep;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginImplTable;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMemberWritePermission;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.Permissions;
import java.util.Arrays;

/**
 * This class generates plans that take the place of xml plans in
 * simple cases.  Currently, autogeneration supports one-step plans
 * to execute a single procedure specified in a component.
 *
 */
public class PlanAutoGenerator implements PlanExecutorMessages
{

    /** Logger category **/
    public static final String LOGGER_AUTOGEN = "executor.autogen";

    /**
     * Get a simple XML plan ID to install a specific component.
     * This method autogenerates an XML plan that can be used
     * to execute the install block. The plan will be stored in
     * the autogen folder with a composite name of
     * componentName procedureName uniqueId.
     *
     * The user must have permission to access the autorun
     * method on the specified component in order to have this
     * method succeed.
     *
     * @param inComponentID The component on which to call the
     * install block.
     * @param inProcedureName The name of the install block.
     *
     * @throws PlanExecutionException Thrown if the plan is
     * invalid or can't be generated, or if there are errors
     * while saving it.
     *
     * @see #installComponent
     */
    public ExecutionPlanID installComponent(ComponentID inComponentID,
                                            String inProcedureName)
        throws
        PlanExecutionException
    {
        validateArguments(inComponentID, inProcedureName, NamedBlockType.INSTALL);

        // Debug guards skip building these message strings, and the writeToXML calls inside some
        // of them, when debugging is off.
        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Generating autogen plan for installing: " +
                         inComponentID + "|" + inProcedureName,
                         LOGGER_AUTOGEN);
        }

        try {
            // Install takes no targets. The plan uses a null install path and is looked up and
            // saved like any simple plan.
            return generateSimplePlan(inComponentID,
                                      inProcedureName,
                                      NamedBlockType.INSTALL).getID();
        } catch (Exception ex) {
            // Every failure, including a PlanExecutionException from below, comes back wrapped in
            // a new PlanExecutionException.
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Get a simple XML plan ID to uninstall the specified procedure
     * on the specified component.  This method autogenerates an XML
     * plan that can be used to execute the uninstall block. The plan
     * will be stored in the autogen folder with a composite name of
     * componentName procedureName uniqueId.
     *
     * The user must have permission to access the autorun
     * method on the specified component in order to have this
     * method succeed.
     *
     * @param inComponentID The component on which to call the
     * uninstall block.
     * @param inProcedureName The name of the uninstall block.
     * @param inProcedureTargets The targets of the procedure.
     *
     * @throws PlanExecutionException Thrown if the plan is
     * invalid or can't be generated, or if there are errors
     * while saving it.
     *
     * @see #callComponent
     */
    public ExecutionPlanID uninstallComponent(ComponentID inComponentID,
                                              String inProcedureName,
                                              String[] inProcedureTargets)
        throws
        PlanExecutionException
    {
        validateArguments(inComponentID, inProcedureName,
                          NamedBlockType.UNINSTALL,
                          inProcedureTargets);

        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Generating autogen plan for uninstalling: " +
                         inComponentID + "|" + inProcedureName +
                         " on " + java.util.Arrays.asList(inProcedureTargets),
                         LOGGER_AUTOGEN);
        }

        try {
            return generatePlanWithTargets(inComponentID,
                                           NamedBlockType.UNINSTALL,
                                           inProcedureName,
                                           inProcedureTargets
                                          ).getID();
        } catch (Exception ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Calls the specified procedure on the specified component.
     * This method autogenerates an XML plan that can be used
     * to execute the control block. The plan will be stored in
     * the autogen folder with a composite name of
     * componentName procedureName uniqueId.
     *
     * The user must have permission to access the autorun
     * method on the specified component in order to have this
     * method succeed.
     *
     * @param inComponentID The component on which to call the
     * control block.
     * @param inProcedureName The name of the control block.
     * @param inProcedureTargets The targets of the procedure.
     *
     * @throws PlanExecutionException Thrown if the plan is
     * invalid or can't be generated, or if there are errors
     * while saving it.
     *
     * @see #callComponent
     */
    public ExecutionPlanID callComponent(ComponentID inComponentID,
                                         String inProcedureName,
                                         String[] inProcedureTargets)
        throws
        PlanExecutionException
    {
        validateArguments(inComponentID, inProcedureName,
                          NamedBlockType.CONTROL,
                          inProcedureTargets);

        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Generating autogen plan for executing call: " +
                         inComponentID + "|" + inProcedureName +
                         " on " + java.util.Arrays.asList(inProcedureTargets),
                         LOGGER_AUTOGEN);
        }

        try {
            return generatePlanWithTargets(inComponentID,
                                           NamedBlockType.CONTROL,
                                           inProcedureName,
                                           inProcedureTargets
                                          ).getID();
        } catch (Exception ex) {
            throw new PlanExecutionException(ex);
        }
    }

     /**
     * Generate the xml for a plan that would execute the procedure
     * specified in the specified component on the host specified in the
     * host set.
     *
     * @param inComponentID The component on which to call the
     * control block.
     * @param inProcedureNames The names of the control blocks to
     * call.
     * @param inProcedureTypes The types of the estps to execute
     *
     * @return the xml text for the plan
     *
     * @throws PlanExecutionException Thrown if the plan is
     * invalid or can't be generated.
     *
     * @see #callComponent
     */
    public String generatePlanText(ComponentID      inComponentID,
                                   String[]         inProcedureNames,
                                   NamedBlockType[] inProcedureTypes)
        throws
        PlanExecutionException
    {
        return generatePlanText(inComponentID, inProcedureNames, null, inProcedureTypes);
    }

     /**
     * Generate the xml for a plan that would execute the procedure
     * specified in the specified component on the host specified in the
     * host set.
     *
     * @param inComponentID The component on which to call the
     * control block.
     * @param inProcedureNames The names of the control blocks to
     * call.
     * @param inProcedureTargets The targets of the procedure.
     * @param inProcedureTypes The types of the estps to execute
     *
     * @return the xml text for the plan
     *
     * @throws PlanExecutionException Thrown if the plan is
     * invalid or can't be generated.
     *
     * @see #callComponent
     */
    protected String generatePlanText(ComponentID inComponentID,
                                      String[] inProcedureNames,
                                      String[] inProcedureTargets,
                                      NamedBlockType[] inProcedureTypes)
        throws
        PlanExecutionException
    {

        // Rejects an empty procedure list and arrays whose lengths differ, for example two names
        // with one type. A null targets array is allowed and means no install path for any step.
        if (inProcedureNames.length == 0 ||
            inProcedureNames.length != inProcedureTypes.length ||  // arrays should be same length
            (inProcedureTargets != null && // targets should be same length as procs
             inProcedureTargets.length != inProcedureNames.length) ) {

            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ROXMessageManager.messageAsString(
                                  "pe.AUTOGENERATION_OUTOFSYNC"), this);
            }

            throw new PlanExecutionException("pe.AUTOGENERATION_OUTOFSYNC");

        }

        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                Logger.debug("Generating plan text for: " + inComponentID + " " +
                             (null == inProcedureNames ? null : Arrays.asList(inProcedureNames)) +
                             " of types " +
                             (null == inProcedureTypes ? null : Arrays.asList(inProcedureTypes)) +
                             " on " +
                             (null == inProcedureTargets ? null : Arrays.asList(inProcedureTargets)),
                             LOGGER_AUTOGEN);
        }
        ExecutionPlan thePlan = null;

            // build the steps
        StepPackage[] steps = new StepPackage[inProcedureNames.length];

        // The component is fetched once and shared by all steps.
        Component comp = getComponent(inComponentID);



        for (int c = 0; c < inProcedureNames.length; c++) {
            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
               Logger.debug("Generating execstep for " + inProcedureNames[c] + "|" +
                            inProcedureTypes[c], LOGGER_AUTOGEN);
            }
            try {
                steps[c] = generateExecStep(comp,
                                            inProcedureNames[c],
                                            null == inProcedureTargets ? null : inProcedureTargets[c],
                                            inProcedureTypes[c]);
                if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                   Logger.debug("Generated step: " + steps[c], LOGGER_AUTOGEN);
                }
            } catch (IllegalArgumentException iae) {
                    // indicates that a proc type and that proc name
                    // combination specified was not valid.
                if (Logger.isErrorEnabled(this)) {
                    Logger.error(ROXMessageManager.messageAsString(
                                     "pe.AUTOGENERATION_BADSTEP"), iae, this);
                }
                throw new PlanExecutionException("pe.AUTOGENERATION_BADSTEP");
            }
        }

        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
           Logger.debug("Done generating steps", LOGGER_AUTOGEN);
        }


        // build the plan without saving it.  getPlan
        // adds params, sets the limit to host set,
        // and generates a name and description
        try {
            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                Logger.debug("Searching for plan to match (not going to persist, though)",
                             LOGGER_AUTOGEN);
            }

            PlanFinder finder = new PlanFinder(comp, inProcedureNames, inProcedureTypes,
                                               inProcedureTargets);
            // The plan is not persisted, and since lookup requires persisting, this always builds
            // a fresh plan. Naming it still costs the 1 ms pause.
            thePlan = finder.getPlan(steps, false,true);
            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
               Logger.debug("Returning the following XML:\n" + thePlan.writeToXML(), LOGGER_AUTOGEN);
            }
            // The XML describes an unsaved plan; this method writes nothing to the plan store.
            return thePlan.writeToXML();
        } catch (Exception e) {
            // Log the exception, but throw a PlanExecutionException.
            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ROXMessageManager.messageAsString(
                                  "pe.AUTOGENERATION_PLAN"), e, this);
            }

                //The exception the customers see is displayed as the below error.
            throw new PlanExecutionException("pe.AUTOGENERATION_PLAN");
        }

    }


    /**
     * Generate a simple plan that executes the specified procedure on
     * the specified component.
     *
     * @throws PlanExecutionException if a problem occurs with the component,
     * the procedure, or similar errors applicable to the execution of plans.
     *
     * @throws RPCException in the event that an internal exception occurs
     * communicating with the repository.
     *
     * @throws PersistenceManagerException in the event that a problem occurs when
     * trying to save an autogenerated plan.
     */
    protected ExecutionPlan generateSimplePlan(ComponentID     inComponentID,
                                               String          inProcedureName,
                                               NamedBlockType  inProcedureType)
        throws
        PlanExecutionException, RPCException, PersistenceManagerException
    {
        // The null install path also becomes the marker's target, so these plans share one marker
        // per component, procedure and type.
        return generateSimplePlan(inComponentID, inProcedureName, inProcedureType,null);
    }


    /**
     * Generate a simple plan that executes the specified procedure on
     * the specified component on the specified host.
     *
     * @throws PlanExecutionException if a problem occurs with the component,
     * the procedure, or similar errors applicable to the execution of plans.
     *
     * @throws RPCException in the event that an internal exception occurs
     * communicating with the repository.
     *
     * @throws PersistenceManagerException in the event that a problem occurs when
     * trying to save an autogenerated plan.
     */
    protected ExecutionPlan generateSimplePlan(ComponentID     inComponentID,
                                               String          inProcedureName,
                                               NamedBlockType  inProcedureType,
                                               String          inInstallPath)
        throws
        PlanExecutionException, RPCException, PersistenceManagerException
    {
        return generateSimplePlan(getComponent(inComponentID), inProcedureName,
                                  inProcedureType, inInstallPath);
    }

    /**
     * Generate a simple plan that executes the specified procedure on
     * the specified component on the specified host.
     *
     * @throws PlanExecutionException if a problem occurs with the component,
     * the procedure, or similar errors applicable to the execution of plans.
     *
     * @throws RPCException in the event that an internal exception occurs
     * communicating with the repository.
     *
     * @throws PersistenceManagerException in the event that a problem occurs when
     * trying to save an autogenerated plan.
     */
    protected ExecutionPlan generateSimplePlan(Component       inComponent,
                                               String          inProcedureName,
                                               NamedBlockType  inProcedureType,
                                               String          inInstallPath)
        throws
        PlanExecutionException, RPCException, PersistenceManagerException
    {
        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Generating simple plan for " +
                         inComponent.getName() + "|" +
                         inProcedureName + "|" +
                         inProcedureType + "|" +
                         inInstallPath,
                         LOGGER_AUTOGEN);
        }

            // need to have autorun permission for the component
        FolderPermission permObj = new FolderPermission(inComponent.getPath(), "autorun");

        try  {
            // This check runs before any lookup or step generation. A caller without autorun on
            // the component's folder gets a PlanPermissionException, and nothing is read from or
            // saved to the plan store.
            AccessController.checkPermission(permObj);
        } catch (AccessControlException e) {
            throw new PlanPermissionException(inComponent, inProcedureName);
        }

        // The install path doubles as the target that keys this plan's marker.
        PlanFinder finder = new PlanFinder(inComponent, inProcedureName, inProcedureType, inInstallPath);

            // generate steps
        StepPackage step = generateExecStep(inComponent, inProcedureName, inInstallPath, inProcedureType);

        ExecutionPlan thePlan = finder.getPlan(new StepPackage[]{step});

        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Generating simple plan returns:\n" + thePlan.writeToXML(), LOGGER_AUTOGEN);
        }

        return thePlan;
    }

    /**
     * Generate a plan that executes the specified procedure on
     * the specified component on the specified host set.  The plan
     * generated by this method can call 0 or more subplans.
     *
     * @param inComponentID the component to use for the plan
     * @param inProcedureName the name of the procedure to call
     * @param inProcedureTargets the targets of the procedure to call.
     *
     * @throws PlanExecutionException if a problem occurs with the component,
     * the procedure, or similar errors applicable to the execution of plans.
     *
     * @throws RPCException in the event that an internal exception occurs
     * communicating with the repository.
     *
     * @throws PersistenceManagerException in the event that a problem occurs when
     * trying to save an autogenerated plan.
     */
    protected ExecutionPlan generatePlanWithTargets(ComponentID     inComponentID,
                                       NamedBlockType  inProcedureType,
                                       String          inProcedureName,
                                       String[]        inProcedureTargets)
        throws
        PlanExecutionException, RPCException, PersistenceManagerException
    {
        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Generating plan with targets for " +
                         inComponentID + "|" +
                         inProcedureName + "|" +
                         inProcedureType + " on\n" +
                         java.util.Arrays.asList(inProcedureTargets),
                         LOGGER_AUTOGEN);
        }

        // build the subplans
        StepPackage[] subplanSteps = new StepPackage[inProcedureTargets.length];

        Component comp = getComponent(inComponentID);

        for (int path = 0; path < inProcedureTargets.length; path++) {
            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                Logger.debug("Generating subplan for " +
                             comp.getName() + "|" +
                             inProcedureName + "|" +
                             inProcedureType + "|" +
                             inProcedureTargets[path],
                             LOGGER_AUTOGEN);
            }
            // Each subplan is found or saved through its own marker keyed by this target. The
            // autorun check runs once per target, so a refusal on a later target leaves the
            // subplans already saved for earlier targets in place.
            ExecutionPlan subplan = generateSimplePlan(comp, inProcedureName,
                                                       inProcedureType,
                                                       inProcedureTargets[path]);

            // The step names the subplan by name and exact version string, so it calls the version
            // just found or saved.
            ExecSubplanStep subplanStep = new ExecSubplanStep(null, subplan.getName(),
                                                    subplan.getVersionNumber().getAsString(),
                                                    convertParamsToArgs(subplan.getParams()));

            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
               Logger.debug("Generated subplan:\n" + subplanStep, LOGGER_AUTOGEN);
            }

            // The subplan's params are also handed to the master plan, so the master prompts for
            // them and the step above forwards each one by reference.
            subplanSteps[path] = new StepPackage(subplanStep, subplan.getParams());
        }

            // build and save the master plan that calls the subplans
        PlanFinder finder = new PlanFinder(comp, inProcedureName, inProcedureType, inProcedureTargets);

        // The plan is persisted without a lookup, so every call builds and saves a new master plan
        // with a fresh timestamped name and a new marker. The subplans above may still be reused.
        ExecutionPlan masterPlan = finder.getPlan(subplanSteps, true, false);

        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Generating plan with targets returning:\n" + masterPlan.writeToXML(),
                         LOGGER_AUTOGEN);
        }

        return masterPlan;
    }

    /**
     * Utility method that builds up an argList that passes each
     * param on as a reference to the variable of the same name.
     */
    protected VariableSettingsSource convertParamsToArgs(VariableSettingsSource inParams) {
        // create an argList with all the params pre-set
        ArgList args = new ArgList();
        if (null != inParams) {
           String[] varNames = inParams.getVarNames();
           StringBuffer value;
           for (int p = 0; p < varNames.length; p++) {
               value = new StringBuffer();
               // Each param becomes a reference to the plan variable of the same name; for example
               // "port" gets the value ":[port]". Null params give an empty ArgList.
               value.append(":[").append(varNames[p]).append("]");
               args.setVarValue(varNames[p], value.toString());
           }
        }
        return args;
    }

    /**
     * Generate an execstep for the specified procedure
     * on the specified component.
     *
     * @throws PlanExecutionException if there is an error generating
     * the exec step.
     *
     * @return a StepPackage containing the step and a list of params
     * that should be added to this plan for that step.
     */
    protected StepPackage generateExecStep(Component inComponent,
                                           String    inProcedureName,
                                           String    inInstallPath,
                                           NamedBlockType inStepType)
        throws
        PlanExecutionException

    {
        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Generating an execstep for " +
                         inComponent.getName() + "|" +
                         inProcedureName + "|" +
                         inInstallPath + "|" +
                         inStepType,
                         LOGGER_AUTOGEN);
        }
            // make sure that the procedure actually exists
        NamedBlock block = getProcedureBlock(inComponent, inProcedureName, inStepType);

            // create params
        PromptParamList params = block.getParams();

        ExecStep newStep = null;
        // Install steps target the component in the repository and ignore inInstallPath. Uninstall
        // and control steps target an installed copy of exactly this version (Comparator.EQUAL) at
        // inInstallPath.
        if (inStepType.equals(NamedBlockType.INSTALL)) {
            ComponentRef compRef = new ComponentRef(inComponent.getPath(),
                                                    inComponent.getName(),
                                                    inComponent.getVersionNumber().getAsString());
            newStep = new InstallStep(new DefaultRepoTargeter(compRef, null),
                                        inProcedureName, convertParamsToArgs(params));
        } else if (inStepType.equals(NamedBlockType.UNINSTALL)) {
            newStep = new UninstallStep(
                            new DefaultInstalledTargeter(
                                 new InstalledComponentRef(inComponent.getPath(),
                                                           inComponent.getName(),
                                                           inComponent.getVersionNumber().getAsString(),
                                                           Comparator.EQUAL,
                                                           false,
                                                           inInstallPath,
                                                           false),
                                 null),
                            inProcedureName,
                            convertParamsToArgs(params));
        } else if (inStepType.equals(NamedBlockType.CONTROL)) {
            newStep = new CallStep(inProcedureName,
                                   new DefaultInstalledTargeter(
                                 new InstalledComponentRef(inComponent.getPath(),
                                                           inComponent.getName(),
                                                           inComponent.getVersionNumber().getAsString(),
                                                           Comparator.EQUAL,
                                                           false,
                                                           inInstallPath,
                                                           false),
                                 null),
                                   convertParamsToArgs(params));
        }

        if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
            Logger.debug("Returning execstep:\n" + newStep,
                         LOGGER_AUTOGEN);
        }

        return new StepPackage(newStep, params);
    }

    /**
     * Get a block of the system component version that
     * corresponds to inStepType.
     */
    protected NamedBlock getProcedureBlock(Component inComponent,
                                           String inProcedureName,
                                           NamedBlockType inStepType)
        throws
        PlanExecutionException
    {
        NamedBlock block = null;
        if (inStepType.equals(NamedBlockType.INSTALL)) {
            // Only blocks resolvable with CallSpec.PUBLIC are accepted.
            block = inComponent.resolveInstallBlock(inProcedureName,
                                                 CallSpec.PUBLIC);
        } else if (inStepType.equals(NamedBlockType.UNINSTALL)) {
            block = inComponent.resolveUninstallBlock(inProcedureName,
                                                 CallSpec.PUBLIC);
        } else if (inStepType.equals(NamedBlockType.CONTROL)) {
            block = inComponent.resolveControlBlock(inProcedureName,
                                                 CallSpec.PUBLIC);
        }
        // An unknown type and an unresolved name both end here. The message carries the type and
        // the procedure name.
        if (null == block) {
            String stepDescription = inStepType.toString();
            ROXMessage message = new ROXMessage("pe.AUTOGENERATION_BAD_BLOCK",
                                                new Object[]{stepDescription, inProcedureName});
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString(message), this);
            }
            throw new PlanExecutionException(message);
        }
        return block;
    }

    /**
     * Retrieve the system component for the specified ID.
     *
     * @throws PlanExecutionException if the component can't be found.
     */
    protected Component getComponent(ComponentID inComponentID)
        throws
        PlanExecutionException
    {
        try  {
            // RPC and persistence failures are both reported as component not found. The original
            // exception is only logged.
            return inComponentID.getByIDQuery().select();
        }

            // if the component isn't there, complain
        catch (RPCException e) {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ROXMessageManager.messageAsString(
                                 "pe.COMPONENT_NOT_FOUND_DB"), e, this);
            }
            throw new PlanExecutionException("pe.COMPONENT_NOT_FOUND_DB");
        }
        catch (PersistenceManagerException e) {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ROXMessageManager.messageAsString(
                                 "pe.COMPONENT_NOT_FOUND_DB"), e, this);
            }
            throw new PlanExecutionException("pe.COMPONENT_NOT_FOUND_DB");
        }
    } // end of 'getComponent()'

    /**
     * Validate that the passed in arguments are valid.  If not,
     * then throws an exception.
     */
    private void validateArguments(ComponentID inComponentID,
                                   String inProcedureName,
                                   NamedBlockType inProcedureType)
        throws
        PlanExecutionException
    {
            // if the component ID is null, bail
        if (null == inComponentID) {
            throw new PlanExecutionException("pe.AUTOGENERATION_BAD_COMPONENT");
        }

            // null proc name
        if (null == inProcedureName) {
            // Only null is rejected here; an empty procedure name is left to block resolution.
            throw new PlanExecutionException("pe.AUTOGENERATION_BAD_PROCEDURE");
        }
    } // end of 'validateArguments()'

    /**
     * Same as above, but checks to make sure that there is a non null
     * non-empty list of target paths, too.
     */
    private void validateArguments(ComponentID inComponentID,
                                   String inProcedureName,
                                   NamedBlockType inProcedureType,
                                   String[] inProcedureTargets)
        throws
        PlanExecutionException
    {
        validateArguments(inComponentID, inProcedureName, inProcedureType);
            // not recording any paths?  bail.
        if (null == inProcedureTargets || inProcedureTargets.length==0 ) {
            throw new PlanExecutionException("pe.AUTOGENERATION_NO_PATHS");
        }
    } // end of 'validateArguments()'


    /**
     * This class finds a plan that will do what the user asks.  It first
     * will attempt to use an existing plan but, if it must, it will
     * create a new one.  Saving the plan is optional.
     *
     */
    protected static class PlanFinder {

        /** the component */
        private Component      mComponent;

        /** the procedure name */
        private String        mProcedureName;

        /** the procedure target */
        private String         mProcedureTarget;

        /** the procedure type */
        private NamedBlockType mProcedureType;


        /**
         * This method creates a simple plan finder
         * which can build one-step plans that run
         * on one host.
         */
        protected PlanFinder(Component inComponent,
                           String          inProcedureName,
                           NamedBlockType  inProcedureType,
                           String          inProcedureTarget) {

            mComponent        = inComponent;
            mProcedureName    = inProcedureName;
            mProcedureType    = inProcedureType;
            mProcedureTarget  = inProcedureTarget;
        }

        /**
         * This method creates a master plan finder which can build
         * complex plans that call subplans on multiple targets.  The
         * component is passed in, but everything else is a little
         * vague at this time.
         */
        protected PlanFinder(Component inComponent,
                             String[] inProcedureNames,
                             NamedBlockType[] inProcedureTypes,
                             String[] inProcedureTargets){
            // Only the component is kept. Procedure name, type and target stay null, so a plan
            // built by this finder is named from the component name and timestamp alone and gets
            // an empty description.
            mComponent = inComponent;
        }

        /**
         * This method creates a master plan finder which can build
         * complex plans that call one other subplan on multiple targets.
         * The component is passed in, but everything else is a little
         * vague at this time.
         */
        protected PlanFinder(Component inComponent,
                             String inProcedureName,
                             NamedBlockType      inProcedureType,
                             String[] inProcedureTargets){
            // The target array is not kept, so mProcedureTarget stays null and the marker saved
            // for a master plan records a null target.
            mComponent = inComponent;
            mProcedureName  = inProcedureName;
            mProcedureType  = inProcedureType;

        }

        /**
         * Retrieves an existing plan that can be used to execute the
         * specified procedure on the specified component on the specified
         * host, or creates a new one if none is available.  The plan
         * is saved.
         *
         * @return An XML plan with the given execsteps that call the
         * specified procedure on the specified component.  The plan will
         * have a set of parameters.
         */
        protected ExecutionPlan getPlan(StepPackage[] inSteps)
            throws RPCException,
                   PersistenceManagerException, PlanExecutionException


        {
            // Saves the plan, looking for a reusable one first.
            return getPlan(inSteps, true, true);
        }

        /**
         * Retrieves an existing plan that can be used to execute the
         * specified procedure on the specified component on the specified
         * host, or creates a new one if none is available.  If desired,
         * the plan can persist.  An existing plan is only looked up
         * when the plan is to be persisted.
         *
         * @return An XML plan with the given execsteps that call the
         * specified procedure on the specified component.  The plan will
         * have a set of parameters.
         */
        protected ExecutionPlan getPlan(StepPackage[] inSteps,
                                        boolean       inShouldPersist,
                                        boolean       inLookForPlan)
            throws RPCException,
                   PersistenceManagerException, PlanExecutionException
        {

            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                Logger.debug("Plan finder is searching for a plan...", LOGGER_AUTOGEN);
            }

               // need to try to find an existing plan to use
            ExecutionPlan thePlan = null;
            boolean newAGCreated = false;

            // pull out the execsteps and params
            ExecStep[] steps = new ExecStep[inSteps.length];
            PromptParamList finalParamList = new PromptParamList();
            for (int s = 0; s < inSteps.length; s++) {
                steps[s] = inSteps[s].getStep();
                PromptParamList list = inSteps[s].getParamList();
                // A step with no params list contributes nothing.
                if (null == list) {
                    continue;
                }
                String[] varNames = list.getVarNames();
                for (int v = 0; v < varNames.length; v++) {
                    // The params of all steps are merged into one list, in step order.
                    finalParamList.addParam(list.getParam(varNames[v]));
                }
            }

            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                Logger.debug("Plan finder has the following steps with which to work:\n" +
                             java.util.Arrays.asList(steps), LOGGER_AUTOGEN);
            }

            // Existing plans are looked up only when the result will also be saved. Every other
            // flag combination always builds a fresh plan.
            if (inShouldPersist && inLookForPlan) {

                   // first, figure out which AG planfile we would use,
                    // if any.  that will tell us which plan to run
                if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                    Logger.debug("Plan finder is looking for a plan in the db: " +
                                 mComponent.getID() + "|" +
                                 mProcedureName + "|" +
                                 mProcedureTarget + "|" +
                                 mProcedureType,
                                 LOGGER_AUTOGEN);
                }

                // Markers are keyed by component ID, procedure name, target and type. Any one of
                // them differing means no match.
                AutoGeneratedPlan agPlan = AutoGeneratedPlan.
                    getAutoGeneratedPlan(mComponent.getID(),
                                         mProcedureName,
                                         mProcedureTarget,
                                         mProcedureType);
                if (null != agPlan) {
                    if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                        Logger.debug("A matching plan was found:\n" +
                                     agPlan.getPlan().writeToXML(),
                                     LOGGER_AUTOGEN);
                    }

                    // A stored marker wins outright. Its plan is returned as stored, and the
                    // steps, params, description and host-set limit gathered above are neither
                    // applied nor saved.
                    return agPlan.getPlan();
                }

                   // We might still have the plan in the database, but no
                    // plan line.  Grab the most recent plan that matches;
                    // a new AG plan entry is needed either way.
                if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                    Logger.debug("No matching plan was found, searching for a plan " +
                                 "for the component line: " +
                                 mComponent.getID(),
                                 LOGGER_AUTOGEN);
                }

                // This lookup ignores the target, so a plan made for one target can be reused for
                // another. Its steps, description and params are then overwritten below, and it is
                // saved again under a new marker for this target.
                thePlan = AutoGeneratedPlan.
                    getMostRecentPlanForComponent(mComponent.getID(),
                                                  mProcedureName,
                                                  mProcedureType);

                    // no matching plan marker exists, so one must be saved
                newAGCreated = true;

                if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                    Logger.debug("Search for existing plan line returned:\n" +
                                 (null == thePlan ? "null" :
                                  thePlan.writeToXML()),
                                 LOGGER_AUTOGEN);
                }
            }

            // check to see if there's anything there.
            if (null == thePlan) {
                if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                    Logger.debug("No helpful plan exists, must create a new one...", LOGGER_AUTOGEN);
                }
                // A new plan belongs to the system plugin and lives in the autogen folder, which
                // are exactly the two places the save below is granted write on.
                thePlan = new ExecutionPlan(SystemPluginConstants.
                                            getInstance().
                                            SYSTEM_PLUGIN_ID);
                   // auto gen folder
                thePlan.setPath(SystemPluginConstants.getInstance().AUTOGEN_FOLDER_ID);

                String name             = generateAutogenPlanName(mComponent, mProcedureName, mProcedureType);
                thePlan.setName(name);

                    // the plan entry in the DB doesn't exist,
                    // and we need to make one
                newAGCreated = true;
                if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                   Logger.debug("New plan is:\n" + thePlan.writeToXML(), LOGGER_AUTOGEN);
                }
            }

            // From here on, reused and new plans alike get the current steps, description, params
            // and host-set limit. A reused plan keeps its own name and folder.
            thePlan.setExecSteps(steps);

               // set description
            String description      = generateAutogenPlanDescription(mComponent, mProcedureName, mProcedureType);
            thePlan.setDescription(description);

               // set params
            addParams(thePlan, finalParamList);

               // save at the end. will save params and exec steps.
               // set limit to host set
            thePlan.setLimitToHostSet(mComponent.getLimitToHostSet());

            // An unsaved plan skips the save, the marker and the class map cache removal.
            if (inShouldPersist) {
                if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                   Logger.debug("Saving plan...", LOGGER_AUTOGEN);
                }
                // The anonymous action below can only refer to a final local, hence this copy.
                final ExecutionPlan planToSave = thePlan;

                   // create a permissions object and add write on the autogen folder
                Permissions tempPerms = new Permissions();
                tempPerms.add(new FolderPermission
                              (SystemPluginConstants.getInstance().AUTOGEN_FOLDER_ID, "write"));
                tempPerms.add(new PluginMemberWritePermission
                              (SystemPluginConstants.getInstance().SYSTEM_PLUGIN_ID));

                   // get an ACC with the additional permissions
                java.security.AccessControlContext acc = null;
                try {
                    // If the user subsystem is unavailable, the plan is not saved and no marker is
                    // written.
                    acc = Server.getApp().getUserDBSubsystem().getAccessControlManager().
                        addToCurrent(tempPerms);
                } catch (UnsupportedSubsystemException e) {
                    throw new PlanExecutionException(e);
                }

                try {
                    // The save runs with the caller's context plus write on the autogen folder and
                    // on the system plugin's members, so the caller needs neither right of its
                    // own.
                    java.security.AccessController.doPrivileged(
                            new java.security.PrivilegedExceptionAction() {
                                   public Object run()
                                       throws PersistenceManagerException,
                                              RPCException {
                                       planToSave.save(null);
                                       return null;
                                   }
                               }, acc);
                } catch (java.security.PrivilegedActionException e) {
                    // The cause is passed on, so callers see the PersistenceManagerException or
                    // RPCException thrown by save rather than the wrapper.
                    throw new PlanExecutionException(e.getCause());
                }
                thePlan = planToSave;

                   // drop the system plugin from the class map cache
                    // now that one of its members has been saved
                PluginImplTable.DEFAULT.getClassMap().
                    removeCacheObject(
                            SystemPluginConstants.getInstance().
                            SYSTEM_PLUGIN_ID);

                // When persisting, this flag is always true here, since both the lookup path and
                // the new-plan path set it. The marker is written only after the plan save, so it
                // refers to a stored plan.
                if (newAGCreated) {
                    AutoGeneratedPlan agPlan =
                        new AutoGeneratedPlan(mComponent.getID(),
                                              thePlan.getID(),
                                              mProcedureName,
                                              mProcedureTarget,
                                              mProcedureType,
                                              1);

                    if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                       Logger.debug("Saving plan marker: " + agPlan,
                                    LOGGER_AUTOGEN);
                    }

                    agPlan.save();
                }
            }

            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                Logger.debug("Plan finder returning plan:\n" + thePlan.writeToXML(),
                             LOGGER_AUTOGEN);
            }

            return thePlan;
        }

    /**
     * Internal helper method that is used to iterate through the
     * list of params and add them to the plan.  If a param fails
     * validation, it is added with its value cleared.
     */
    private void addParams(ExecutionPlan   plan,
                           PromptParamList origParamList) {

        // validate each param on its own by setting it as the plan's
        // only param.  A param that fails keeps its name, prompt and
        // display mode, but loses its value.

        PromptParamList validParamList = new PromptParamList();

        String[] varNames = origParamList.getVarNames();
        for (int p = 0; p < varNames.length; p++) {
            PromptParam curParam  = origParamList.getParam(varNames[p]);

            PromptParamList tmpParamList = new PromptParamList();
            tmpParamList.addParam(curParam);
            // Each param is validated alone by making it the plan's only param, so one bad value
            // cannot fail its neighbours. The full list replaces these temporary settings at the
            // end.
            plan.setParams(tmpParamList);
            try {
                ConfigGenerator.validatePlanParams(plan);
            } catch (ConfigGenException e) {
                // A param that fails validation is kept with its value cleared rather than
                // dropped, so the plan still prompts for it.
                curParam = new PromptParam(curParam.getName(), null,
                                           curParam.getPrompt(),
                                           curParam.getDisplayMode());
            }
            // Params keep the order in which the original list returns their names.
            validParamList.addParam(curParam);
        }
        plan.setParams(validParamList);
    }

        /**
         * This method generates an autogen plan name.  It sleeps
         * for a millisecond before taking the timestamp for the
         * last part, so try to minimize the number of times it
         * is called if you can.
         */
        protected String generateAutogenPlanName(Component inComponent,
                                               String          inProcedureName,
                                               NamedBlockType  inProcedureType) {
            // Example: component "web", type INSTALL and procedure "deploy" give "web-", then the
            // install abbreviation, then "-deploy-", then the current milliseconds.
            StringBuffer name = new StringBuffer();
            try {
                // The pause keeps names generated back to back on this thread from sharing a
                // millisecond suffix, within the clock's resolution.
                Thread.sleep(1);
            } catch (InterruptedException ie) {}
            String token;

            // A component name of 300 characters contributes only its first 244.
            token = inComponent.getName();
            if (token.length() > 245) {
                token = token.substring(0, 244);
            }
            name.append(token).append("-");

            // A null or unrecognised type adds no abbreviation, and a null procedure name adds
            // nothing either. The name can therefore shrink to the component name, a dash and the
            // milliseconds.
            if (null != inProcedureType) {
                if (inProcedureType.equals(NamedBlockType.INSTALL)) {
                    name.append(ROXMessageManager.
                                messageAsString("pe.INSTALL_ABREV")).
                        append("-");
                } else if (inProcedureType.equals(NamedBlockType.UNINSTALL)) {
                    name.append(ROXMessageManager.
                                messageAsString("pe.UNINSTALL_ABREV")).
                        append("-");
                } else if (inProcedureType.equals(NamedBlockType.CONTROL)) {
                    name.append(ROXMessageManager.
                                messageAsString("pe.CALL_ABREV")).
                        append("-");
                }

            }

            token = inProcedureName;
            if (null != token) {
                if (token.length() > 245) {
                    token = token.substring(0, 244);
                }
                name.append(token).append("-");
            }

            name.append(System.currentTimeMillis());

            if (Logger.isDebugEnabled(LOGGER_AUTOGEN)) {
                Logger.debug("Plan finder generating plan name:" + name.toString(),
                             LOGGER_AUTOGEN);
            }

            return name.toString();
        }

        /**
         * Returns the localised description for the step type, filled with the procedure name and
         * the component name. A null or unrecognised type yields an empty string.
         */
        protected String generateAutogenPlanDescription(Component inComponent,
                                                  String          inProcedureName,
                                                  NamedBlockType  inProcedureType) {


            if (null != inProcedureType) {
                if (inProcedureType.equals(NamedBlockType.INSTALL)) {
                    return ROXMessageManager.
                    messageAsString("pe.AUTOGENERATION_INSTALL_DESCRIPTION",
                                    new Object[]{inProcedureName,
                                                 inComponent.getName()});
                } else if (inProcedureType.equals(NamedBlockType.UNINSTALL)) {
                    return ROXMessageManager.
                    messageAsString("pe.AUTOGENERATION_UNINSTALL_DESCRIPTION",
                                    new Object[]{inProcedureName,
                                                 inComponent.getName()});
                } else if (inProcedureType.equals(NamedBlockType.CONTROL)) {
                    return ROXMessageManager.
                    messageAsString("pe.AUTOGENERATION_CALL_DESCRIPTION",
                                    new Object[]{inProcedureName,
                                                 inComponent.getName()});
                }

            }
            // An empty description is returned for a null or unrecognised type.
            return new String();
        }
   }



   /**
    *  This little class packages an execution step and a list of params
    *  that the plan needs to have additionally in order to run this
    *  step.
    */
   protected static final class StepPackage {

       /** the step **/
       private ExecStep mStep;

       /** the list **/
       private PromptParamList mList;

       protected StepPackage(ExecStep inStep,
                             PromptParamList inParamList) {
          mStep = inStep;
          mList = inParamList;
       }

       public ExecStep getStep() {
           return mStep;
       }

       public PromptParamList getParamList() {
           return mList;
       }
   }

}
