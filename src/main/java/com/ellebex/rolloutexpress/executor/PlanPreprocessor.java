package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.executor.target.HostResolver;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VariableSettingsSelector;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Walks a compiled plan after the prompts were answered. For each simple subplan it checks the
 * chosen component builds, saves a SubplanInfo, stores its install data in the TaskInfo and
 * records the physical hosts of its targets.
 */
public class PlanPreprocessor extends InstallStepGathererTraverser {

    /**
     * Indexed by overall subplan index. The slot read in subplanEntered must hold the prompt for
     * that subplan.
     */
    private SubplanPrompt[] mSubplanPrompts;
    private HostResolver mHostResolver;
    private TaskInfo mTaskInfo;
    /**
     * Keyed by physical host ID, so a host reached from several targets or subplans is kept once.
     * A later put replaces the earlier Host.
     */
    private HashMap /*<HostID,Host>*/ mPhysicalHosts;

    // -- Used during processing --

    /**
     * The SubplanInfo's created so far, in the order their subplans were
     * processed.
     */
    private Vector mSubplanInfos;

    /**
     * Used to generate the variable settings for the selected components.
     */
    private ConfigGenSubsystem mConfigGenSystem;

    /**
     * The SubplanPrompt of the subplan that is currently being worked on,
     * and the component selectors gathered for it so far.
     */
    private SubplanPrompt mCurrSubplanPrompt;
    /**
     * Holds one selector per install step, in step order. Its size is also the index of the next
     * selector to take from the prompt. It is replaced on each subplanEntered.
     */
    private Vector mCurrComponentSelectors;

    /**
     * Instantiates the Processor, performing any necessary setup for
     * processing.
     *
     * @param inPrompts The prompts we gathered from our previous operation.
     * @param inApplication The application subsystem that we are running in.
     * This should be the subsystem that we are preprocessing the plan for.
     */
    public PlanPreprocessor(HostResolver inResolver, SubplanPrompt[] inPrompts, Application inApplication, TaskInfo inTaskInfo)
        throws PlanExecutionException
    {
        mSubplanPrompts = inPrompts;
        mSubplanInfos = new Vector();
        mHostResolver = inResolver;
        mTaskInfo = inTaskInfo;
        mPhysicalHosts = new HashMap();
        // Without the config-gen subsystem no variable settings can be generated, so construction
        // fails as a PlanExecutionException.
        try {
            mConfigGenSystem = inApplication.getConfigGenSubsystem();
        }
        catch (UnsupportedSubsystemException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    //--------------------------------------------------------------
    //                    LeafStepGathererTraverser
    //                         Implementation
    //--------------------------------------------------------------

    /**
     * @see LeafStepGathererTraverser#getResults
     */
    public Object getResults() {
        return getSubplanInfos();
    }

    /**
     * One Host per distinct physical host ID across all subplans exited so far. The order follows
     * the HashMap, not subplan order.
     */
    public Host[] getPhysicalHosts() {
        return (Host[])
            mPhysicalHosts.values().toArray(new Host[mPhysicalHosts.size()]);
    }

    /**
     * @see #getResults
     */
    public SubplanInfo[] getSubplanInfos() {
        // The result is in the order subplans were exited.
        return (SubplanInfo[])CollectionUtil.mapClass(mSubplanInfos,
                SubplanInfo[].class);
    }

    /**
     * Prepares for processing the subplan.
     */
    public void subplanEntered(CompiledSimpleSubplan inSubplan, CompiledPlan inPlan) {
        // Relies on the prompts array being indexed the same way the prompt collector filled it.
        mCurrSubplanPrompt = mSubplanPrompts[inSubplan.getSubplanIndex()];
        mCurrComponentSelectors = new Vector();
    }

    /**
     * Completes preprocessing for the subplan.
     */
    public void subplanExited(CompiledSimpleSubplan inSubplan, CompiledPlan inPlan) throws PlanExecutionException {

        try {
            // Both arrays below are parallel to the selector list. Entry i belongs to the i-th
            // install step and is passed to SubplanInfo in that alignment.
            int numComps = mCurrComponentSelectors.size();
            ComponentsInstallDataList theInstallData
                = new ComponentsInstallDataList();

            GeneratedVariableSettingsID[] userSpecifiedVars = new GeneratedVariableSettingsID[numComps];
            ComponentID[] theCompIDs = new ComponentID[numComps];
            ComponentID currComponentID;
            ComponentVariableSettings currVarSettings;
            VariableSettingsSelector theVarSelector;

            for (int i = 0; i < numComps; i++) {

                ComponentSelector currCompSelector = (ComponentSelector)mCurrComponentSelectors.get(i);

                // Get the selected variable settings and save them to the DB
                theVarSelector = currCompSelector.getCurrent();
                // Checked again here because a selector can also lack a component. The message
                // reports the zero-based step position i, not a component name.
                if (theVarSelector == null || theVarSelector.getComponent() == null) {
                    throw new PlanExecutionException(
                        new ROXMessage("pe.NO_COMPONENT_BUILDS",
                            new Object[] {new Integer(i), inSubplan.getName()}));
                }

                // Get the componentID from the select components.
                currComponentID = theVarSelector.getComponent().getID();
                Component currComponent = currComponentID.getByIDQuery().select();
                theCompIDs[i] = currComponentID;

                // Null settings give a null generated-settings entry, not a failure.
                currVarSettings = theVarSelector.getCurrent();

                // If the component has variables but the prompt returned no var settings, then just
                // record a null 'generated settings' in the column.  If the component has no
                // settings, then there is no point in having a variable settings record at all.
                userSpecifiedVars[i] = (currVarSettings != null)
                    ? mConfigGenSystem.generateVariableSettings(currVarSettings)
                    : null;

                currComponent.enableHierarchyWrites();

                ComponentInstallData theCid = new ComponentInstallData(currComponent, userSpecifiedVars[i]);

                theInstallData.addComponentInstallData(theCid);
            }

            // Targets are resolved only after every component passed its check. A missing build
            // therefore fails before any host lookup or save.
            Target[] subplanTargets = resolveTargets(
                                                     mCurrSubplanPrompt.getTargets(), mHostResolver, mCurrSubplanPrompt.getLimitToHostSet());

            // Record the physical host of each target.
            for (int i=0; i < subplanTargets.length; i++) {
                // Two targets on one physical host collapse to a single map entry.
                mPhysicalHosts.put(subplanTargets[i].getPhysicalHostID(),
                                   subplanTargets[i].getPhysicalHost());
            }

            // The save comes before the list add and putInstallData. A failing save leaves this
            // subplan in neither.
            SubplanInfo theInfo = new SubplanInfo(mCurrSubplanPrompt, userSpecifiedVars, theCompIDs, subplanTargets, mTaskInfo, inSubplan.getSubplanIndex());

            // Save the SubplanInfo to the DB
            theInfo.save();

            // Keep track of the SubplanInfo thus created
            mSubplanInfos.add(theInfo);


            mTaskInfo.putInstallData(theInfo, theInstallData);
        }
        catch (PlanExecutionException ex) {
            // Passes PlanExecutionException through unchanged so the broader EllebexException
            // handler below does not wrap it a second time.
            throw(ex);
        }
        catch (EllebexException e) {
            throw new PlanExecutionException(e);
        }
    }

    /**
     * Returns the array of Targets that will be used to deploy a call to
     * the specified subplan.
     *
     * @param inHostIDs The raw HostIDs that are associated with this
     * subplan.  Each raw HostID is converted to a Target; duplicate
     * Targets are dropped.
     * @param inLimitToHostSet If not null, the name of the host set that
     * all of inHostIDs must belong to.
     *
     * @return An array of targets the subplan will be run against.
     */
    public static Target[] resolveTargets(HostID[] inHostIDs, HostResolver inResolver, String inLimitToHostSet)
        throws PlanExecutionException
    {
        // dupesSet holds TargetIDs, and targets keeps first-seen order. An empty inHostIDs gives
        // an empty array, and a null one fails here.
        HashSet dupesSet = new HashSet(inHostIDs.length);
        Vector targets = new Vector(inHostIDs.length);
        try {
            HostIDSet hostsInSet = null;
            Vector hostsNotInSet = new Vector();

            // Any NoResultsFoundException thrown inside this try is reported as the named host set
            // not existing.
            if (inLimitToHostSet != null) {

                // If the client gave us a value for inLimitToHostSet, then make sure that
                // each of the hosts defined by inHostIDs actually BELONG to this set.
                HostSetID setID = SingleHostSetQuery.byName(inLimitToHostSet).selectSummaryView().getID();
                SummaryHost[] allHosts = setID.getAllHostsQuery().selectSummaryView();
                hostsInSet = new HostIDSet();
                for (int i=0; i < allHosts.length; i++)
                    hostsInSet.add(allHosts[i].getID());

            }

            // Every host outside the set is gathered before failing, so the error lists all of
            // them and not just the first. Hosts inside the set are still resolved during this
            // loop.
            for (int i=0; i < inHostIDs.length; i++) {

                // If a limited host set is present, then only allow the hosts in the set to resolve.
                // If we found a physical host id that does not belong to the set, then record it
                // for later error reporting.
                if (hostsInSet != null) {
                    if (hostsInSet.contains(inHostIDs[i])) {
                        resolveTargetAndAddNonDupes(
                                                    inHostIDs[i], inResolver, targets, dupesSet);
                    }
                    else {
                        // We found a host that did not belong to the specified set.
                        // Gather up the name of the targeted system for error reporting
                        // further down.
                        SummaryHost nonSetHost = inHostIDs[i].getByIDQuery().selectSummaryView();
                        hostsNotInSet.add(nonSetHost.getName());
                    }
                }
                else {
                    // No limited host set -- just resolve the host
                    resolveTargetAndAddNonDupes(
                                                inHostIDs[i], inResolver, targets, dupesSet);
                }
            }

            // For example, two outside hosts named a and b produce the text "a,b" in
            // pe.TARGET_NOT_IN_SET.
            if (hostsNotInSet.size() > 0) {
                // Some of the hosts did not belong to the specified host set.
                // Format some nice error output based on the hosts that did not belong to the set
                String[] allNames = (String[])hostsNotInSet.toArray(new String[hostsNotInSet.size()]);
                throw new PlanExecutionException(new ROXMessage(
                    "pe.TARGET_NOT_IN_SET", Util.getStringFromArray(allNames, ","), inLimitToHostSet));
            }
        }
        catch (NoResultsFoundException ex) {
            // inLimitToHostSet does not resolve into a HostSet.
            throw new PlanExecutionException(new ROXMessage(
                "pe.HOST_SET_DNE_FOR_LIMIT", inLimitToHostSet));
        }
        catch (PersistenceManagerException ex) {
            throw new PlanExecutionException(ex);
        }
        catch (com.ellebex.rolloutexpress.net.rpc.RPCException ex) {
            throw new PlanExecutionException(ex);
        }

        // Input order with duplicates removed. For IDs [h1, h2, h1] the result is two targets, h1
        // then h2, when each ID yields its own TargetID.
        return (Target[])targets.toArray(new Target[targets.size()]);
    }

    // Creates a Target for the HostID inHostID and adds it to inTargets if
    // its TargetID is not already in inDupesSet.  For each Target added to
    // inTargets, an entry in inDupesSet is added based on the Target's
    // TargetID.
    private static void resolveTargetAndAddNonDupes(HostID inHostID,
                                                    HostResolver inResolver,
                                                    Vector inTargets,
                                                    HashSet inDupesSet)
        throws PersistenceManagerException, RPCException, PlanExecutionException
    {
        Target theTarget = Target.create(inHostID, inHostID, inResolver);
        // HashSet.add returns false for a TargetID already present, so the first Target for a
        // given TargetID is kept.
        if (inDupesSet.add(theTarget.getID())) {
            inTargets.add(theTarget);
        }
    }


    //--------------------------------------------------------------
    //                 InstallStepGathererTraverser
    //                       Implementation
    //--------------------------------------------------------------

    /**
     * Processes an install step.
     */
    protected void handleInstallStep(InstallStep inInstallStep, int inStepNum,
        CompiledSimpleSubplan inSubplan, CompiledPlan inPlan
    ) throws PlanExecutionException {
        // The n-th install step takes the n-th selector of the prompt. This traversal must meet
        // install steps in the same order as the prompt collector, or steps get the wrong
        // component.
        ComponentSelector theCompSelector = mCurrSubplanPrompt.getComponentSelector(mCurrComponentSelectors.size());
        VariableSettingsSelector theSelector =  theCompSelector.getCurrent();
        // Fails at the step itself, naming the component, before subplanExited ever runs.
        if (theSelector == null) {
            throw new PlanExecutionException(
                new ROXMessage("pe.NO_COMPONENT_BUILDS",
                    new String[] {theCompSelector.getComponentRef().getComponentName(), inSubplan.getName()}));
        }
        mCurrComponentSelectors.add(theCompSelector);
    }

}
