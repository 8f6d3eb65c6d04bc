package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * The general parent exception used to report failures in the rule manager
 * interface.
 *
 */
public class RuleException
    extends CommandException
{
    /**
     * Default no-arg constructor that is not meant for client use.
     */
    protected RuleException()
    {
        // Intentionally Blank
    }

    /**
     * Builds an exception from the specified message.
     * @param messageKey the resource key of the message used to report the
     * exception.
     **/
    public RuleException(String messageKey)
    {
        // messageKey is a resource key, not the text shown to the user.
        super(messageKey);
    }

    /**
     * Builds an exception with the specified message and argument.
     * @param messageKey the resource key of the message used to report the
     * exception.
     * @param arg the single argument to supply to the message.
     **/
    public RuleException(String messageKey, Object arg)
    {
        // The single argument is wrapped in a one-element array. A null arg gives {null}, not a
        // null array.
        super(messageKey, new Object[] { arg });
    }

    /**
     * Builds an exception from the specified message and wrapped
     * exception.
     * @param messageKey the resource key of the message used to report the
     * exception.
     * @param t the wrapped exception.
     **/
    public RuleException(String messageKey, Throwable t)
    {
        // The message and cause are passed on unchanged, with no message arguments.
        super (messageKey, t);
    }

    /**
     * Builds an exception from the specified message, wrapped
     * exception, and single argument.
     * @param messageKey the resource key of the message used to report the
     * exception.
     * @param t the wrapped exception.
     * @param arg the single argument to supply to the message format.
     **/
    public RuleException(String messageKey, Throwable t, Object arg)
    {
        // The single argument is wrapped in a one-element array. A null arg gives {null}, not a
        // null array.
        super(messageKey, t, new Object[] { arg });
    }

    /**
     * Builds an exception from the specified message and wrapped
     * exception.
     * @param inMessage The message to copy.
     * @param inException The previous exception.
     * @param inWrappingMode the mode in which this exception should
     * report.
     **/
    public RuleException(ROXMessage inMessage, Throwable inException,
                                   int inWrappingMode)
    {
         // The message, cause and wrapping mode are passed to CommandException as given.
         super(inMessage, inException, inWrappingMode);
    }

}
