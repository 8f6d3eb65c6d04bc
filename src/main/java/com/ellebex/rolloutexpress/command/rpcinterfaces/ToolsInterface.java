package com.ellebex.rolloutexpress.command.rpcinterfaces;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.ConnectivityException;
import com.ellebex.rolloutexpress.command.exceptions.InvalidUserGroupException;
import com.ellebex.rolloutexpress.command.exceptions.PatternMismatchException;
import com.ellebex.rolloutexpress.command.exceptions.RANoRootPrivilegesException;
import com.ellebex.rolloutexpress.command.exceptions.URLAccessException;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

/**
 * IDL for RPC Interface for tools.  Tools are utility methods that may have multiple
 * implementations per target platform type.  All tools should be defined here in
 * a meaningful category.
 */
public interface ToolsInterface extends RPCInterface
{
    /**
     * Checks the connectivity of the agent at the given address.
     *
     * @param inAddress the address to send this request to.
     * @return  always return true, otherwise we would have gotten a RPCException
     * @throws ConnectivityException indicates that something failed and would be considered a connectivity problem.
     * @throws RPCException if there are RPC errors
     */
     public boolean checkConnectivity(RoxAddress inAddress)
         throws ConnectivityException, RPCException;
     
     /**
      * Returns the user that the agent is running as.
      * 
      * @return the user the agent is running as
      * @throws RPCException if there's an RPC error
      */
     public String getAgentUser()
     	throws RPCException;

    /**
     * Checks the connectivity of the url by trying to do a GET on the URL.
     * The URL should be specified as a Request URL in RFC2616.
     * The fetched document must match inPattern. Attempts are repeated
     * every inDelaySecs seconds until inTimeoutSecs have passed.
     *
     * @param inURL A valid Request URL in RFC2616.
     * @param inSafeURL the URL as named in messages and logs.
     * @param inPattern the pattern that the fetched document must match.
     * @param inDelaySecs the delay between attempts in seconds.
     * @param inTimeoutSecs the total timeout in seconds for the attempts.
     * @throws URLAccessException this URL cannot be accessed because of timeout, proxy problem, min length, etc.
     * @throws PatternMismatchException this URL could be accessed but the cached content did not match the regex.
     * @throws RPCException communication failure with the agent
     *
     */
    public void checkURL(String inURL, String inSafeURL, String inPattern,
                         int inDelaySecs, int inTimeoutSecs)
        throws URLAccessException, PatternMismatchException, RPCException;
    /**
     * Checks if a given OS user is valid (i.e. exists).
     *
     * @param inUser The user to check.
     * @return true if the user exists
     * @throws RPCException communication failure with the agent
     *
     */
    public boolean isUserValid(String inUser)
        throws RPCException;

    /**
     * Checks if a ROX agent should be started as a different user for job
     * execution than the user currently logged in as.
     *
     * @throws InvalidUserGroupException user or group is invalid
     * @throws RANoRootPrivilegesException an agent error message indicating
     * that there's the user wanted for running as is invalid (at this or any
     * other level of checking - still can't be sure).
     * @throws RPCException rpc exception
     */
    public boolean shouldSpecifyUserToRunAs(String inUserToRunAs)
        throws InvalidUserGroupException, RANoRootPrivilegesException, RPCException;


    /**
     * Execute a JAVA callout
     *
     * @param   inExecDescriptor descriptor of the JAVA callout to execute
     * @return  an ExecNativeOutput object if the callout ran successfully.
     * @throws  CommandExecutionErrorException on native platform errors
     */
    public ExecNativeOutput execJava(ExecJavaStepDescriptor inExecDescriptor)
      throws CommandExecutionErrorException, RPCException;

}
