/*
 * Reports a missing path as a keyed message with no, one or several arguments.
 */
package com.ellebex.rolloutexpress.command.exceptions;

public class PathDoesNotExistException extends CommandExecutionErrorException
{
    private PathDoesNotExistException()
    {
        super();
    }


    public
    PathDoesNotExistException(String inMessageKey)
    {
        super(inMessageKey);
    }


    public
    PathDoesNotExistException(String inMessageKey,
                              Object inArgs)
    {
        // One argument is wrapped in a one-element array; passing an Object[] instead picks the
        // array overload below, so its elements become separate arguments.
        super(inMessageKey, new Object[] {inArgs});
    }

    public
    PathDoesNotExistException(String inMessageKey,
                              Object[] inArgs)
    {
        super(inMessageKey, inArgs);
    }
}
