/*
 * Reports a failed connection during command execution, carried either as a prepared message with
 * its cause or as a host name.
 */
package com.ellebex.rolloutexpress.command.exceptions;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class ConnectivityException extends CommandExecutionErrorException
{
    private
    ConnectivityException()
    {
        super();
    }


    public
    ConnectivityException(ROXMessage inMsg,
                          Throwable inThrowable)
    {
        super(inMsg, inThrowable);
    }


    public
    ConnectivityException(String inHostName,
                          Throwable inThrowable)
    {
        // The host name becomes the only argument of the cmd.FAIL_CONNECT_AGENT message, and the
        // cause is passed along with it.
        super("cmd.FAIL_CONNECT_AGENT", inThrowable, new String[] {inHostName});
    }
}
