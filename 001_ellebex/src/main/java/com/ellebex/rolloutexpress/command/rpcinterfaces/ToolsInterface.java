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
     * The get will attempt to fetch the first N bytes of the document as
     * specified by inMinLength and optionally can try request the document
     * using a user agent other than the default one used by ROX.  This is
     * done by setting the inUserAgent field.  Null or empty string values
     * for the inUserAgent field will result in the use of the default ROX
     * user agent.  It will optionally attempt to use a proxy server for the
     * connectivity check.  It can additionally specify a timeout for the connectivity
     * check by setting it's value to something greater than 0.
     *
     * @param inURL A valid Request URL in RFC2616.
     * @param inUserAgent which User-Agent to send with the HTTP request.
     * @param inProxyServerAndPort (serverName:port) string
     * @param inTimeout timeout in seconds.  A value <= 0 means there is no timeout.
     * @param inMinLength Implies the minimum length of document that must
     * be passed in order to pass the connectivity test.  A value of <= 0 means
     * no minimum length.
     * @throws URLAccessException this URL cannot be accessed because of timeout, proxy problem, min length, etc.
     * @throws PatternMismatchException this URL could be accessed but the cached content did not match the regex.
     * @throws RPCException communication failure with the agent
     *
     */
    public void checkURL(String inURL, String inUserAgent, String inProxyServerAndPort,
                         int inTimeout, int inMinLength)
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
