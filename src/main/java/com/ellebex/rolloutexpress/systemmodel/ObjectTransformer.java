package com.ellebex.rolloutexpress.systemmodel;

import com.ellebex.rolloutexpress.config.ConfigTemplate;
import com.ellebex.rolloutexpress.config.TokenCallContext;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBTransformer;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.plandb.BooleanOperator;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBTransformer;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoComponentTargeter;

/**
 * Facade for accessing system model object transformers through an abstraction
 * layer.  This allows a common interface for getting either maintainer-type or
 * type-safe transformers.
 */
public abstract class ObjectTransformer
{
    // the object transformer
    private ObjectTransformerImpl mTransformer;


    /**
     * Constructor for the object transformer.
     */
    protected ObjectTransformer(ObjectTransformerImpl inTransformer)
    {
        // Not checked for null; every accessor below dereferences it, so a null fails at first
        // use.
        setTransformer(inTransformer);
    }


    /**
     * Returns the transformer.
     *
     * @return the transformer instance
     */
    protected ObjectTransformerImpl getTransformer()
    {
        return mTransformer;
    }


    /**
     * Sets the internal transformer.
     */
    private void setTransformer(ObjectTransformerImpl inTransformer)
    {
        mTransformer = inTransformer;
    }


    /**
     * Returns the transformer used for transforming component DB objects.
     *
     * @return the transformer
     */
    public CompDBTransformer getCompDBTransformer()
    {
        // Returns whatever the impl holds, which is null until setCompDBTransformer has been
        // called on it.
        return getTransformer().getCompDBTransformer();
    }


    /**
     * Returns the transformer used for transforming plan DB objects.
     *
     * @return the transformer
     */
    public PlanDBTransformer getPlanDBTransformer()
    {
        // Null until setPlanDBTransformer has been called on the impl.
        return getTransformer().getPlanDBTransformer();
    }


    /**
     * Gets the token call context associated for this transformation.  This
     * call context is valid only during the transformation of this object.
     *
     * @return the call context
     */
    public TokenCallContext getTokenCallContext()
    {
        // Fetched from the token transformer on every call rather than kept here, and fails if no
        // token transformer has been set.
        return getTransformer().getTokenTransformer().getTokenCallContext();
    }


    /**
     * Transforms component reference.
     */
    public ComponentRef transform(ComponentRef inObj)
        throws Exception
    {
        // Only this overload uses the component DB transformer. ExecStep, the targeters, prompt
        // lists and boolean operators go to the plan DB transformer, while settings holders,
        // templates and tokens go to the token transformer. Each overload needs its own
        // transformer set.
        return getTransformer().getCompDBTransformer().transform(inObj);
    }


    /**
     * Returns a transformed ExecStep.
     *
     * @param inStep unconstrainted step
     * @returns constrained, where all tokens and pathsets are replaced
     */
    public ExecStep transform(ExecStep inStep)
        throws Exception
    {
        // Plan DB transformer; it must be set on the impl before this is called.
        return getTransformer().getPlanDBTransformer().transform(inStep);
    }


    /**
     * Returns a transformed variable settings container.
     *
     * @param inHolder unconstrainted settings holder
     * @returns constrained, where all tokens and pathsets are replaced
     */
    public VariableSettingsHolder transform(VariableSettingsHolder inHolder)
        throws Exception
    {
        // Token transformer; it must be set on the impl before this is called.
        return getTransformer().getTokenTransformer().transform(inHolder);
    }


    /**
     * Returns a transformed configuration template.
     *
     * @param inTemplate unconstrainted configuration template
     * @returns constrained, where all tokens and pathsets are replaced
     */
    public ConfigTemplate transform(ConfigTemplate inTemplate)
        throws Exception
    {
        return getTransformer().getTokenTransformer().transform(inTemplate);
    }


    /**
     * Returns a transformed installed component targeter.
     *
     * @param inTargeter unconstrainted target
     * @returns constrained, where all tokens and pathsets are replaced
     */
    public InstalledComponentTargeter transform(InstalledComponentTargeter inTargeter)
        throws Exception
    {
        return getTransformer().getPlanDBTransformer().transform(inTargeter);
    }


    /**
     * Returns a transformed repository component targeter.
     *
     * @param inTargeter unconstrainted target
     * @returns constrained, where all tokens and pathsets are replaced
     */
    public RepoComponentTargeter transform(RepoComponentTargeter inTargeter)
        throws Exception
    {
        return getTransformer().getPlanDBTransformer().transform(inTargeter);
    }


    /**
     * Returns a transformed prompt param list.
     *
     * @param inList unconstrainted prompt param list
     * @returns constrained, where all tokens and pathsets are replaced
     */
    public PromptParamList transform(PromptParamList inList)
        throws Exception
    {
        return getTransformer().getPlanDBTransformer().transform(inList);
    }


    /**
     * Returns a transformed boolean operator.
     *
     * @param inOperator unconstrained operator
     * @returns constrained, where all tokens and pathsets are replaced
     */
    public BooleanOperator transform(BooleanOperator inOperator)
        throws Exception
    {
        return getTransformer().getPlanDBTransformer().transform(inOperator);
    }


    /**
     * Returns a transformed token.
     *
     * @param inToken unconstrained token
     * @returns constrained, where all tokens and pathsets are replaced
     */
    public String transformToken(String inToken)
        throws Exception
    {
        // The token transformer handles a bare string here, unlike the overloads above that take
        // objects.
        return getTransformer().getTokenTransformer().transformToken(inToken);
    }
}
