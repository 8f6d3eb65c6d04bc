/*
 * Reports a regular expression problem, either under a fixed key with just the pattern or under a
 * caller key with URL then pattern.
 */
package com.ellebex.rolloutexpress.command.exceptions;

public class PatternMismatchException extends CommandExecutionErrorException
{
    private PatternMismatchException()
    {
        super();
    }

    public PatternMismatchException(String pattern)
    {
        super("cmd.ERR_INAVLID_REGEX", new Object[] {pattern});
    }


    public
    PatternMismatchException(String inMessageKey,
                             String url,
                             String pattern)
    {
        // The URL is the first message argument and the pattern the second.
        super(inMessageKey, new Object[] {url, pattern});
    }
}
