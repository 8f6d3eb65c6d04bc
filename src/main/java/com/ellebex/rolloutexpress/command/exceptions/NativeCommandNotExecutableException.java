/*
 * Reports that a native command could not be started, always under the cmd.ERR_EXEC_NATIVE key.
 */
package com.ellebex.rolloutexpress.command.exceptions;

/**
 * Exception for exceptional situations that arise durring command
 * execution
 */
public class NativeCommandNotExecutableException
extends CommandExecutionErrorException
{
    private
    NativeCommandNotExecutableException()
    {
        super();
    }


    public
    NativeCommandNotExecutableException(Throwable inThrowable,
                                        String      inErrorMsg,
                                        String      inCommand)
    {
        // Arguments are ordered error text first, then the command, the same order
        // ExecNativeDescriptor uses for this key when a run is interrupted.
        super("cmd.ERR_EXEC_NATIVE",
              inThrowable,
              new String[] {inErrorMsg, inCommand});
    }
}
