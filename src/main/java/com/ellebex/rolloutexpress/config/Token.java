package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.io.IOException;

/**
 * A piece of a component configuration file.
 */

abstract class Token
    implements Cloneable
{
    /**
     * The generator serves as its own callback scope, and no caller is supplied.
     */
    public final String toString( ConfigGenerator generator )
        throws ConfigGenException, IOException
    {
        return generator.resolve( this, generator, null );
    }

    abstract String resolveLocal( ConfigGenerator generator,
                                  ConfigGenerator callbackScope, Caller caller )
        throws ConfigGenException, IOException;

    public void validate( VariableSettingsSource vars,
                          ValidationContext ctx, Caller container )
        throws ConfigGenException
    {
        // do nothing for most
    }

    /**
     * Token implements Cloneable, so the catch below cannot be reached in practice; InternalError
     * marks that case.
     */
    protected Object clone()
    {
        try
        {
            return (Token)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        toStringBuffer( result );
        return result.toString();
    }

    abstract void toStringBuffer( StringBuffer buf );

    // Accept methods, for TokenVisitor and TokenTransformer.
    // Default is no visits to component objects
    void accept(TokenVisitor v)
            throws Exception
    {
    }
    
    // default is to simply delegate to the transformer
    Token accept(TokenTransformer t)
            throws Exception
    {
        // The transformer's clone calls back into cloneForTransform, which subclasses may
        // override.
        return t.clone(this);
    }
    
    // default behavior is simply to clone the token
    Token cloneForTransform()
    {
        return (Token)this.clone();
    }
    
    // clone used when mapping names; same as for a transform
    Token cloneForMapNames()
    {
        return cloneForTransform();
    }
    
    // transformation initiator; failures are converted by the mapper
    Token mapNames( NameMapper mapper )
    {
        // mapException must return an unchecked throwable, since this method declares no checked
        // exceptions.
        try {
                return accept(mapper);
        } catch (Exception e) {
                throw mapper.mapException( e );
        }
    }
    
}
