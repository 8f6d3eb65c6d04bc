/*
 * Represents an install step that runs a named install block on a component chosen by a
 * RepoComponentTargeter. It also passes an argument list and can optionally name a variable to
 * assign. Construction from an install element reads the targeter, the blockName attribute, the
 * arguments and the first assign child. The programmatic constructors chain down to one that sets
 * all four. A missing targeter becomes a ThisTargeter, so the targeter is never null. generate and
 * the transformer accept produce a copy with a regenerated or transformed targeter and arguments,
 * and mClientData is a transient slot that callers fill themselves.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Represents an &lt;install&gt; step.
 *
 */
public class InstallStep
    extends ExecStep
    implements SimplePlanStep,
               InstallBlockStep,
               BlockCallerStep,
               AggregateStep,
               InstallChildNotMappable,
               AssigningStep {

    public static final String ELEMENT_NAME = "install";

    private static final String ATTR_BLOCK_NAME = "blockName";

    private static final String ELEMENT_ASSIGN = "assign";
    private static final String ATTR_VARNAME = "varName";

    /**
     * Variable name taken from the assign child. It is null when there is no assign child, and
     * then no assign element is written.
     */
    private String mAssignTo;

    private RepoComponentTargeter mTargeter;

    private String mBlockName;

    /**
     * Never null after any constructor. It is handed out only as a clone, and is replaced
     * wholesale rather than modified.
     */
    private ArgList mArgs;

    //transient, not marshalled.
    private transient Object mClientData;

    //for cloning only
    private InstallStep () {
    }

    public InstallStep (Element installElement)
            throws SystemModelParseException {

	super (installElement);
	setTargeter (ComponentTargeterFactory.getRepoTargeter (installElement));
	setBlockName (getAttribute (installElement, ATTR_BLOCK_NAME));
	mArgs = new ArgList (installElement);
	// Only the first assign child is read; any further ones are ignored.
	Element[] elements = getChildren (installElement, ELEMENT_ASSIGN);
	if (elements.length > 0) {
	    setAssignTo (getAttribute (elements[0], ATTR_VARNAME));
	}
    }

    public InstallStep (RepoComponentTargeter targeter,
                        String inBlockName) {

	// Uses an empty argument list and no assign variable.
	this (targeter, inBlockName, new ArgList ());
    }

    public InstallStep (RepoComponentTargeter targeter,
			String inBlockName,
			VariableSettingsSource args) {

	this (targeter, inBlockName, args, null);
    }

    public InstallStep (RepoComponentTargeter targeter,
			String inBlockName,
			VariableSettingsSource args,
			String inAssignVarName) {

	setTargeter (targeter);
	// Assigned directly, so a null block name stays null.
	mBlockName = inBlockName;
	setArgs (args);
	setAssignTo (inAssignVarName);
    }

    public RepoComponentTargeter getTargeter () {
	return mTargeter;
    }

    /**
     * Substitutes a ThisTargeter for null, which keeps getTargeter non-null for populateXML,
     * validate and equals.
     */
    private void setTargeter (RepoComponentTargeter targeter) {
	if (targeter == null)
	    targeter = new ThisTargeter ();

	mTargeter = targeter;
    }

    public String getBlockName () {
	return mBlockName;
    }

    public void setBlockName (String blockName) {
	mBlockName = blockName;
    }

    public VariableSettingsSource getArgs () {
	// Hands out a clone of the argument list rather than the list held by this step.
	return (VariableSettingsSource) mArgs.clone ();
    }

    private void setArgs (VariableSettingsSource args) {
	// Wraps the given source in a new ArgList instead of keeping the caller's object.
	mArgs = new ArgList (args);
    }

    public NamedBlockType getBlockType () {
	return NamedBlockType.INSTALL;
    }

    public ExecStep generate (ConfigGenerator generator)
            throws ConfigGenException {

	InstallStep result = (InstallStep) super.generate (generator);
	// The arguments are generated from this step's list, and the targeter from the copy's own
	// targeter. Both results are stored on the copy returned by super.generate.
	result.mArgs = mArgs.generate (generator);

	//generate the targeter:
	result.setTargeter ((RepoComponentTargeter)
			    result.getTargeter ().generate (generator));
	return result;
    }

    protected void populateXML (XML outXML) {

	addAttributeIfNotNull (outXML, ATTR_BLOCK_NAME, getBlockName ());
	mArgs.writeToXML (outXML);
        //targeter always exists, at present, so just use it directly:
	outXML.addElement (getTargeter ().writeToXML ());
	// The assign element is written only when a variable name is set.
	if (getAssignTo() != null) {
	    XML assign = new XML (ELEMENT_ASSIGN);
	    assign.setPrettyPrint (true);
	    addAttributeIfNotNull (assign, ATTR_VARNAME, getAssignTo());
	    outXML.addElement (assign);
	}
    }

    public void validate (Caller container) throws PlanDBException {
        //validate targeters also.
        getTargeter().validate (container);
    }

    public String getElementName () {
	return ELEMENT_NAME;
    }

    public boolean equals (ExecStep inStep) {
	if (!(inStep instanceof InstallStep)) {
	    return false;
	}

	InstallStep theStep = (InstallStep) inStep;

	// Fields are compared in the order targeter, block name, arguments, assign variable, and the
	// first mismatch returns false.
	if (!ObjectUtil.equals (theStep.getTargeter (), getTargeter ())) {
	    return false;
	}

	if (!ObjectUtil.equals (getBlockName (), theStep.getBlockName ())) {
	    return false;
	}

	if (!mArgs.equals (theStep.mArgs)) {
	    return false;
	}

	if (!ObjectUtil.equals (getAssignTo (), theStep.getAssignTo ())) {
	    return false;
	}

	return true;
    }

    public int getStepType () {
	return INSTALL_STEP;
    }

    public Object getClientData () {
	return mClientData;
    }

    public void setClientData (Object clientData) {
	mClientData = clientData;
    }

    void accept (PlanDBVisitor v) throws Exception {
	super.accept (v);
	v.visit (getTargeter ());
	v.visit (mArgs);
	// The assign variable is reported to the visitor as a mutable variable, even when it is null.
	v.visitMutableVar (getAssignTo());
    }

    ExecStep accept (PlanDBTransformer t) throws Exception {
	InstallStep result = (InstallStep) super.accept (t);
	result.setTargeter (t.transform (getTargeter ()));
	// The transformer's result is cast back to ArgList and replaces the copy's arguments.
	result.mArgs = (ArgList) t.transform (mArgs);
	return result;
    }

    public String getAssignTo () {
        return mAssignTo;
    }

    public void setAssignTo (String inVarname) {
        mAssignTo = inVarname;
    }
}
