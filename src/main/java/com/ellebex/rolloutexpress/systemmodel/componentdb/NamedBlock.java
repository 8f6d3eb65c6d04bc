package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.TokenCallContext;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.plandb.VarList;
import com.ellebex.util.ObjectUtil;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.w3c.dom.Element;

/**
 * Base class for system model elements supporting named execution blocks
 * such as InstallBlock and ControlBlock.
 */

public abstract class NamedBlock extends ComponentMemberBase
    implements CallScopeBlock

{
    
    private static final String ATTR_DESC = "description";
    private static final String ATTR_RETURNS = "returns";

    //
    // Constructors
    //
    
    
    NamedBlock()
    {
    }
    
    
    NamedBlock(String inName, String inDescription)
    {
	this(inName, inDescription, (PromptParamList) null,
	     (VariableSettingsSource) null);
    }
    
    
    NamedBlock(String name,
	       String description,
	       PromptParamList params,
	       VariableSettingsSource localVars)
    {
	this(null, null, name, description, params, localVars);
    }

    
    NamedBlock(AccessMode accessMode,
	       Modifier modifier,
	       String name,
	       String description,
	       PromptParamList params,
	       VariableSettingsSource localVars)
    {
	this(accessMode, modifier, name, description, params, localVars,
	     false);
    }
    
    
    /**
     * A null params list becomes an empty list and null local vars become an empty VarList, so
     * after this constructor mParams and mLocalVars are never null.
     */
    NamedBlock(AccessMode accessMode,
	       Modifier modifier,
	       String name,
	       String description,
	       PromptParamList params,
	       VariableSettingsSource localVars,
	       boolean returns)
    {
	super(accessMode, modifier, name);
	setDescription(description);
	setAndCloneParams(params);
	setLocalVars(localVars);
	setReturns(returns);
    }
    
    
    NamedBlock(Element controlElement)
	throws SystemModelParseException
    {
	this(controlElement, ExecStep.DEFAULT_BLOCK_IGNORES);
    }
    
    
    /**
     * Params must be parsed before local vars, because the VarList is built against mParams.
     */
    NamedBlock(Element controlElement, Set stepElemIgnoreList)
	throws SystemModelParseException
    {
	super(controlElement, null);
	
	//
	// continue parsing entity-specific data
	//
	
	//description
	setDescription(XMLUtil.getAttribute(controlElement, ATTR_DESC));
	
	//returns (attribute is optional)
	String returnsAttrib = XMLUtil.getAttribute(controlElement, ATTR_RETURNS);
	if (returnsAttrib != null)
	{
	    // The value is compared without regard to case, so "TRUE" gives true and any other value,
	    // such as "yes", gives false. If the attribute is missing, mReturns keeps its default of
	    // false.
	    setReturns(returnsAttrib.equalsIgnoreCase(new String("true")));
	}
	
	//PromptParam
	setParams(new PromptParamList(controlElement));
	
	//Var
	setLocalVars(new VarList(controlElement, mParams));
	
	//parse exec steps
	ExecStep.parseExecSteps(controlElement, mSteps, stepElemIgnoreList);
    }
    

    //
    // Public methods
    //
    
    
    /**
     * Get the description of the block.
     *
     * @return the description
     */
    

    public String getDescription()
    {
	return(mDescription);
    }
    
    
    private void setDescription(String inValue)
    {
	mDescription = inValue;
    }
    private String mDescription;
    
    
    
    /**
     * Returns true if block returns, false otherwise.
     */
    
    public boolean getReturns()
    {
	return(mReturns);
    }
    
    private void setReturns(boolean inValue)
    {
	mReturns = inValue;
    }
    private boolean mReturns = false;
    
    
    
    /**
     * Returns the parameter list declared with the block.
     *
     * The returned list will have the same contents as the internal
     * list needed by this class so callers may manipulate the return
     * value freely.
     *
     * @return the PromptParam list stored in this block
     */
    
    public PromptParamList getParams()
    {
	// Returns a clone, so callers cannot change the block's own list.
	return((PromptParamList) mParams.clone());
    }
    
    
    private void setAndCloneParams(PromptParamList params)
    {
	if (params == null)
	{
	    params = new PromptParamList();
	}
	else
	{
	    // keep a private copy of the caller's list
	    params = (PromptParamList) params.clone();
	}
	setParams(params);
    }
    
    
    private void setParams(PromptParamList params)
    {
	mParams = params;
    }
    private PromptParamList mParams;
    


    /**
     * Returns the list of variable settings declared with the block.
     *
     * The returned list will have the same contents as the internal
     * list needed by this class so callers may manipulate the return
     * value freely.
     *
     * @return the local variable settings
     */
    
    public VariableSettingsSource getLocalVars()
    {
	return((VariableSettingsSource) mLocalVars.clone());
    }
    
    /**
     * Any VariableSettingsSource is copied into a new VarList, so later changes to the caller's
     * source do not reach this block.
     */
    private void setLocalVars(VariableSettingsSource localVars)
    {
	if (localVars == null)
	{
	    setLocalVars(new VarList());
	}
	else
	{
	    setLocalVars(new VarList(localVars));
	}
    }
    
    
    private void setLocalVars(VarList localVars)
    {
	mLocalVars = localVars;
    }
    
    private VarList mLocalVars;
    
    
    //
    // Exec Steps
    //
    
    
    /**
     * Add a step to this block's contents.
     */
    
    public void addExecStep(ExecStep inStep)
    {
	mSteps.addElement(inStep);
    }
    
    /**
     * Returns the ExecSteps stored by this block in a new array.
     */
    public ExecStep[] getExecSteps()
    {
	return (ExecStep[]) mSteps.toArray(new ExecStep[mSteps.size()]);
    }
    
    /**
     * Replaces all existing steps; passing null leaves the block with no steps.
     */
    public void setExecSteps(ExecStep[] steps)
    {
	mSteps.clear();
	if (steps != null)
	{
	    mSteps.addAll(Arrays.asList(steps));
	}
    }

    /**
     * Gets an array of the ExecSteps of the specified type.  This will use an
     * 'instanceof' check to determine the type of the ExecStep.
     *
     * @param	stepType	The type of ExecSteps to return (should be
     *				a subclass of ExecStep.  if no steps
     *				match, returns an empty array
     *
     * @return	An array of the specific type of step specified.  Returns an
     *		array of the correct type (e.g. RunbookExecStep[]).
     */
    public ExecStep[] getStepsOfType(Class stepType)
    {
	//
	// $TBD$: weak implementation -- use an underlying index
	//        instead of creating a new collection on each
	//        invocation.
	//
	Vector result = new Vector();

	for (int i = 0; i < mSteps.size(); i++)
	{
	    ExecStep theStep = (ExecStep) mSteps.elementAt(i);
	    if (stepType.isInstance(theStep))
	    {
		result.add(theStep);
	    }
	}

	// The array is created with stepType's runtime type, so callers can cast the result to, for
	// example, RunbookExecStep[]. If stepType is not ExecStep or a subclass of it, the cast below
	// throws ClassCastException, even when no steps match.
	Object[] arr = (Object[]) java.lang.reflect.Array.
	    newInstance(stepType, result.size());

	return ((ExecStep[]) result.toArray(arr));
    }

    private Vector mSteps = new Vector();
    //
    // XML Generation
    //
    
    
    protected void populateXML(XML outXML, boolean isInternal)
    {
	// entity attributes
	XMLUtil.addAttributeIfNotNull
	    (outXML, ATTR_DESC, getDescription());
	
	// The returns attribute is always written, as "true" or "false", because this string is never
	// null.
	Boolean returnsBool = new Boolean(getReturns());
	XMLUtil.addAttributeIfNotNull
	    (outXML, ATTR_RETURNS, returnsBool.toString());
	
	mParams.writeToXML(outXML);
	mLocalVars.writeToXML(outXML);
	
	// write steps
	
	writeStepsToXML(outXML);
    }
    
    protected void writeStepsToXML(XML outXML)
    {
	// write steps (XML generation method can be overridden)
	
	for (int i = 0; i < mSteps.size(); ++i)
	{
	    ExecStep theStep = (ExecStep)mSteps.elementAt(i);
	    theStep.writeToXML(outXML);
	}
    }
    

    //
    // Validation
    //
    
    
    /**
     * Override so some blocks can provide their own naming convention
     * (e.g. HandlerBlocks).
     */
    
    protected void validateName(String name)
	throws SystemModelParseException,
	InvalidDatatypeValueException
    {
	XMLUtil.validateEntityName(name);
    }

    protected void validate(Component declarer)
        throws ComponentDBException, PlanDBException
    {
	super.validate(declarer);
	
	// An abstract block may declare params but must have no local vars and no steps, and its steps
	// are never validated.
	if (Modifier.ABSTRACT.equals(getModifier()))
	{
	    if (!hasEmptyBody())
	    {
		throw ComponentDBException.nonEmptyAbstractBlock(this);
	    }
	}
	else
	{
	    Caller caller = new Caller(null, declarer);
	    validateSteps(caller);
	}
	
	// Check for compatible prompt parameters with overridden member
        NamedBlock overridden = (NamedBlock)getOverriddenMember(declarer);
        if (overridden != null)
        {
            validateCompatibleParams(mParams, overridden.mParams);
        }
    }
    
    
    /**
     * Params are not counted, so a block that declares only params still counts as empty.
     */
    protected boolean hasEmptyBody()
    {
	return(mLocalVars.size() == 0 && mSteps.size() == 0);
    }
    
    protected void validateSteps(Caller container)
	throws PlanDBException
    {
	ExecStep.validateSteps(mSteps, container);
    }


    //
    // Object Overrides
    //


    public boolean equals(Object other)
    {
	if (other == this)
	{
	    return(true);
	}
	
	if (other instanceof NamedBlock)
	{
	    return(equalsData((NamedBlock) other));
	}
	
	return(false);
    }
    
    
    /**
     * Checks for data equivalence (short cut to equals(Object)).
     */
    
    public boolean equalsData(NamedBlock other)
    {
	return(ObjectUtil.equals(getName(), other.getName()) &&
	       ObjectUtil.equals(getAccessMode(), other.getAccessMode()) &&
	       ObjectUtil.equals(getModifier(), other.getModifier()) &&
	       ObjectUtil.equals(getDescription(),
				 other.getDescription()) &&
	       ObjectUtil.equals(mParams, other.mParams) &&
	       ObjectUtil.equals(mLocalVars, other.mLocalVars) &&
	       getReturns() == other.getReturns() &&
	       ObjectUtil.equals(mSteps, other.mSteps));
    }

    /**
     * Steps are deep cloned so that the copy and the original do not share ExecStep objects.
     */
    public Object clone() {
        NamedBlock n = (NamedBlock)super.clone();
        n.mSteps = ExecStep.deepClone(n.mSteps);
        return(n);
    }

//
// Other Interfaces
//

  void acceptSteps(CompDBVisitor v) throws Exception {
    ExecStep steps[] =
        (ExecStep[])mSteps.toArray(new ExecStep[mSteps.size()]);
    v.visit(steps);
  }

  /**
   * Params and local vars are visited inside the block var context. That context is closed before
   * the steps are visited, but the steps still run in the same var scope. Both finally blocks keep
   * the context and scope calls balanced when a visit throws.
   */
  void accept(CompDBVisitor v) throws Exception {
    TokenCallContext tcc = v.getTokenCallContext();
    super.accept(v);

    // open local scope
    tcc.pushVarScope();
    try {
      tcc.enterBlockVarContext();
      try {
        v.visit(mParams);
        v.visit(mLocalVars);
      } finally {
        tcc.exitContext();
      }

      acceptSteps(v);
    } finally {
      tcc.popVarScope();
    }
  }

  /**
   * set(i) only replaces elements and never appends, so n.mSteps must already hold at least as
   * many elements as mSteps. Each transformed step lands at the same index as its source.
   */
  void acceptSteps(CompDBTransformer t, NamedBlock n) throws Exception {
    for(int i=0; i<mSteps.size() ; i++) {
        n.mSteps.set(i, t.transform((ExecStep)mSteps.get(i)));
    }
  }

  /**
   * This follows the same scope and context order as accept(CompDBVisitor). The transformed params
   * and vars are stored on the new block n, and this block is left unchanged.
   */
  ComponentMemberBase accept(CompDBTransformer t) throws Exception {
    TokenCallContext tcc = t.getTokenCallContext();
    NamedBlock n = (NamedBlock)super.accept(t);

    // open local scope
    tcc.pushVarScope();
    try {
      tcc.enterBlockVarContext();
      try {
        n.mParams = t.transform(mParams);
        n.mLocalVars = (VarList)t.transform(mLocalVars);
      } finally {
        tcc.exitContext();
      }

      acceptSteps(t, n);
    } finally {
      tcc.popVarScope();
    }

    return n;
  }

}
