package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.ObjectTransformer;
import com.ellebex.rolloutexpress.systemmodel.ObjectTransformerImpl;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

/**
 * A double-dispatch visitor pattern for transforming Tokens.
 * Registers itself as the token transformer of the given
 * {@link com.ellebex.rolloutexpress.systemmodel.ObjectTransformerImpl ObjectTransformerImpl}.
 *
 * @see ObjectTransformerImpl
 */
public class TokenTransformer 
    extends ObjectTransformer
    {


    /**
     * <code>true</code> iff the visitor will throw 
     * an exeption when there are errors
     */
    private boolean mReportErrors = false;
    
    /**
     * Context for all called methods
     */
    private TokenCallContext mTokenCallContext = new TokenCallContext(null);
    
    // ***********************  CONSTRUCTORS  *************************
    //
    public TokenTransformer( ObjectTransformerImpl oti )
    {
        super( oti );                
        // Registering here makes oti dispatch tokens back to this transformer.
        oti.setTokenTransformer( this );    
    }

    /**
     * construct a Visitor with the given properties
     * @param reportErrors <code>true</code> iff errors will be returned
     * @param caller the caller of the MetamodelObject (usually the PlanStep)
     */
    public TokenTransformer( ObjectTransformerImpl oti, 
                            boolean reportErrors,
                            Caller caller)
    {
        // this(oti) registers first. The context created by the field initializer, with a null
        // caller, is then replaced.
        this(oti);
        mReportErrors = reportErrors;
        mTokenCallContext = new TokenCallContext(caller);
    }
    
    // ************************  HELPERS  *****************************
    
    /**
     * return <code>true</code> iff errors returned
     */
    public boolean reportErrors()
    {
        return mReportErrors;
    }
    

    /**
     * Returns the token call context
     */
    public TokenCallContext getTokenCallContext()
    {
        return mTokenCallContext;
    }
    
    // *************************  TRANSFORM METHODS *************************
    // 
    public String transformToken( String s )
            throws Exception
    {
        // The string is parsed as a template and each token is transformed through this
        // transformer.
        return ConfigTemplate.transform( this, s );
    }

    /**
    * Access a special sub-visitor which easily allows for any place 
    * which takes a ConfigTemplate object (which may span multiple Tokens)
    * to be transformed.
    */
    public ConfigTemplate transform( ConfigTemplate t )
            throws Exception
    {
        return t.accept(this);
    }
    
    
    // *************************  CLONE METHODS  *************************
    // The transformer implementation has to use these methods to accept
    // a transformer so that it is visited related to its type
    ConfigTemplate clone(ConfigTemplate t)
    {
        return t.cloneForTransform();
    }    
    

    Token transform(Token t)
            throws Exception
    {
        // A null token passes through as null.
        if (t == null) return null;
        return t.accept(this);
    }


    HostRedirectData transform(HostRedirectData d)
            throws Exception
    {
        if (d == null) return null;
        return d.accept(this);
    }


    /**
     * No null check is made here, so t must be non-null.
     */
    InstalledComponentToken transform(InstalledComponentToken t)
            throws Exception
    {
        return t.accept(this);
    }

    public VariableSettingsHolder transform(VariableSettingsHolder t)
            throws Exception
    {
        return t.accept(this);
    }

    /**
     * cloneForTransform may return the same instance, as TextToken does, so results may share
     * tokens with the source.
     */
    Token clone(Token t)
    {
        return t.cloneForTransform();
    }    


    HostRedirectData clone( HostRedirectData t )
    {
        return t.cloneForTransform();
    }

    InstalledComponentToken clone(InstalledComponentToken t)
    {
        return t.cloneForTransform();
    }    


    /**
     * Holders are copied through their own cloneForTransform, like tokens.
     */
    VariableSettingsHolder clone(VariableSettingsHolder h)
    {
        return h.cloneForTransform();
    } 
}
