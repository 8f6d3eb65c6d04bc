package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentReferrer;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;

/**
 * Rollout Express execution plan.  An execution plan is a complex
 * structure which describes an algorithm to be executed by the
 * Rollout Express engine to install an application in a target environment.
 * An execution plan must be installed in a folder which has an associated
 * plugin, and the plan might reference other plans/components which
 * belong to the plugin.
 */
public class ExecutionPlan extends SummaryExecutionPlan
                           implements ExecutionPlanData, Cloneable,
                                      ComponentReferrer,
                                      ExecutionPlanReferrer {
    /**
     * A boolean indicating whether of not this plan is referencing internal
     * copied data or pointing directly to the underlying object. Any modifications
     * of the plan must detect this and use the appropriate data (if the case,
     * this boolean should be set to true after referencing a copy)
     */
    private boolean mPlanIsCopy;

    //---------------------------------------------------------------------
    //
    // Construction/Initializtion
    //
    //---------------------------------------------------------------------

    /**
     * Default constructor. Creates a new plan backed by its own data.
     */
    public ExecutionPlan() {
        super(ExecutionPlanImpl.create());
        // The plan owns a freshly created impl, so no copy is needed before writing.
        mPlanIsCopy = true;
    }

    /**
     * Constructor for plans to refer to components in a specific plugin.
     */
    public ExecutionPlan(PluginID plugin) {
        super(ExecutionPlanImpl.create(plugin));
        mPlanIsCopy = true;
    }

    /**
     * Initialize the implementation object with a persister-loaded plan.
     *
     * @param plan the underlying plan, shared until the first modification
     */
    ExecutionPlan(ExecutionPlanImpl plan) {
        super(plan);
        // The persister-loaded impl is shared and must not be written to. The first modification
        // clones it.
        mPlanIsCopy = false;
    }

    /**
     * Indicates that this plan makes a modification, and retrieves the plan
     * that should be modified. If the underlying plan isn't a copy of the
     * original data, forcefully make a copy now.
     *
     * @return the ExecutionPlanImpl to modify
     */
    ExecutionPlanImpl getMutablePlan() {
        // Copy-on-write: every setter, read and save goes through here, while pure reads use
        // getPlan. Calling getPlan in a setter would change the shared loaded data.
        if (!mPlanIsCopy) {
            setPlan((ExecutionPlanImpl) getPlan().clone());
            mPlanIsCopy = true;
        }
        return getPlan();
    }

    //---------------------------------------------------------------------
    //
    // Fulfillment of ExecutionPlanData Interface
    //
    //---------------------------------------------------------------------

    /**
     * Set the name of this plan.
     *
     * @param name the name to use.
     */
    public void setName(String name) {
        getMutablePlan().setName(name);
    }

    /**
     *   Set the path in which this plan lives.
     */
    public void setPath(FolderID path) { getMutablePlan().setPathID(path); }

    /**
     * Set the description for this plan.
     *
     * @param desc the description to use.
     */
    public void setDescription(String desc) {
        getMutablePlan().setDescription(desc);
    }

    /**
     * Get the schema version of this execution plan document.
     */
    public String getSchemaVersion() {
        return getPlan().getSchemaVersion();
    }

    /**
     * Set the schema version for this execution plan document.
     */
    public void setSchemaVersion(String inValue) {
        getMutablePlan().setSchemaVersion(inValue);
    }

    /**
     * Get the execution mode of this plan, specifying the sychronization
     * requirements for any steps comprising the plan.
     *
     * @return the mode
     */
    public ExecutionMode getExecutionMode() {
        return getPlan().getExecutionMode();
    }

    /**
     * Set the execution mode of this plan.
     */
    public void setExecutionMode(ExecutionMode executionMode) {
        getMutablePlan().setExecutionMode(executionMode);
    }

    /**
     * All plans may have execution constraints related to the
     * environment complex which is being deployed to, in addition
     * to any requirements the plan might have.
     *
     * @return the name of the host set this plan may be executed upon,
     *         or null if there is no limitation
     */
    public String getLimitToHostSet() {
        return getPlan().getLimitToHostSet();
    }

    /**
     * Set the name of the host set this plan may be executed upon.
     */
    public void setLimitToHostSet(String name) {
        getMutablePlan().setLimitToHostSet(name);
    }


    /**
     * All plans may have a set of parameters which can prompt
     * the user for information required by the plan.
     */
    public PromptParamList getParams() {
        return getPlan().getParams();
    }

    /**
     * Sets the list of parameters which must be prompted for before
     * the plan is retrieved for execution.
     *
     * @param params a list of prompt parameters to be presented to
     *               the user when preparing the plan for invocation.
     */
    public void setParams(PromptParamList params) {
        getMutablePlan().setParams(params);
    }


    /**
     * Compound execution plans may define variables which can
     * only be referenced within the users of this execution
     * plan.
     *
     * @return the local variables established by this plan.
     */
    public VariableSettingsSource getLocalVars() {
        return getPlan().getLocalVars();
    }


    /**
     * Sets the list of local variables defined by this plan.
     *
     * @param localVars a list of local variables for use when evaluating
     *                  the execution steps in this plan.
     */
    public void setLocalVars(VariableSettingsSource localVars) {
        getMutablePlan().setLocalVars(localVars);
    }


    /**
     * Indicate whether this plan is composed of other execution plans, or is itself
     * a primitive execution plan.
     *
     * @return true if this plan is composed of ExecutionPlans; otherwise, false.
     */
    public boolean isCompositePlan() {
        return getPlan().isCompositePlan();
    }


    /**
     * Indicate whether this plan is composed of executable steps, all of which
     * are simple steps (have no composite child plans).
     *
     * @return true if this plan is composed of ExecuteableSteps, which have
     *         no ExecutionPlans; otherwise, false.
     */
    public boolean isSimplePlan() {
        return getPlan().isSimplePlan();
    }


    /**
     * Get the constituent execution steps which comprise this plan.
     *
     * @return an array of executable or execution plan steps.
     */
    public ExecStep[] getExecSteps() {
        return getPlan().getExecSteps();
    }


    /**
     * Set the constituent execution steps which comprise this plan.
     */
    public void setExecSteps(ExecStep[] inSteps) {
        getMutablePlan().setExecSteps(inSteps);
    }

    /**
     * Get the categories of this execution plan
     */
    public CategoryIDSet getCategories() {
        return getPlan().getCategories();
    }

    /**
     * Set the categories for this execution plan
     */
    public void setCategories(CategoryIDSet cats) {
        getMutablePlan().setCategories(cats);
    }

    public void setVisibility(Visibility visibility) {
        getMutablePlan().setVisibility(visibility);
    }

    public void setUpdateCount(int updateCount) {
        getMutablePlan().setUpdateCount(updateCount);
    }


    //---------------------------------------------------------------------
    //
    // Read from/Write to XML
    //
    //---------------------------------------------------------------------

    /**
     *   Replace the contents of this plan from an XML document.
     *
     * @param inString a String encoded with the XML data..
     * @exception SystemModelParseException there was a problem parsing the XML.
     */
    public void readFromXML(String inString)
        throws SystemModelParseException,
               PlanDBException {
        getMutablePlan().readFromXML(inString);
    }

    /**
     *   Replace the contents of this plan from an XML document.
     *
     * @param inStream an input stream from which the XML can be read.
     * @exception SystemModelParseException there was a problem parsing the XML.
     */
    public void readFromXML(InputStream inStream)
        throws SystemModelParseException,
               PlanDBException {
        // The public overload never creates missing folders. Only package callers can ask for
        // that.
        getMutablePlan().readFromXML(inStream, false);
    }

    /**
     *   Replace the contents of this plan from an XML document.
     *
     * @param inStream an input stream from which the XML can be read.
     * @exception SystemModelParseException there was a problem parsing the XML.
     */
    void readFromXML(InputStream inStream, boolean createFolder)
        throws SystemModelParseException,
               PlanDBException {
        getMutablePlan().readFromXML(inStream, createFolder);
    }

    /**
     *   Write this plan out to XML.
     *
     *   @return a String object containing the XML.
     */
    public String writeToXML() {
        return getPlan().writeToXML();
    }

    /**
     *   Write this plan out to XML.
     *
     *   @param out the output stream to which the xml will be written.
     */
    public void writeToXML(OutputStream out) {
        getPlan().writeToXML(out);
    }


    //---------------------------------------------------------------------
    //
    // Miscellaneous
    //
    //---------------------------------------------------------------------
    public ExecutionPlan getDataClone() {
        // The package constructor marks the new plan as not a copy. The next modification
        // therefore clones again, even though the data is already a clone.
        return new ExecutionPlan((ExecutionPlanImpl) getPlan().getObjectDataClone());
    }

    /**
     * Clones this execution plan.
     *
     * @return a clone of this object.
     */
    public Object clone() {
        // An owned impl is cloned so the two plans never share mutable data. A shared impl is
        // shared again, and each plan copies it on its first write.
        if (mPlanIsCopy) {
            return new ExecutionPlan((ExecutionPlanImpl) getPlan().clone());
        }
        return new ExecutionPlan(getPlan());
    }

    /**
     * Persist this object.
     */
    public void save(VersionedSaveContext ctx)
        throws PersistenceManagerException, RPCException {
        // Saving goes through getMutablePlan, so it is treated as a modification and forces a
        // private copy of a shared impl.
        getMutablePlan().save(ctx);
    }

    void saveSameVersionMS()
        throws PersistenceManagerException {
        // As with save, this forces a private copy before writing.
        getMutablePlan().saveSameVersionMS();
    }

    /**
     * Validate this object.
     */
    public void validate()
        throws SystemModelParseException,
               PlanDBException {
        getPlan().validate();
    }



    /**
     * Check the given name for validity and throw an exception
     * if appropriate.  A null name is invalid.
     */
    public static void validateName(String name)
        throws SystemModelParseException,
               PlanDBException {
        // A null name is rejected here before it reaches XMLUtil.
        if (name == null) {
            throw PlanDBException.invalidPlanName(name);
        }
        try {
            XMLUtil.validateEntityName(name);
        }
        catch (InvalidDatatypeValueException e) {
            // A malformed name is reported as an invalid plan name. The parser exception is not
            // kept as the cause.
            throw PlanDBException.invalidPlanName(name);
        }
    }


    /**
     *  Compare the values of only the "interesting" fields of this
     *  Execution plan to another execution plan to determine if their
     *  values are equal.  Uninteresting fields such as auditing information
     *  are ignored.
     */
    public boolean equalsPlanData(ExecutionPlanData otherPlan) {
        return getPlan().equalsPlanData(otherPlan);
    }

    /**
     * Record all components directly referenced by this plan.
     *
     *  @param refs the set of NameRef objects which contain referenced IDs.
     *  @exception PersistenceManagerException if recording of a reference fails.
     */
      public void addComponentRefsMS(NameRefSet refs)
         throws PersistenceManagerException {
          getPlan().addComponentRefsMS(refs);
     }

    /**
     * Records the execution plans directly referenced by this plan.
     */
    public void addPlanRefsMS(NameRefSet refs)
        throws PersistenceManagerException {
        getPlan().addPlanRefsMS(refs);
    }
}
