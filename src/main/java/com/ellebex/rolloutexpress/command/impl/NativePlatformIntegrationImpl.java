package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.CommandMessages;
import com.ellebex.rolloutexpress.command.CommandUtil;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;
import com.ellebex.rolloutexpress.command.commandresult.ExecNativeResult;
import com.ellebex.rolloutexpress.command.commandresult.ProcessSpec;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.InvalidCommandException;
import com.ellebex.rolloutexpress.command.exceptions.NativeCommandErrorException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.NativePlatformIntegrationInterface;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.RegEx;

import java.util.Vector;

/**
 * The abstract superclass for platform-specific implementations of {@link
 * NativePlatformIntegration}.  Much of the logic associated
 * with native subsystems is common to all platforms, however some
 * details need to be handled by subclasses.
 */
public abstract class NativePlatformIntegrationImpl
    extends CommandImpl implements NativePlatformIntegrationInterface,
                                   CommandMessages
{
    
    //////////////
    //  fields  //
    //////////////

    /**
     * whether or not a reboot is pending in the current JVM.
     */
    protected static boolean                    sRebootPending = false;
    
    /**
     * Runtime implementation used for executing system calls.
     */
    protected Runtime                           mRuntime = Runtime.getRuntime();

    /**
     * Used internally to access configuration data and other system
     * utilities, as well as serving as a passthrough to the native
     * manager used to track running native processes.
     */
    protected NativePlatformIntegration         mNativeSubsystem = null;

    /**
     * The default native task timeout, in seconds, for commands that
     * do not explicitly specify specific timeout values
     * themselves. Derived from native subsystem config.
     */
    protected int                               mDefaultNativeTimeout;

    /**
     * Millis second as one second for sleeps, etc.
     */
    protected static final int                  MILLIS_SEC = 1000;


    ////////////////////
    //  constructors  //
    ////////////////////

    /**
     * Creates a new NativePlatformIntegrationImpl object. 
     *
     * @param inApp The application instance requesting the new
     * command.  Must not be null.
     * 
     * @param inNativeSubsystem the native subsystem used to configure
     * this command.
     * 
     * @throws UnsupportedSubsystemException if the default native
     * timeout cannot be read from the native subsystem configuration.
     */
    protected NativePlatformIntegrationImpl(Application inApp,
                                  NativePlatformIntegration inNativeSubsystem)
        throws UnsupportedSubsystemException
    {
        super( inApp );
        
        // Must be assigned before the timeout is read below; a null subsystem makes that read
        // throw NullPointerException.
        mNativeSubsystem = inNativeSubsystem;

        try
        {
            mDefaultNativeTimeout =
                mNativeSubsystem.getConfigDefaultNativeTimeoutSecs();
        }
        catch ( ConfigurationException ex )
        {
            // A configuration failure is rethrown as UnsupportedSubsystemException, so no instance
            // exists without a default timeout.
            throw new UnsupportedSubsystemException( ex );
        }
    }


    ////////////////////////////////////////////////////////
    //  NativePlatformIntegrationInterface impl methods  //
    ////////////////////////////////////////////////////////
    
    /**
     * Get a listing of the processes running on this machine.  The
     * exact output structure is undefined, since the underlying OS
     * can vary.
     *
     * @return A collection of {@link ProcessSpec}s describing the
     * running processes on this machine.
     * 
     * @throws NativeCommandErrorException if the command was
     * executed, but returned an error condition. 
     * @throws CommandExecutionErrorException if an internal error occurs. 
     * @throws RPCException if a communication error occurs
     */
    public ProcessSpec[] listProcesses()
        throws NativeCommandErrorException,
               CommandExecutionErrorException,
               RPCException
    {
        // A null user asks the platform listing for the processes of all users.
        return listProcesses(null);
    }
     

    /**
     * Execute a native command on this machine and return the
     * result, using the default native timeout.
     *
     * @see SimpleExecNativeDescriptor
     * 
     * @param inCommand The command to execute.
     *
     * @return A {@link ExecNativeResult} for this 
     * execution.  
     *
     * @throws CommandExecutionErrorException if an internal error occurs. 
     * @throws InvalidCommandException if the passed command is invalid for Roll-outExpress. 
     * @throws RPCException if a communication error occurs
     */
    public ExecNativeResult execNative( String inCommand )
        throws CommandExecutionErrorException,
               InvalidCommandException,
               RPCException
    {
        // The default timeout comes from the subsystem configuration read in the constructor, in
        // seconds.
        SimpleExecNativeDescriptor    send = new SimpleExecNativeDescriptor(
            inCommand, mDefaultNativeTimeout );

        // The cast holds because SimpleExecNativeDescriptor.getResult only ever returns its
        // ExecNativeResult field.
        return (ExecNativeResult)execNative( send );
    }

    
    /**
     * @see #execNative( String )
     *
     * @param inDescriptor The ExecNativeDescriptor object
     * specifying details of the execution to perform.  
     *
     * @return A {@link RPCSerializable} object for this
     * execution.  
     *
     * @throws CommandExecutionErrorException if an internal error occurs. 
     * @throws InvalidCommandException if the passed command is invalid for Roll-outExpress. 
     * @throws RPCException if a communication error occurs
     */
    public RPCSerializable execNative( ExecNativeDescriptor inDescriptor )
        throws CommandExecutionErrorException,
               InvalidCommandException,
               RPCException
    {
        // The guard avoids building the message string when debug logging is off.
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Executing command: " +
                         inDescriptor.getCommandStringForErrMsg(), this);
        }
        
        inDescriptor.executeProcess( mNativeSubsystem );
        // The result is read only after executeProcess returns, since the descriptor fills it in
        // while running the command.
        return inDescriptor.getResult();
    }
    
    
    /**
     * Get any output generated by a currently executing command.
     *
     * @param inTaskID The task ID for the desired execNative command.
     *
     * @param inStepID The step ID for the desired execNative command.
     * 
     * @return an object containing the current stream of output from
     * the step.
     * 
     * @throws CommandExecutionErrorException if an internal error occurs.
     * @throws RPCException if a communication error occurs
     */
    public ExecNativeOutput getExecOutput(TaskID inTaskID, StepID inStepID)
        throws CommandExecutionErrorException,
               RPCException
    {
        // Output is looked up by task and step, so both IDs must name the same running execNative
        // step.
        return mNativeSubsystem.getOGStepManager().getCurrentOutput(inTaskID, inStepID);
    }


    /**
     * Checks for the existence of the specified process or command on
     * the native platform.  The check will be repeated at set
     * interval specified by <code>inDelaySecs</code> until the
     * specified timeout <code>inTimeoutSecs</code> is reached.  Once
     * the timeout is reached and the process or command was not found
     * running, this method will return false.
     *
     * @param inProcName The name of the process or command to check
     * for.
     *
     * @param inDelaySecs The delay between checks in seconds.
     * 
     * @param inTimeoutSecs The total timeout in seconds to use for
     * checking the existence of the process or command.
     *
     * @param inUserName If null then the user is ignored. If not
     * null, then the user name to check if for inProcName.
     *
     * @return true if <code>inProcName</code> is running and owned by
     * <code>inUserName</code>  before the timeout is expired.  
     *
     * @throws NativeCommandErrorException if the command was
     * executed, but returned an error condition.
     * @throws CommandExecutionErrorException if an internal error occurs. 
     * @throws RPCException if a communication error occurs
     */
    public boolean checkProcess(String inProcName, String inUserName,
                                int inDelaySecs, int inTimeoutSecs)
        throws NativeCommandErrorException,
               CommandExecutionErrorException,
               RPCException
    {
        // The number of attempts is the timeout divided by the delay, truncated. For example,
        // 30/10 gives 3 and 25/10 gives 2. A timeout shorter than the delay, such as 5/10, gives 0
        // and is raised to 1 below. A delay of zero gives a single check.
        int            nTries = (0 == inDelaySecs) ? 1 : inTimeoutSecs / inDelaySecs;
        if (nTries == 0)
        {
            nTries = 1;
        }
        
        boolean        success = false;
        
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("checkProcess for: " + inProcName + "[" +
                    inUserName + "] with " + inDelaySecs + "/" +
                    inTimeoutSecs + " and attempts: " + nTries, this);
        }

        // Both expressions are built once, outside the loop, so every attempt reuses them.
        RegEx          userRE = CommandUtil.createRegEx( inUserName );
        RegEx          procRE = CommandUtil.createRegEx( inProcName );

        int            i;
        // The loop ends at the first successful check or after nTries attempts, whichever comes
        // first.
        for (i = 0; i < nTries && !success; i++)
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("checkProcess for: " + inProcName + "[" +
                        inUserName + "] attempt: " + i, this);
            }

            // Each attempt takes a fresh process listing, so a process that starts between
            // attempts is seen.
            success = checkProcessHelper(procRE, userRE, inUserName);
            try
            {
                // Converts the delay to milliseconds. For example, a 5 second delay sleeps 5000
                // ms.
                Thread.sleep(inDelaySecs * MILLIS_SEC);
            }
            catch (InterruptedException ex)
            {
                if (Logger.isDebugEnabled(this))
                {
                    Logger.debug("Interrupted while waiting in checkProcess",
                                 this);
                }
                // An interrupt stops the polling early and returns the result of the last check
                // made.
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        if (Logger.isDebugEnabled(this))
        {
            // i holds the number of attempts actually made, including one cut short by an
            // interrupt.
            Logger.debug("checkProcess finished after " + i +
                    " attempts with success: " + success, this);
        }

        return success;
    }

    
    /**
     * @return true if a reboot of the native operating system has
     * been requested via the reboot() method.
     *
     * @exception RPCException if a communication error occurs
     */
    public boolean isRebootPending()
        throws RPCException
    {
        // The flag is static, so it reports a reboot requested through any instance in this JVM.
        return sRebootPending;
    }


    /**
     * Perform the actual reboot of the underlying os.
     *
     * @throws CommandExecutionErrorException if an internal error occurs. 
     */
    protected abstract void doReboot()
        throws CommandExecutionErrorException;

    
    /**
     * @see #isRebootPending()
     *
     * @throws CommandExecutionErrorException if an internal error occurs. 
     */
    public void reboot()
        throws CommandExecutionErrorException
    {
        // The flag is set only after doReboot returns normally; if doReboot throws, no reboot is
        // recorded as pending.
        doReboot();
        sRebootPending = true;
    }

    
    ///////////////////
    //  helper code  //
    ///////////////////


    /**
     * Checks whether a process matching the given regular
     * expressions is running for the given user.
     */
    private boolean checkProcessHelper( RegEx inProcRE,
                                        RegEx inUserRE,
                                        String inUserName )
        throws NativeCommandErrorException,
               CommandExecutionErrorException,
               RPCException
    {
        // The listing is already narrowed to inUserName by the platform; a null name lists all
        // users.
        ProcessSpec[]    procs = listProcesses(inUserName);
        Vector           matches =
            ProcessSpec.getSpecForProcess(procs,
                                          inUserRE,
                                          inProcRE);

        // Only a null result from getSpecForProcess counts as "not running".
        return (matches != null);
    }
    
    
    /**
     * This method returns vector of ProcessSpec objects. Each
     * ProcessSpec object has complete information of matching process
     * obtained from the full process listing obtained from underlying
     * platfrom-specific native subsystem being used.
     *
     * @param cmdToMatch A String containing the command to match.
     *
     * @param inUser The user whose processes are searched, or null
     * for all users.
     *
     * @return A Vector containing the matching ProcessSpec objects.
     *
     * @throws RPCException if a communication error occurs
     */
    public Vector getMatchingRunningProcs( String cmdToMatch , String inUser )
        throws RPCException,CommandExecutionErrorException
    {
        // Look at the processes list and see if any match.
        RegEx              userRE = null;
        RegEx              procRE = null;
        Vector           matchingProcs = null;

        // Create the search regex.
        userRE = CommandUtil.createRegEx( inUser );
        procRE = CommandUtil.createRegEx( cmdToMatch );

        // get all the running processes of the specified in user -- argument to listProcesses
        // can be null in which case all the running will be returned.
        ProcessSpec[] allSpecs = listProcesses(inUser);

        //get only those processes for the user which match the specified command/executable name
        matchingProcs = ProcessSpec.getSpecForProcess( allSpecs , userRE , procRE );
        // The result is passed on as getSpecForProcess returns it; checkProcessHelper treats a
        // null from it as no match, so callers should allow for null.
        return matchingProcs;
    }
}
