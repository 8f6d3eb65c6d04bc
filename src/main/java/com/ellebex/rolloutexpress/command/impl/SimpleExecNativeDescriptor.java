package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.command.commandresult.ExecNativeResult;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.NativeCommandNotExecutableException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encapsulates the most basic command line execution that only
 * involves a single command string with an empty input stream and
 * output and error streams captured in memory; no redirection to
 * files, pipes, or any other "special" features.
 */
public class SimpleExecNativeDescriptor
    extends ExecNativeDescriptor
{
    /////////////////////////////
    //  Constructor and Fields //
    /////////////////////////////
    
    /**
     * The command to execute, as a string in a java-format.
     */
    private String                             mCommand;

    /**
     * The command as passed to Runtime.exec().
     */
    private String[]                          mCmdArray;
    
    /**
     * The result object to hold the command result.
     */
    private ExecNativeResult                  mResult;

    /**
     * The stream in which stdout from the command will be sent.
     */
    private transient ByteArrayOutputStream    mStdOut;
    
    /**
     * The stream in which stderr from the command will be sent.
     */
    private transient ByteArrayOutputStream    mStdErr;
    
    /**
     * Creates a new SimpleExecNativeDescriptor object.
     * Only used for RPCSerialization.
     */
    private SimpleExecNativeDescriptor()
    {
    }
    
    /**
     * Creates a new SimpleExecNativeDescriptor object.
     *
     * @param command java-format command to execute.  No other
     * access info will be used when running the command.
     *
     * @param timeout the timeout for the command.
     */
    public SimpleExecNativeDescriptor (String command, long timeout)
    {
        super(timeout);
        mCommand = command;
        // The command line is split once at construction; the array is what exec receives.
        mCmdArray = Util.parseCommandLine(command);
    }

    ////////////////
    // Public API //
    ////////////////
    
    /**
     * Returns the fully populated ExecNativeResult.
     *
     * @return mResult;
     */
    public RPCSerializable getResult()
    {
        return mResult;
    }
    
    
    /////////////////////////////////////////////////
    //  ExecNativeDescriptor abstract method impls //
    /////////////////////////////////////////////////
    
    /**
     * Returns an output stream for stdout.
     *
     * @return a ByteArrayOutputStream.
     */
    protected OutputStream getOutput()
    {
        // A fresh buffer is made on every call and kept in mStdOut, which postProcess reads;
        // postProcess fails if this was never called.
        return mStdOut = new ByteArrayOutputStream();
    }

    /**
     * Returns the exact command that will be executed for use in
     * error messages.
     */
    protected String getCommandStringForErrMsg()
    {
        return mCommand;
    }

    /**
     * Creates the result object from the stdout and stderr streams.
     */
    protected void postProcess()
        throws CommandExecutionErrorException
    {
        // The exit status is narrowed to int. The buffers are decoded with the platform default
        // charset. The buffers are transient, so this only works in the JVM that ran the process.
        mResult = new ExecNativeResult((int)getExitStatus(),
                                       mStdOut.toString(),
                                       mStdErr.toString());
    }

    /**
     * Returns the process for this command.
     *
     * @return the process.
     * @throws CommandExecutionErrorException if an error occurs.
     */
    protected Process createProcess()
        throws CommandExecutionErrorException
    {
        Process process;
        
        try
        {
            // exec with an array starts the program directly with no shell, so shell syntax in the
            // command is passed as plain arguments.
            process = Runtime.getRuntime().exec(mCmdArray);
        }
        catch (IOException ex)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error(ex.getMessage(), this);
            }
            // An IOException from exec, such as a missing executable, is reported with the command
            // text.
            throw new NativeCommandNotExecutableException(ex,
                                                          ex.getMessage(),
                                                          getCommandStringForErrMsg());
        }

        return process;
    }

    /**
     * Returns an empty input stream.  Command is considered not to
     * need any input.
     *
     * @return empty input stream impl.
     * @throws CommandExecutionErrorException if an error occurs.
     */
    protected InputStream getInput()
        throws CommandExecutionErrorException
    {
        // The command is given zero bytes of input.
        return new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Returns an output stream for stderr.
     *
     * @return a ByteArrayOutputStream.
     */
    protected OutputStream getError()
        throws CommandExecutionErrorException
    {
        // A fresh buffer is made on every call and kept in mStdErr, which postProcess reads.
        return mStdErr = new ByteArrayOutputStream();
    }
}
