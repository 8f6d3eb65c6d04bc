package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.CommandMessages;

/**
 * Base class for all Command Implementation objects.  These
 * objects provide the persistent state required to fully implement
 * the Command interface.
 */
public abstract class CommandImpl implements CommandMessages
{
    /**
     * Holds the application context given at construction. It is protected, so subclasses may read
     * it directly as well as through getApplication().
     */
    protected Application mApplication;


    public
    CommandImpl(Application inApp)
    {
        mApplication   = inApp;

    }


    /**
     * Get the Application context for this Command Impl.
     *
     * @return  The Application context.
     */
    public Application getApplication() {
        return mApplication;
    }

}
