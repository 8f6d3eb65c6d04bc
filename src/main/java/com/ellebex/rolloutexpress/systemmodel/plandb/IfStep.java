/*
 * Models a conditional plan step that is read from and written to an if element. It holds a
 * required BooleanOperator condition, a required array of then steps and an optional array of else
 * steps. The element constructor parses the condition child and the then and else blocks. The
 * programmatic constructor deep-clones the arrays it is given. populateXML writes the condition
 * and both blocks back in that order, and clone, generate and the accept methods work over the
 * same three parts, skipping the else block when it is null.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;

import java.util.Arrays;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * The ExecStep corresponding to the &lt;if&gt; element.
 *
 */
public class IfStep
    extends ExecStep
    implements SimplePlanStep, ComponentStep, TargetVariableStep {

    public static final String ELEMENT_NAME = "if";

    private static final String CONDITION_ELEM = "condition";

    private static final String THEN_ELEM = "then";
    private static final String ELSE_ELEM = "else";

    /**
     * Never null after construction, because setCondition rejects null.
     */
    private BooleanOperator mCondition;
    private ExecStep[] mThenSteps;
    /**
     * Null when there is no else block; clone, equals and both accept methods allow for that.
     */
    private ExecStep[] mElseSteps;

    //for cloning only.
    private IfStep () {
    }

    public IfStep (Element ifElem)
            throws SystemModelParseException {

	super (ifElem);

	setCondition (parseCondition (ifElem));
	// Parsed arrays are stored without copying (copy=false), unlike in the programmatic
	// constructor.
	setThenSteps (parseStepBlock (ifElem, THEN_ELEM), false);
	setElseSteps (parseStepBlock (ifElem, ELSE_ELEM), false);
    }

    private BooleanOperator parseCondition (Element elem) {
	//perhaps this should throw an exception?
	Element[] conds = getChildren (elem, CONDITION_ELEM);
	// With no condition child this returns null, and setCondition in the constructor then throws
	// NullPointerException. With several condition children only the first is read, and only its
	// first child element is parsed as the operator.
	if (conds.length == 0) {
	    return null;
	} else {
	    return BooleanOperator.readFromXML (getFirstChild (conds[0]));
	}
    }

    public IfStep (BooleanOperator condition,
		   ExecStep[] thenSteps,
		   ExecStep[] elseSteps) {
	setCondition (condition);
	// Both arrays are deep-cloned. A null then array throws NullPointerException, while a null
	// else array is accepted.
	setThenSteps (thenSteps, true);
	setElseSteps (elseSteps, true);
    }

    public BooleanOperator getCondition () {
	return mCondition;
    }

    private void setCondition (BooleanOperator condition) {
	if (condition == null)
	    throw new NullPointerException ();

	mCondition = condition;
    }

    public ExecStep[] getThenSteps () {
	return mThenSteps;
    }

    private void setThenSteps (ExecStep[] thenSteps, boolean copy) {
	if (thenSteps == null)
	    throw new NullPointerException ();

	if (copy)
	    thenSteps = deepClone (thenSteps);

	mThenSteps = thenSteps;
    }

    public ExecStep[] getElseSteps () {
	return mElseSteps;
    }

    private void setElseSteps (ExecStep[] elseSteps, boolean copy) {
	// Null is allowed here, unlike for the then block, and is stored as is.
	if (elseSteps != null && copy)
	    elseSteps = deepClone (elseSteps);

	mElseSteps = elseSteps;
    }

    protected void populateXML (XML outXML) {

	XML cond = new XML (CONDITION_ELEM);
	cond.setPrettyPrint (true);
	// The condition writes itself inside the condition element before that element is added to the
	// output.
	getCondition ().writeToXML (cond);
	outXML.addElement (cond);

	writeStepBlock (outXML, THEN_ELEM, mThenSteps);
	writeStepBlock (outXML, ELSE_ELEM, mElseSteps);
    }

    public String getElementName () {
	return ELEMENT_NAME;
    }

    public boolean equals (ExecStep inStep) {
	if (!(inStep instanceof IfStep)) {
	    return false;
	}

	IfStep theStep = (IfStep) inStep;

	// Arrays.equals treats two null else arrays as equal, but a null array and an empty array as
	// unequal.
	return
	    equals (getCondition (), theStep.getCondition ()) &&
	    Arrays.equals (mThenSteps, theStep.mThenSteps) &&
	    Arrays.equals (mElseSteps, theStep.mElseSteps);
    }

    public int getStepType () {
	return IF_STEP;
    }

    public ExecStep generate (ConfigGenerator generator)
            throws ConfigGenException {

	// super.generate supplies the copy that is returned, and its condition is then replaced by the
	// generated one.
	IfStep result = (IfStep) super.generate (generator);

	//generate the condition:
	result.setCondition (result.getCondition ().generate (generator));

	return result;
    }

    protected Object clone () {
	IfStep result = (IfStep) super.clone ();
	// Re-setting with copy=true gives the clone its own deep copies of both step arrays rather
	// than the arrays held by this step.
	result.setThenSteps (result.getThenSteps (), true);
	result.setElseSteps (result.getElseSteps (), true);
	return result;
    }

    void accept (PlanDBVisitor v) throws Exception {
	super.accept (v);
	v.visit (getCondition ());
	v.visit (mThenSteps);
	if (mElseSteps != null) {
	    v.visit (mElseSteps);
	}
    }

    ExecStep accept (PlanDBTransformer t) throws Exception {
	IfStep result = (IfStep) super.accept (t);
	result.setCondition (t.transform (getCondition ()));
	ExecStep[] thenSteps = getThenSteps ();
	// Each then step is transformed into the same index of result's array, so the array keeps its
	// length. The loop bound comes from this step's array.
	for (int i = 0; i < thenSteps.length; ++i) {
	    result.mThenSteps[i] = t.transform (mThenSteps[i]);
	}
	ExecStep[] elseSteps = getElseSteps ();
	if (elseSteps != null) {
	    for (int i = 0; i < elseSteps.length; ++i) {
		result.mElseSteps[i] = t.transform (mElseSteps[i]);
	    }
	}
	return result;
    }
}
