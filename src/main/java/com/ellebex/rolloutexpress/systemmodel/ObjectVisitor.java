package com.ellebex.rolloutexpress.systemmodel;

import com.ellebex.rolloutexpress.config.ConfigTemplate;
import com.ellebex.rolloutexpress.config.TokenCallContext;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBVisitor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.plandb.BooleanOperator;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBVisitor;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoComponentTargeter;

/**
 * Facade for accessing system model object visitors through an abstraction
 * layer.  This allows a common interface for getting either maintainer-type or
 * type-safe visitors.
 */
public abstract class ObjectVisitor
{
    // the object visitor
    private ObjectVisitorImpl mVisitor;


    /**
     * Constructor for the object visitor.
     */
    protected ObjectVisitor(ObjectVisitorImpl inVisitor)
    {
        // Not checked for null; every accessor below dereferences it.
        setVisitor(inVisitor);
    }


    /**
     * Returns the visitor.
     *
     * @return the visitor instance
     */
    protected ObjectVisitorImpl getVisitor()
    {
        return mVisitor;
    }


    /**
     * Sets the internal visitor.
     */
    private void setVisitor(ObjectVisitorImpl inVisitor)
    {
        mVisitor = inVisitor;
    }


    /**
     * Returns the visitor used for visiting component DB objects.
     *
     * @return the visitor
     */
    public CompDBVisitor getCompDBVisitor()
    {
        // Null until setCompDBVisitor has been called on the impl.
        return getVisitor().getCompDBVisitor();
    }


    /**
     * Returns the visitor used for visiting plan DB objects.
     *
     * @return the visitor
     */
    public PlanDBVisitor getPlanDBVisitor()
    {
        return getVisitor().getPlanDBVisitor();
    }


    /**
     * Gets the token call context associated for this visited.  This call
     * context is valid only during the visit of this object.
     *
     * @return the call context
     */
    public TokenCallContext getTokenCallContext()
    {
        // Fetched from the token visitor on every call, and fails if no token visitor has been
        // set.
        return getVisitor().getTokenVisitor().getTokenCallContext();
    }


    /**
     * Visits component reference.
     *
     * @param inObj the component reference
     */
    public void visit(ComponentRef inObj)
        throws Exception
    {
        // Only this overload uses the component DB visitor. Steps, targeters, prompt lists and
        // operators go to the plan DB visitor, while settings holders, templates, tokens and
        // mutable vars go to the token visitor.
        getVisitor().getCompDBVisitor().visit(inObj);
    }


    /**
     * Visits an ExecStep.
     *
     * @param inStep the step
     */
    public void visit(ExecStep inStep)
        throws Exception
    {
        // Plan DB visitor; it must be set on the impl before this is called.
        getVisitor().getPlanDBVisitor().visit(inStep);
    }


    /**
     * Visits a variable settings container.
     *
     * @param inHolder the settings holder
     */
    public void visit(VariableSettingsHolder inHolder)
        throws Exception
    {
        // Token visitor; it must be set on the impl before this is called.
        getVisitor().getTokenVisitor().visit(inHolder);
    }


    /**
     * Visits a configuration template.
     *
     * @param inTemplate the configuration template
     */
    public void visit(ConfigTemplate inTemplate)
        throws Exception
    {
        getVisitor().getTokenVisitor().visit(inTemplate);
    }


    /**
     * Visits an installed component targeter.
     *
     * @param inTargeter the targeter
     */
    public void visit(InstalledComponentTargeter inTargeter)
        throws Exception
    {
        getVisitor().getPlanDBVisitor().visit(inTargeter);
    }


    /**
     * Visits a repository component targeter.
     *
     * @param inTargeter the targeter
     */
    public void visit(RepoComponentTargeter inTargeter)
        throws Exception
    {
        getVisitor().getPlanDBVisitor().visit(inTargeter);
    }


    /**
     * Visits a prompt param list.
     *
     * @param inList the prompt param list
     */
    public void visit(PromptParamList inList)
        throws Exception
    {
        getVisitor().getPlanDBVisitor().visit(inList);
    }


    /**
     * Visits a boolean operator.
     *
     * @param inOperator the operator
     */
    public void visit(BooleanOperator inOperator)
        throws Exception
    {
        getVisitor().getPlanDBVisitor().visit(inOperator);
    }


    /**
     * Visits a token.
     *
     * @param inToken the token
     */
    public void visitToken(String inToken)
        throws Exception
    {
        getVisitor().getTokenVisitor().visitToken(inToken);
    }


    /**
     * Visits an array of ExecSteps.
     *
     * @param theExecSteps array of steps to visit.
     */
    public void visit(ExecStep[] theExecSteps)
        throws Exception
    {
        // Visits in array order and stops at the first exception. An empty array visits nothing,
        // and a null array throws NullPointerException.
        for (int i=0; i<theExecSteps.length; i++)
        {
            // Goes through visit(ExecStep), so a subclass override of that method applies to each
            // element.
            visit(theExecSteps[i]);
        }
    }


    /**
     * Visits a mutable variable.
     *
     * @param inVariable
     *      the variable instance to visit.
     */
    public void visitMutableVar(String inVariable)
        throws Exception
    {
        getVisitor().getTokenVisitor().visitMutableVar(inVariable);
    }
}
