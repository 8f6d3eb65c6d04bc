package com.ellebex.rolloutexpress.command.rpcinterfaces;

import com.ellebex.rolloutexpress.command.commandresult.ExecNativeResult;
import com.ellebex.rolloutexpress.command.commandresult.ProcessSpec;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.InvalidCommandException;
import com.ellebex.rolloutexpress.command.exceptions.NativeCommandErrorException;
import com.ellebex.rolloutexpress.command.impl.ExecNativeDescriptor;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * IDL for RPC Interface for commands that perform native OS operations.
 */
public interface NativePlatformIntegrationInterface extends RPCInterface
{
    /**
     * List all of the processes running on the machine being monitored.
     *
     * @return an array of ProcessSpecs
     */
    public ProcessSpec[] listProcesses()
      throws NativeCommandErrorException, CommandExecutionErrorException,
             RPCException;

    /**
     * List all of the processes running on the machine being monitored.
     *
     * @param inUser restrict to the process list to only those processes
     * owned by this user.
     * @return an array of ProcessSpecs
     */
    public ProcessSpec[] listProcesses(String inUser)
      throws NativeCommandErrorException, CommandExecutionErrorException,
             RPCException;

    /**
     * Check if a process is running on the machine being monitored.
     *
     * @param inProcName the name of the process or command to check for.
     * @param inUserName if not null, the user that must own the process.
     * @param inDelaySecs the delay between checks in seconds.
     * @param inTimeoutSecs the total timeout in seconds for checking the
     * existence of the process or command.
     * @return true if the process is running, false otherwise.
     */
    public boolean checkProcess(String inProcName, String inUserName,
                                int inDelaySecs, int inTimeoutSecs)
      throws NativeCommandErrorException, CommandExecutionErrorException,
             RPCException;


    /**
     * Modify a file's permissions using Unix-style privilege octets.
     *
     * @param   inPath        Which file to modify.
     * @param   inOctet       The integral permission setting.
     * @param   inIsRecursive perform the chmod recursively.
     */
    public void chmod(String inPath, int inOctet, boolean inIsRecursive)
      throws NativeCommandErrorException, CommandExecutionErrorException,
             RPCException;

    /**
     * Change the owner of a file.  One or both owner and group must be non-null.
     *
     * @param   inPath        Which file to modify.
     * @param   inNewOwner    Who to make the owner the file.  May be null.
     * @param   inNewGroup    Who the make the group the file.  May be null.
     * @param   inIsRecursive perform the chown recursively.
     */
    public void chown(String inPath, String inNewOwner, String inNewGroup, boolean inIsRecursive)
      throws NativeCommandErrorException, CommandExecutionErrorException,
             RPCException;

    /**
     * Change the group of a file.
     *
     * @param   inPath        Which file to modify
     * @param   inGroup       Who the make the group the file.
     * @param   inIsRecursive perform the chgrp recursively.
     */
    public void chgrp(String inPath, String inGroup, boolean inIsRecursive)
      throws NativeCommandErrorException, CommandExecutionErrorException,
             RPCException;

    /**
     * Execute a native platform command
     *
     * @param   command the command line to execute
     */
    public ExecNativeResult execNative(String command)
      throws CommandExecutionErrorException, InvalidCommandException,
             RPCException;

    /**
     * Execute a native platform command, using a descriptor.
     *
     * @param   inExecDescriptor descriptor of the command to execute
     * @return  an ExecNativeOutput object if the command ran successfully, a
     * StepID if the command is asynchronous.  The return type is RPCSerializable
     * so that either can be returned.
     * @throws  CommandExecutionErrorException on native platform errors
     */
    public RPCSerializable execNative(ExecNativeDescriptor inExecDescriptor)
      throws CommandExecutionErrorException, InvalidCommandException,
             RPCException;

    /**
     * Retrieve outuput for an async execNative command once it has completed.
     *
     * @param inTaskID the id that was to the user to identify the job to associate
     * the output with
     * @param inStepID the elementID that started the asynch op. This is used to identify outcome 
     * values that were associated with this step and stored in the tuple space.
     * @return the output from the operation.
     * @throws  CommandExecutionErrorException on native platform errors
     */
    public ExecNativeOutput getExecOutput(TaskID inTaskID, StepID inStepID)
      throws CommandExecutionErrorException, RPCException;
    
    /**
     * Invokes an OS level reboot.
     * 
     * @throws  CommandExecutionErrorException indicating a reboot failure.  Note that
     *  if this command is successful, the request won't return control to the server.
     * @throws  RPCException if the command generates a protocol error.  This probably
     * shouldn't ever get thrown.
     */
    public void reboot()
        throws CommandExecutionErrorException, RPCException;

    /**
     * This method indicates whether a reboot has been requested, but has not yet
     * succeded.
     * 
     * @return state of reboot flags in the agent
     * @throws RPCException if the command generates a protocol error.  This probably
     * shouldn't ever get thrown.
     */
    public boolean isRebootPending()
        throws RPCException;
}
