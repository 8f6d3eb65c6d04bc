package com.ellebex.rolloutexpress.command.exceptions;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Exception for exceptional situations that arise durring command
 * execution
 */
public class CommandExecutionErrorException extends CommandException
{
    /**
     * Protected, so only subclasses can create an instance with no message key and no cause.
     */
    protected
    CommandExecutionErrorException()
    {
        super();
    }


    public
    CommandExecutionErrorException(String    inMsgKey)
    {
        super(inMsgKey);
    }


    public
    CommandExecutionErrorException(String             msgKey,
                                   Throwable inThrowable)
    {
        super(msgKey, inThrowable);
    }


    public
    CommandExecutionErrorException(ROXMessage  inMsg)
    {
        super(inMsg);
    }


    public
    CommandExecutionErrorException(ROXMessage  inMsg,
                                   Throwable inThrowable)
    {
        super(inMsg, inThrowable);
    }


    /**
     * wrappingMode is handed to CommandException unchanged, and its meaning is defined there.
     */
    public
    CommandExecutionErrorException(ROXMessage  inMsg,
                                   Throwable inThrowable,
                                   int         wrappingMode)
    {
        super(inMsg, inThrowable, wrappingMode);
    }


    public
    CommandExecutionErrorException(Throwable inThrowable)
    {
        super(inThrowable);
    }


    /**
     * Create an exception with the given message key and an arguments.
     *
     * @param   inMessageKey    Message key that the exception should
     *                          retrieve in order to render the string
     *                          representation of itself.
     * @param   inArg           Single argument used in the message.
     */
    public
    CommandExecutionErrorException(String inMessageKey,
                                   Object inArg)
    {
        // The single argument is wrapped in a one-element array and goes to the same superclass
        // constructor as the array form. A null argument becomes an array holding null, not a null
        // array.
        super(inMessageKey, new Object[] {inArg});
    }


    /**
     * Create an exception with the given message key and an arguments.
     *
     * @param   inMessageKey    Message key that the exception should
     *                          retrieve in order to render the string
     *                          representation of itself.
     * @param   inArgs          Array of arguments used in the message.
     */
    public
    CommandExecutionErrorException(String      inMessageKey,
                                   Object[] inArgs)
    {
        // An array argument, including a String[], binds to this constructor rather than to the
        // single-Object form, so each element becomes a separate message argument.
        super(inMessageKey, inArgs);
    }


    /**
     * Create an exception with the given message key and an arguments.
     *
     * @param   inMessageKey    Message key that the exception should
     *                          retrieve in order to render the string
     *                          representation of itself.
     * @param   inArg           Single argument used in the message.
     */
    public
    CommandExecutionErrorException(String     inMessageKey,
                                   Throwable inException,
                                   Object    inArg)
    {
        // The argument is wrapped the same way as in the key-and-argument form, and the cause is
        // kept alongside it.
        super(inMessageKey, inException, new Object[] {inArg});
    }


    /**
     * Create an exception with the given message key and an arguments.
     *
     * @param   inMessageKey    Message key that the exception should
     *                          retrieve in order to render the string
     *                          representation of itself.
     * @param   inArgs          Array of arguments used in the message.
     */
    public
    CommandExecutionErrorException(String     inMessageKey,
                                   Throwable inException,
                                   Object[]  inArgs)
    {
        super(inMessageKey, inException, inArgs);
    }
}
