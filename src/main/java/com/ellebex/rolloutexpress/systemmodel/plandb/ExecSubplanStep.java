package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * The invocation of a plan as a step in another plan.
 *
 */
public class ExecSubplanStep extends ExecStep
                             implements CompositePlanStep, AggregateStep {

    /**
     * Tag name this step is written under in plan XML.
     */
    public static final String ELEMENT_NAME = "execSubplan";

    private static final String PATH_ATTR    = "planPath";
    private static final String NAME_ATTR    = "planName";
    private static final String VERSION_ATTR = "planVersion";

    protected String  mPlanPath;     // path of execution plan
    protected String  mPlanName;     // simple name of execution plan
    protected String  mPlanVersion;  // version of execution plan
    private   ArgList mArgs;         // user-specified plan arguments

    /**
     *  Private no-arg ctor.
     */
    private ExecSubplanStep() {  }

    /**
     * Constructor from XML.
     */
    public ExecSubplanStep (Element inElement) throws SystemModelParseException {
        super(inElement);
        setPlanPath(getAttribute(inElement, PATH_ATTR));
        // DOM getAttribute returns an empty string, not null, for an absent attribute, so a parsed
        // step's name is never null. Path and version go through the inherited helper instead.
        mPlanName = inElement.getAttribute(NAME_ATTR);
        setPlanVersion(getAttribute(inElement, VERSION_ATTR));
        mArgs = new ArgList(inElement);
    }

    /**
     * Convenience ctor for a plan without arguments being
     * invoked in the same folder as the caller plan.
     */
    public ExecSubplanStep (String inPlanName, String inPlanVersion) {
        // A null path means the subplan is resolved in the caller's own folder.
        this(null, inPlanName, inPlanVersion, new ArgList());
    }

    /**
     * Constructor from args.
     */
    public ExecSubplanStep (String inPlanPath,
                            String inPlanName,
                            String inPlanVersion,
                            VariableSettingsSource args) {
        setPlanPath(inPlanPath);
        mPlanName    = inPlanName;
        setPlanVersion(inPlanVersion);
        setArgs(args);
    }

    /**
     * Get the path of the execution plan repository folder to be used
     * when resolving the name of the execution plan to be invoked.
     *
     * @return the relative path of the folder containing executeable
     * plans, where the plans are defined in XML, or null if referenced
     * execution plan is in same folder as referencing object.
     */
    public String getPlanPath() {
        return mPlanPath;
    }

    /**
     * Set the relative path name of the folder containing executable
     * plans, where the plans are defined in XML.
     * @param path the path
     */
    private void setPlanPath(String path) {
        mPlanPath = path;
    }

    /**
     * Get the name of the execution plan.
     *
     * @return the name
     */
    public String getPlanName() {
        return mPlanName;
    }

    /**
     * Set the name of the execution plan.
     */
    public void setPlanName(String inValue) {
        mPlanName = inValue;
    }

    /**
     * Get the version of the execution plan.
     *
     * @return the version
     */
    public String getPlanVersion() {
        return mPlanVersion;
    }

    /**
     * Set the version of the execution plan. An empty version is stored as null.
     */
    public void setPlanVersion(String inValue) {
        // Storing "" as null lets equals treat an empty and a missing version alike, and
        // populateXML then leaves the attribute out.
        if ("".equals(inValue)) {
            inValue = null;
        }
        mPlanVersion = inValue;
    }

    /**
     * Get values of variables to be assigned values when this plan
     * step is evaluated.
     *
     * @return the overriding variable values
     */
    public VariableSettingsSource getArgs() {
        // Returns a clone, not the held list itself.
        return (VariableSettingsSource)mArgs.clone();
    }

    /**
     * Set values of variables to be assigned values when this plan
     * step is evaluated.
     *
     * @param args the overriding variable values
     */
    private void setArgs(VariableSettingsSource args) {
        mArgs = new ArgList(args);
    }

    public ExecStep generate(ConfigGenerator generator) throws ConfigGenException {
        // The result has the same runtime type as this step, so the cast holds. Only its arguments
        // are replaced with the generated ones.
        ExecSubplanStep result = (ExecSubplanStep)super.generate(generator);
        result.mArgs = mArgs.generate(generator);

        return result;
    }

    /**
     * Write this object to XML.
     *
     * @param outXML the XML element to write out to
     */
    protected void populateXML (XML outXML) {
        // The path is left out when null, so on reading it back the plan still resolves against
        // the caller's folder.
        addAttributeIfNotNull(outXML, PATH_ATTR, getPlanPath());
        outXML.addAttribute(NAME_ATTR, mPlanName);
        if (mPlanVersion != null &&
            !mPlanVersion.equals("")) {
            outXML.addAttribute(VERSION_ATTR, mPlanVersion);
        }
        mArgs.writeToXML(outXML);
    }

    /**
     * Returns the name of this element in XML.
     */
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Compares this step to another step.
     */
    public boolean equals(ExecStep inStep) {
        if (!(inStep instanceof ExecSubplanStep)) {
            return false;
        }
        ExecSubplanStep theStep = (ExecSubplanStep)inStep;

        if (!equals(theStep.getPlanPath(), getPlanPath())) {
            return false;
        }
        if (!theStep.getPlanName().equals(mPlanName)) {
            return false;
        }
        if (!equals(theStep.getPlanVersion(), mPlanVersion)) {
            return false;
        }
        if (!mArgs.equals(theStep.mArgs)) {
            return false;
        }
        return true;
    }

    /**
     * Get the step type (exec_subplan).
     */
    public int getStepType() {
        return EXEC_SUBPLAN_STEP;
    }

    public void addPlanRefsMS(PlanNameRefAdder adder) throws Exception {
        super.addPlanRefsMS(adder);

        // The path may be relative or null, so it is resolved against the caller's declared folder
        // before the reference is recorded.
        String path = adder.getCaller().getDeclaredPath().getResolvedPath(getPlanPath());
        adder.getNameRefSet().addNameRef(getPlanName(), path);
    }

    public ExecStep updatePlanRefsMS(PlanNameRefUpdater updater) throws Exception {
        ExecSubplanStep result = (ExecSubplanStep)super.updatePlanRefsMS(updater);

        Caller              caller  = updater.getCaller();
        SummaryExecutionPlan ep      = updater.getPlan();
        String              newName = updater.getNewName();
        SummaryFolder       newPath = updater.getNewPath();

        // A relative path has to be resolved before it can be compared with the plan's full path.
        String resPath = caller.getDeclaredPath().getResolvedPath(result.getPlanPath());
        if (!isRefTo(ep, resPath)) {
            // The caller is the plan being moved and this step points elsewhere. The relative path
            // is rebuilt from the new folder so it still reaches the same target.
            if (newPath != null && usesRelativePlanPath() && samePlan(ep, caller)) {
                result.setPlanPath(newPath.findRelativePath(resPath));
            }
            return result;
        }

        if (newName != null) {
            result.setPlanName(newName);
        }

        // This is a rename only, so the path stays as it is.
        if (newPath == null) {
            return result;
        }

        String newRefPath = newPath.getFullPathString();
        // An absolute path simply takes the new full path. A self-reference becomes null, meaning
        // the same folder. Any other relative path is rebuilt from the caller's folder.
        if (usesRelativePlanPath()) {
            if (samePlan(ep, caller)) {
                newRefPath = null;
            } else {
                newRefPath = caller.getDeclaredPath().findRelativePath(newPath.getFullPathString());
            }
        }
        result.setPlanPath(newRefPath);

        return result;
    }

    private boolean usesRelativePlanPath() {
        // A null path counts as relative, since it means the caller's folder.
        return (getPlanPath() == null || !getPlanPath().startsWith("/"));
    }

    private boolean isRefTo(SummaryExecutionPlan p, String resolvedPath) {
        // Matches by name and resolved folder only. The version is ignored.
        return (p.getName().equals(getPlanName()) &&
                p.getPath().getFullPathString().equals(resolvedPath));
    }

    private static boolean samePlan(SummaryExecutionPlan p, Caller caller) {
        return (p.getName().equals(caller.getDeclaredName()) &&
                p.getPath().equals(caller.getDeclaredPath()));
    }

    void accept(PlanDBVisitor v) throws Exception {
        super.accept(v);
        v.visit(mArgs);
    }

    ExecStep accept(PlanDBTransformer t) throws Exception {
        ExecSubplanStep result = (ExecSubplanStep)super.accept(t);
        // The transformer may return different arguments, so the result keeps whatever comes back.
        result.mArgs = (ArgList)t.transform(mArgs);
        return result;
    }

    void validateNamespace(PlanDBPluginNSValidator v) throws Exception {
        super.validateNamespace(v);

        // Looks up the referenced plan by folder, name and version, then checks that its plugin
        // namespace is allowed.
        SummaryFolder f = v.getCaller().getDeclaredPath().getByResolvedPathQuery(getPlanPath()).selectSummaryView();
        SummaryExecutionPlan p = SingleExecutionPlanQuery.byName(f.getID(), getPlanName(), getPlanVersion()).selectSummaryView();
        v.getPlugin().validateNamespace(p.getPluginID(), p.getFullName(), "executionPlan");
    }
}
