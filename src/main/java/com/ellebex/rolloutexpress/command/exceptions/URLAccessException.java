/*
 * Reports a URL that cannot be accessed; the one-argument form uses the fixed cmd.ERR_INAVLID_URL
 * key, while the others take a caller key.
 */
package com.ellebex.rolloutexpress.command.exceptions;

public class URLAccessException extends CommandExecutionErrorException
{
    private URLAccessException()
    {
        super();
    }

    public URLAccessException(String url)
    {
        super("cmd.ERR_INAVLID_URL", new Object[] {url});
    }


    public
    URLAccessException(String       inMsgKey,
                       String inURL)
    {
        super(inMsgKey, new Object[] {inURL});
    }

    /**
     * The argument array is passed as given, so the caller controls its order along with the
     * cause.
     */
    public
    URLAccessException(String            inMsgKey,
                       Throwable inThrowable,
                       Object[]   inArgs)
    {
        super(inMsgKey, inThrowable, inArgs);
    }
}
