package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Represents an error during agent classloading of an exec java plugin.
 *
 */
public class ClassLoadingException extends CommandExecutionErrorException
{
    /**
     * The message carries the class name; the underlying failure is kept as the cause.
     */
    public ClassLoadingException( String className, Throwable nested )
    {
        super( new ROXMessage( "cmd.ERR_EJAVA_CLASSLOADING",
                               className ), nested );
    }

    /**
     * Private, so callers must always supply a class name.
     */
    private ClassLoadingException()
    {
        super();
    }
}
