package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * DifferenceDBException is thrown when some error occurs during access
 * to the difference database (DifferenceDB).
 *
 */
public class DifferenceDBException extends CommandException
{
    /**
     * Constructs a new <code>DifferenceDBException</code> with no
     * detail message.
     */
    public DifferenceDBException()
    {
        super();
    }

    /**
     * Constructs a new <code>DifferenceDBException</code> with
     * the specified detail message.
     *
     * @param in_msgKey localized message key to use to generate the
     * resulting detailed message for this exception.
     */
    public DifferenceDBException(String in_msgKey)
    {
        // The argument is a message key for localization, not the message text itself.
        super(in_msgKey);
    }

    /**
     * Constructs a new <code>DifferenceDBException</code> with
     * the specified detail message and wrapping exception.
     *
     * @param in_msgKey localized message key to use to generate the
     * resulting detailed message for this exception.
     * @param in_orig original exception to wrap.
     */
    public DifferenceDBException(String in_msgKey, Throwable in_orig)
    {
        // The wrapped exception is kept as the cause along with the message key.
        super(in_msgKey, in_orig);
    }

    /**
     * Construct with parameters.
     * @param msgKey see super.
     * @param params see super.
     */
    public DifferenceDBException(String msgKey, Object[] params)
    {
        // params accompany the key, for example the settings name for a duplicate-name error.
        super(msgKey, params);
    }

    /** Construct with parameters.
     * See in super.
     * @param msgKey see super.
     * @param orig see super.
     * @param params see super.
     */
    public DifferenceDBException(String msgKey, Throwable orig, Object[] params)
    {
        super(msgKey, orig, params);
    }

}
