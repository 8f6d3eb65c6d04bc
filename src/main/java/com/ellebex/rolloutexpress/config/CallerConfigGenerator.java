package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.io.IOException;

/**
 * The <code>CallerConfigGenerator</code> class resolves tokens in its
 * parent scope on behalf of a particular caller.  Whatever caller is
 * passed to resolve, the caller given at construction is used.
 */
class CallerConfigGenerator extends ConfigGenerator
{
    private Caller      mCaller;

    CallerConfigGenerator(ConfigGenerator parentScope, Caller caller) {
        super(parentScope);

        mCaller = caller;
    }

    String resolve(Token token, ConfigGenerator callbackScope, Caller caller)
        throws ConfigGenException, IOException
    {
        // The caller argument is ignored. The parent always receives mCaller, so callbacks through
        // this scope keep the caller given at construction.
        return getParentScope().resolve(token, callbackScope, mCaller);
    }
}
