/*
 * Represents a step that carries a named subplan inline, holding a name, an optional description
 * and a PlanBody. It is built either from an inlineSubplan element or by copying any
 * ExecutionPlanData. The execution-mode, host-set, local-variable and step getters all forward to
 * the body. populateXML writes the name and description as attributes and lets the body write its
 * own contents. Equality, cloning and visitor and transformer traversal likewise hand the body
 * part to PlanBody, and adding or updating plan-name references runs through those same accept
 * methods.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * A call to an embedded plan.
 *
 */
public class InlineSubplanStep
    extends ExecStep
    implements CompositePlanStep,
	       ExecutionPlanData,
	       AggregateStep {


    public static final String ELEMENT_NAME = "inlineSubplan";

    private static final String ATTR_NAME = "planName";
    private static final String ATTR_DESC = "description";

    private String mName;
    /**
     * Null when absent; an empty string is also stored as null.
     */
    private String mDescription;

    //The body is implemented by aggregation
    private PlanBody mBody;

    //for cloning only
    private InlineSubplanStep () {
    }

    public InlineSubplanStep (Element stepElement)
	    throws SystemModelParseException {

	super (stepElement);
	setName (getAttribute (stepElement, ATTR_NAME));
	setDescription (getAttribute (stepElement, ATTR_DESC));
	setBody (new PlanBody (stepElement));
    }

    /**
     * Copies the name and description and builds a new body from the given plan data.
     */
    public InlineSubplanStep (ExecutionPlanData plan) {
	setName (plan.getName ());
	setDescription (plan.getDescription ());
	setBody (new PlanBody (plan));
    }

    public String getName () {
	return mName;
    }

    private void setName (String name) {
	mName = name;
    }

    public String getDescription () {
	return mDescription;
    }

    private void setDescription (String description) {
	// An empty description becomes null, so for example "" and a missing attribute compare as
	// equal in equalsPlanData.
	if (description != null && description.length () == 0)
	    description = null;

	mDescription = description;
    }

    private PlanBody getBody () {
	return mBody;
    }

    private void setBody (PlanBody body) {
	mBody = body;
    }

    public ExecutionMode getExecutionMode () {
	return getBody ().getExecutionMode ();
    }

    public String getLimitToHostSet () {
	return getBody ().getLimitToHostSet ();
    }

    public VariableSettingsSource getLocalVars () {
	return getBody ().getLocalVars ();
    }

    public boolean isCompositePlan () {
	return getBody ().isCompositePlan ();
    }

    public boolean isSimplePlan () {
	return getBody ().isSimplePlan ();
    }

    public ExecStep[] getExecSteps () {
	return getBody ().getExecSteps ();
    }

    protected void populateXML (XML outXML) {

	addAttributeIfNotNull (outXML, ATTR_NAME, getName ());
	addAttributeIfNotNull (outXML, ATTR_DESC, getDescription ());
	getBody ().writeToXML (outXML);
    }

    public String getElementName () {
	return ELEMENT_NAME;
    }

    public boolean equals (ExecStep inStep) {
	if (!(inStep instanceof InlineSubplanStep)) {
	    return false;
	}

	InlineSubplanStep theStep = (InlineSubplanStep) inStep;

	return equalsPlanData (theStep);
    }

    /**
     * Accepts any ExecutionPlanData, not only inline steps. It compares name and description with
     * ObjectUtil.equals, then defers to the body's own comparison.
     */
    public boolean equalsPlanData (ExecutionPlanData thePlan) {
	return
	    ObjectUtil.equals (getName (), thePlan.getName ()) &&
	    ObjectUtil.equals (getDescription (), thePlan.getDescription ()) &&
	    getBody ().equalsPlanData (thePlan);
    }

    public int getStepType () {
	return INLINE_SUBPLAN_STEP;
    }


    protected Object clone () {
	InlineSubplanStep result = (InlineSubplanStep) super.clone ();
	// Gives the clone its own PlanBody copy instead of sharing the body held by this step.
	result.mBody = (PlanBody) result.mBody.clone ();
	return result;
    }

    void accept (PlanDBVisitor v) throws Exception {
	super.accept (v);
	v.visit (getBody ());
    }

    ExecStep accept (PlanDBTransformer t) throws Exception {
	InlineSubplanStep result = (InlineSubplanStep) super.accept (t);
	// The transformed body replaces the body on result.
	result.setBody (t.transform (getBody ()));
	return result;
    }

    /**
     * Adding and updating plan-name references reuse the visitor and transformer traversal, so the
     * body is walked the same way in both cases.
     */
    void addPlanRefsMS (PlanNameRefAdder adder) throws Exception {
	accept (adder);
    }

    ExecStep updatePlanRefsMS (PlanNameRefUpdater updater) throws Exception {
	return accept (updater);
    }
}
