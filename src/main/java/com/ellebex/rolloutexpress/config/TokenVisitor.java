package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.ObjectVisitor;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

/**
 * A double-dispatch visitor pattern for visiting Tokens.
 * Registers itself as the token visitor of the given
 * {@link com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl ObjectVisitorImpl}.
 *
 * @see ObjectVisitorImpl
 */

public class TokenVisitor 
    extends ObjectVisitor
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
    public TokenVisitor( ObjectVisitorImpl ovi )
    {
        super( ovi );                
        // The visitor registers itself so the ovi dispatches tokens back to it.
        ovi.setTokenVisitor( this );    
    }
    
    /**
     * construct a Visitor with the given properties
     * @param reportErrors <code>true</code> iff errors will be returned
     * @param caller the caller of the MetamodelObject (usually the PlanStep)
     */
    public TokenVisitor( ObjectVisitorImpl ovi, 
                            boolean reportErrors,
                            Caller caller )
    {
        // Registration happens first. The context made with a null caller is then replaced by one
        // for the given caller.
        this(ovi);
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
    
    // *************************  VISIT METHODS *************************
    // 
    /**
     * visit a token String
     * @param s String token String to tokenize and visit
     */
    public void visitToken( String s )
            throws Exception
    {
        // The string is parsed as a template before it is visited.
        ConfigTemplate.visit( this, s );
    }
    
    /**
     * visit a ConfigTemplate (config file or parameter substitution).
     * @param t the ConfigTemplate to visit
     */
    public void visit( ConfigTemplate t )
            throws Exception
    {
        t.accept(this);
    }
    
    /**
     * lets a non-null token accept this visitor
     * @param t the Token to visit
     */
    void visit( Token t )
            throws Exception
    {
        // A null token is skipped.
        if (t != null) {
            t.accept(this);
        }
    }

    
    void visit( HostRedirectData d )
            throws Exception
    {
        if( d != null ) {
            d.accept( this );
        }
    }


    /**
     * No null check is made here, so t must be non-null.
     */
    void visit( InstalledComponentToken t )
            throws Exception
    {
        t.accept( this );
    }
    
    public void visit( VariableSettingsHolder h )
        throws Exception
    {
        h.accept( this );
    }
    
    /**
     * Visit a the name of a mutable var
     */
    public void visitMutableVar(String inVar)
            throws ConfigGenException
    {
        // validate it 
        if (mReportErrors) {
            // Mutable-variable scope is enforced only when errors are reported; otherwise any name
            // is accepted.
            mTokenCallContext.validateMutableVar(inVar);
        }
    }

}
