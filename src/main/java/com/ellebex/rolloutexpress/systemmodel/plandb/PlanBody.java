package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TokenCallContext;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.util.ObjectUtil;

import java.util.Arrays;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * The plan body declares the execution mode for the plan, the various
 * variables and prompt params associated with the plan, and contains the
 * execution steps of the plan.  The real work of the plan
 * is defined by the <code>ExecStep</code>s that are
 * attached to it.
 */
class PlanBody
	extends XMLUtil
	implements RPCSerializable, Cloneable
{
    private static final long serialVersionUID = 3335074672849903919L;

    //
    // Instance Data
    //
    private ExecStep[]      mSteps = new ExecStep[0];    
    /**
     * Bodies built from ExecutionPlanData never set this, so it stays null and writeToXML omits
     * the version attribute.
     */
    private String          mVersion = null;
    private ExecutionMode   mExecutionMode = DEFAULT_EXEC_MODE;
    private String          mLimitToHostSet;
    private PromptParamList mParamList = new PromptParamList();
    private VarList         mLocalVars = new VarList();

    //
    // Constants
    //

    /** The XML Element name used for the steps of a composite plan.
     */
    private static final String ELEM_COMPOSITE_STEPS = "compositeSteps";
    
    /** The XML Element name used for the steps of a simple plan.
     */
     private static final String ELEM_SIMPLE_STEPS = "simpleSteps";

    private static final String ATTR_VERSION        = "version";

    /** The XML Attribute name used when serializing or deserializing the
     * execution mode of this class.
     */
    private static final String ATTR_EXEC_MODE      = "executionMode";

    
    /** The XML Attribute name used when serializing or deserializing the
     * name of the HostSet to limit this plan to.
     */
    private static final String ATTR_LIMIT_HOST_SET = "limitToHostSet"; 

    /** The default execution mode to use when the mode is not specified.
     */
    private static final ExecutionMode DEFAULT_EXEC_MODE =
                                                 ExecutionMode.PARALLEL;

    private static final String DEFAULT_VERSION = "5.2";
    
    private static final String VERSION_5_0 = "5.0";
    private static final String VERSION_5_1 = "5.1";

    //
    // XML Data Management
    //
    public PlanBody() {
		setSchemaVersion(DEFAULT_VERSION);
    }

    public PlanBody(Element topElement) throws SystemModelParseException {
        readFromXML(topElement);
    }

	public PlanBody(ExecutionPlanData plan) {
		setExecutionMode(plan.getExecutionMode());
		setLimitToHostSet(plan.getLimitToHostSet());
		setLocalVars(plan.getLocalVars());
		setExecSteps(plan.getExecSteps());
	}

	public Object clone() {
		// Cannot fail because PlanBody implements Cloneable. The copy is shallow, and
		// cloneForTransform gives it its own step array.
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) { throw new InternalError(); }
	}

	public String getSchemaVersion() {
		return mVersion;
	}

	/**
	 * Null and any version other than 5.0 or 5.1 are stored as given.
	 */
	public void setSchemaVersion(String version) {
		// 5.0 and 5.1 are treated as 5.2
		if (version != null && (version.equals(VERSION_5_0) || version.equals(VERSION_5_1)))
		{
			mVersion = DEFAULT_VERSION;
		}
		else
		{
			mVersion = version;
		}
	}

    public ExecutionMode getExecutionMode() {
		return mExecutionMode;
	}

	public void setExecutionMode(ExecutionMode executionMode) {
		mExecutionMode = executionMode;
	}

	private void setExecutionMode(String modeString) {
        ExecutionMode mode = DEFAULT_EXEC_MODE;
        
        if (modeString != null)
        {
            // A present mode string goes to the factory as is. Only an absent attribute falls back
            // to PARALLEL.
            mode = ExecutionMode.FACTORY.get(modeString);
		}
		setExecutionMode(mode);
	}

	public String getLimitToHostSet() {
		return mLimitToHostSet;
	}

    public void setLimitToHostSet(String name) {
    	mLimitToHostSet = name;
    }

	public PromptParamList getParams() {
		// Hands out a clone, and setParams stores one, so the body and its callers never hold the
		// same list object.
		return (PromptParamList) mParamList.clone();
	}

	public void setParams(PromptParamList params) {
		mParamList = (PromptParamList) params.clone();
	}

	public VariableSettingsSource getLocalVars() {
		return (VariableSettingsSource) mLocalVars.clone();
	}

	public void setLocalVars(VariableSettingsSource localVars) {
		mLocalVars = new VarList(localVars);
	}

	/**
	 * Returns true for an empty array, so a body with no steps counts as both simple and
	 * composite.
	 */
	private static boolean allStepsInstanceOf(ExecStep[] steps, Class type) {
		for (int i = 0; i < steps.length; i++) {
			if (!type.isInstance(steps[i])) {
				return false;
			}
		}
		return true;
	}

	public boolean isCompositePlan() {
		return allStepsInstanceOf(mSteps, CompositePlanStep.class);
	}

	public boolean isSimplePlan() {
		return allStepsInstanceOf(mSteps, SimplePlanStep.class);
	}

	public ExecStep[] getExecSteps() {
		// Steps pass through ExecStep.deepClone both in and out, so the held array is never handed
		// to callers.
		return ExecStep.deepClone(mSteps);
	}

	public void setExecSteps(ExecStep[] inSteps) {
		mSteps = ExecStep.deepClone(inSteps);
	}

	private void setExecSteps(Vector inSteps) {
		ExecStep[] steps = new ExecStep[inSteps.size()];
		setExecSteps((ExecStep[])inSteps.toArray(steps));
	}

    /**
     * Reads the version, parameters, local vars and steps.  The steps are
     * read from the simple steps element if present, otherwise from the
     * composite steps element.
     */
    private void readFromXML(Element topElement) throws SystemModelParseException {
        setSchemaVersion(getAttribute(topElement, ATTR_VERSION));

        // read in parameters and local vars
		mParamList = new PromptParamList(topElement);
		mLocalVars = new VarList(topElement, mParamList);

		// Simple Steps
	    Element[] simpleSteps = getChildren(topElement, ELEM_SIMPLE_STEPS);
	    // Only the first simpleSteps element is used. When there is none, the first compositeSteps
	    // element is read.
	    if (simpleSteps.length > 0) {
	    	parseSimpleSteps(simpleSteps[0]);
	    }
	    // Composite Steps
	    else {
	    	Element[] compositeSteps = getChildren(topElement, ELEM_COMPOSITE_STEPS);
	    	parseCompositeSteps(compositeSteps[0]);
	    }

    }

	private void parseSimpleSteps(Element stepsElem)
		throws SystemModelParseException
	{
		// Mode and host-set limit come only from the simpleSteps element. A missing mode attribute
		// means PARALLEL.
		setExecutionMode(getAttribute(stepsElem, ATTR_EXEC_MODE));
		setLimitToHostSet(getAttribute(stepsElem, ATTR_LIMIT_HOST_SET));
		parseSteps(stepsElem);
	}

	private void parseCompositeSteps(Element stepsElem) 
		throws SystemModelParseException
	{

		// Composite plans carry no mode or host-set limit. The cast selects the ExecutionMode
		// overload, since a bare null would be ambiguous with the String one.
		setExecutionMode((ExecutionMode) null);
		setLimitToHostSet(null);	
		parseSteps(stepsElem);
	}

	private void parseSteps(Element stepsElem)
		throws SystemModelParseException
	{
		Vector steps = new Vector();
        ExecStep.parseExecSteps(stepsElem, steps);
		setExecSteps(steps);
	}

    public void writeToXML(XML thisElement)
    {
		addAttributeIfNotNull(thisElement, ATTR_VERSION, getSchemaVersion());
	    mParamList.writeToXML(thisElement);
	    mLocalVars.writeToXML(thisElement);

	    XML stepList;

	    // Only a non-empty plan whose steps are all SimplePlanStep is written as simpleSteps. An
	    // empty plan goes out as compositeSteps, and parseCompositeSteps reads it back with no
	    // mode or host set.
	    if (isSimplePlan() && (mSteps.length > 0))
	    {
			stepList = new XML(ELEM_SIMPLE_STEPS);
			stepList.setPrettyPrint(true);

			ExecutionMode mode = getExecutionMode();
			// The default PARALLEL is left out, and reading an absent attribute restores it.
			if (mode != null && !DEFAULT_EXEC_MODE.equals(mode))
			{
				addAttributeIfNotNull(stepList, ATTR_EXEC_MODE, mode.toString());
			}

			addAttributeIfNotNull(stepList, ATTR_LIMIT_HOST_SET, getLimitToHostSet());
	    }
	    // we have a composite plan
	    else
	    {
	        stepList = new XML(ELEM_COMPOSITE_STEPS);
	        stepList.setPrettyPrint(true);
	    }

	    ExecStep[] steps = mSteps;
	    for (int i = 0; i < steps.length; i++)
	    {
	    	steps[i].writeToXML(stepList);
	    }

	    thisElement.addElement(stepList);
    }

	/**
	 * Returns true iff both plans have the same values
	 * for the executionMode, limitToHostSet, localVars, and steps.
	 */
	public boolean equalsPlanData(ExecutionPlanData otherPlan) {
		// Steps are compared element by element with Arrays.equals. The schema version and prompt
		// params are not compared.
		return otherPlan != null
			&& ObjectUtil.equals(getExecutionMode(), otherPlan.getExecutionMode())
			&& ObjectUtil.equals(getLimitToHostSet(), otherPlan.getLimitToHostSet())
			&& mLocalVars.equalsVarSource(otherPlan.getLocalVars())
			&& Arrays.equals(mSteps, otherPlan.getExecSteps());
	}

    void accept(PlanDBVisitor v) throws Exception {
    	TokenCallContext tcc = v.getTokenCallContext();
    	// The var scope pushed here is popped in finally even if a visit throws. Params are
    	// visited in the plan-param context and local vars in the simple or composite var context.
    	// Steps are visited after both contexts are closed.
    	tcc.pushVarScope();
    	try {
    		tcc.enterPlanParamContext();
    		try {
    			v.visit(mParamList);
    		}
    		finally {
    			tcc.exitContext();
    		}
    		if (isSimplePlan()) {
    			tcc.enterSimplePlanVarContext();
    		}
    		else {
    			tcc.enterCompositePlanVarContext();
    		}
    		try {
    			v.visit(mLocalVars);
    		}
    		finally {
    			tcc.exitContext();
    		}
    		v.visit(mSteps);
    	}
    	finally {
    		tcc.popVarScope();
    	}
    }

    PlanBody accept(PlanDBTransformer t) throws Exception {
    	// Inputs are read from this body and results are stored in the copy pb. Context handling
    	// mirrors accept(PlanDBVisitor).
    	PlanBody pb = t.clone(this);
    	TokenCallContext tcc = t.getTokenCallContext();
    	tcc.pushVarScope();
    	try {
    		tcc.enterPlanParamContext();
    		try {
    			pb.mParamList = t.transform(mParamList);
    		}
    		finally {
    			tcc.exitContext();
    		}
    		if (isSimplePlan()) {
    			tcc.enterSimplePlanVarContext();
    		}
    		else {
    			tcc.enterCompositePlanVarContext();
    		}
    		try {
    			pb.mLocalVars = (VarList)t.transform(mLocalVars);
    		}
    		finally {
    			tcc.exitContext();
    		}
    		for (int i = 0; i < pb.mSteps.length; i++) {
    			pb.mSteps[i] = t.transform(mSteps[i]);
    		}
    	}
    	finally {
    		tcc.popVarScope();
    	}
    	return pb;
    }

    /**
     * Makes a shallow copy of the plan body that has its own copy of
     * the step array, so steps can be replaced without affecting this one.
     */
    PlanBody cloneForTransform() {
		// Object.clone is shallow, so without copying mSteps the two bodies would share one step
		// array.
		PlanBody pb = (PlanBody) clone();
		pb.mSteps = pb.mSteps.clone();
		return pb;
    }

}
