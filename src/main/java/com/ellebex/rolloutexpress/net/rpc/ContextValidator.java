package com.ellebex.rolloutexpress.net.rpc;

/**
 * ContextValidator Defines an interface to a context validator
 * for the context for every given job. IE: Inside Host Manager
 * they would validate the context for correct session for user etc.
 *
 */
public interface ContextValidator
{
    public void validate(Context ctx)
            throws InvalidContext;
}
