package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.command.CommandMessages;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.InvalidCommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.executor.Exec;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ExecNativeDescriptor that is used to exec a native command on a target
 * platform.
 *
 */
public abstract class ExecNativeDescriptor implements RPCSerializable,
    CommandMessages
{
    /**
     * timeoutSecs is in seconds. executeProcess hands Exec the value times 1000 as milliseconds,
     * so 30 becomes 30000.
     */
    protected ExecNativeDescriptor(long timeoutSecs)
    {
        mTimeoutSecs = timeoutSecs;
    }

    /**
     * Leaves the timeout at its field default of -1. A subclass can set a timeout later through
     * setTimeoutSecs.
     */
    protected ExecNativeDescriptor()
    {
    }

    public long getTimeoutSecs()
    {
        return mTimeoutSecs;
    }

    /**
     * False until a run of executeProcess has finished. It is set from the Exec result on every
     * run that gets that far.
     */
    public boolean isTimedOut()
    {
        return mIsTimedOut;
    }

    protected void setTimeoutSecs(long timeoutSecs)
    {
        mTimeoutSecs = timeoutSecs;
    }

    /**
     * Returns EXIT_STATUS_NOT_AVAILABLE (Long.MAX_VALUE) until a run completes without timing out.
     * After a timeout it keeps that value.
     */
    public long getExitStatus()
    {
        return mExitStatus;
    }

    protected abstract InputStream getInput() throws CommandExecutionErrorException;
    protected abstract OutputStream getOutput() throws CommandExecutionErrorException;
    protected abstract OutputStream getError() throws CommandExecutionErrorException;
    protected abstract String getCommandStringForErrMsg();

    /**
     * This is responsble for filling in all the object's data from the child
     * Process object after it completes.
     *
     * @throws CommandExecutionErrorException if any processing errors occur
     */
    protected abstract void postProcess() throws CommandExecutionErrorException;

    protected abstract Process createProcess() throws CommandExecutionErrorException;

    /**
     * This method is useful as a startup function to some code which has
     * already been set up as an RPC so it can't be done in a constructor.
     *
     * @throws CommandExecutionErrorException unused but child classes might
     */
    protected void init(NativePlatformIntegration inSubsystem) throws
        CommandExecutionErrorException
    {
    }
    //
    //---------------------------------------------------------------
    // Cleanup
    //---------------------------------------------------------------
    /**
     * This method will be called finally in executeProcess for cleanup purposes.
     *
     * @throws CommandExecutionErrorException child classes may need to do some
     *          processign later in the shutdown process
     */
    protected void cleanUp() throws CommandExecutionErrorException {}

    /**
     * Any additional objects which need to be serialized to the remote host
     * must get piggybacked on the return result here.
     *
     * @return the additional result, or null if there is none.
     */
    protected RPCSerializable getResult()
    {
        return null;
    }


    /**
     * The most basic method, which runs the command and does all the basic
     * processing.  This method does things in the following order:
     *
     * (1) Calls this instance's init(), preparing it to do its job
     * (2) Extracts the streams and the process from the instance
     * (3) Create the Exec and do the work with it
     * (4) Copy all available data from the Exec into the instance
     * (5) In a finally block, call the instance's cleanUp() method, which
     *      performs cleanup.
     *
     * @throws CommandExecutionErrorException can't run the command or its life
     *          cycle
     * @throws InvalidCommandException the given comand can't be run
     */
    final void
    executeProcess(NativePlatformIntegration inSubsystem)
        throws CommandExecutionErrorException,
        InvalidCommandException
    {
        // The outer try makes cleanUp run on every exit path, even when init throws. An exception
        // from cleanUp replaces any exception already in flight.
        try
        {
            init(inSubsystem);

            InputStream input  = null;
            OutputStream output = null;
            OutputStream error  = null;
            Process process    = null;
            // processStarted becomes true only after createProcess returns. The finally below uses
            // it to close the streams only when setup failed, because after success they are
            // handed to Exec.
            boolean processStarted = false;

            try
            {
                // The streams are fetched in the order input, output, error. If a later getter or
                // createProcess throws, the streams already obtained are closed. Null streams are
                // skipped.
                input  = getInput();
                output = getOutput();
                error  = getError();

                //
                //---------------------------------------------------------------
                // now that the bookkeeping has been done, create the process.
                //---------------------------------------------------------------
                //
                process = createProcess();
                processStarted  = true;
            }
            finally {

                //
                //---------------------------------------------------------------
                // Don't leak resources if something goes wrong before the
                // process has successfully started.
                //---------------------------------------------------------------
                //
                if (!processStarted) {
                    if (input != null) {
                        // Close errors are swallowed so that the original exception from a getter
                        // or from createProcess is the one that propagates.
                        try {input.close();}
                        catch (IOException ioe) {}
                    }
                    if (output != null) {
                        try {output.close();}
                        catch (IOException ioe) {}
                    }
                    if (error != null) {
                        try {error.close();}
                        catch (IOException ioe) {}
                    }
                }
            }

            //
            //---------------------------------------------------------------
            // process exec and block.
            //---------------------------------------------------------------
            //
            Exec nativeRunner =
                new Exec(process,
                         input,
                         output,
                         error,
                         getTimeoutSecs() * 1000,
                         Exec.TIMEOUT_REMAINING);

            // The InterruptedException caught below can only come from the Exec calls, since init,
            // the stream getters, createProcess, postProcess and timedOut do not declare it. The
            // -3L passed to Exec equals STREAM_TIMEOUT.
            mIsTimedOut = nativeRunner.isTimedOut();
            // On timeout the exit code is never read and postProcess is skipped, so mExitStatus
            // keeps EXIT_STATUS_NOT_AVAILABLE.
            if(!mIsTimedOut) {

                //
                //---------------------------------------------------------------
                // Get the exit status of the process.
                //---------------------------------------------------------------
                //
                mExitStatus = nativeRunner.getExitCode();

                //
                //---------------------------------------------------------------
                // do any other post processing on the process that may be
                // necessary
                //---------------------------------------------------------------
                //
                postProcess();
            } else {
                CommandExecutionErrorException timeoutError;
                //
                //---------------------------------------------------------------
                // the process timed out.  report this, telling apart a
                // command timeout from a stream timeout.
                //---------------------------------------------------------------
                //
                if(Logger.isDebugEnabled(this)) {
                    Logger.debug("native process timed out while executing", this);
                }

                // Both timeout messages take the command string as their only argument.
                if(nativeRunner.getExecutionThread().isTimedOut()) {
                    timeoutError =
                        new CommandExecutionErrorException(
                            "cmd.ERR_EXEC_NATIVE_CMD_TIMEOUT", getCommandStringForErrMsg());
                } else {
                    timeoutError =
                        new CommandExecutionErrorException(
                            "cmd.ERR_EXEC_NATIVE_STREAM_TIMEOUT", getCommandStringForErrMsg());
                }
                // timedOut is expected to throw. If an override returns normally, executeProcess
                // returns with isTimedOut() true and no exit status.
                timedOut(timeoutError);
            }
        } catch (InterruptedException ex) {
            if(Logger.isErrorEnabled(this)) {
                // Only the interrupt message is logged, without the stack trace.
                Logger.error(ex.getMessage(), this);
            }

            // The interruption is reported under "cmd.ERR_EXEC_NATIVE" with the interrupt message
            // and the command string. This is the same argument order
            // NativeCommandNotExecutableException uses.
            throw new CommandExecutionErrorException(
                       "cmd.ERR_EXEC_NATIVE",
                       ex,
                       new Object[] {ex.getMessage(),
                                     getCommandStringForErrMsg()});
        } finally {
            // Runs after success, timeout and exceptions alike, including failures before the
            // process starts.
            cleanUp();
        }
    }

    /**
     * The default behavior of a subclass in a timeout sitution is just to
     * throw back the given exception.
     *
     * This method exists to allow different types of timeout exceptions to be
     * thrown.
     *
     * @param timeoutError
     */
    protected void timedOut(CommandExecutionErrorException timeoutError)
        throws CommandExecutionErrorException
    {
        // The default rethrows as is. Subclasses may override to throw a different exception type.
        throw timeoutError;
    }

    //---------------------------------------------------------------
    // Private Instance Data
    //---------------------------------------------------------------
    /**
     * A state variable which keeps track of whether or not the command managed
     * by this instance has timed out.
     */
    private boolean mIsTimedOut = false;

    /**
     * The exit code of the child process upon completion.
     */
    private long    mExitStatus = EXIT_STATUS_NOT_AVAILABLE;

    /**
     * Number of seconds to let the child process run before timing out.
     */
    private long mTimeoutSecs = -1;

    /**
     * A constant indicating that no exit status is available.  This is the
     * default value for the member variable which stores the exit status.
     */
    public static final long EXIT_STATUS_NOT_AVAILABLE = Long.MAX_VALUE;

    /**
     * A pseudo-status which indiciates that a timeout may have occured over
     * one of the streams to which the subprocess is pipe.
     */
    public static final long STREAM_TIMEOUT = -3L;
}
