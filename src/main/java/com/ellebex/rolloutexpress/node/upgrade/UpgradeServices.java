package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.CompatibilityService;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

/**
 * A set of RPC-exportable services for the {@link NodeUpgradeManager}.
 */

interface UpgradeServices 
    extends RPCInterface, CompatibilityService 
{

    /**
     * Get the version of the application that is running.
     *
     * @return version number of the Rox package that is running
     */
    public String getApplicationVersion() throws RPCException;

    /**
     * Retrieve this application's platform name.
     *
     * @return the platform name for the given application.
     */
    public String getPlatformName() throws RPCException;

    /**
     * Retrieve the home directory of the Rox package that is running locally.
     *
     * @return the home directory of the Rox application
     */
    public AbsoluteFilePath getHomeDirectory() 
        throws RPCException;

    /**
     * Request that this application restart itself after the
     * provided number of seconds.
     * 
     * <p>
     *
     * If restarting over StdIO, this simply initiates a shutdown, otherwise
     * this consults the configured restart script location
     * for a restart script to run.  It then kicks off that restart script
     * which restarts the node as a separate process.  Arguments include, the number of seconds the scripts
     * sleeps before restarting the node.
     * 
     *
     * @param seconds the number of seconds to wait prior to calling
     * restart scripts
     * @exception UpgradeServiceException thrown  on application configuration error
     */
    public void scheduleRestart(long seconds) 
        throws RPCException, UpgradeServiceException;
   
    /**
     * configures file transferrer so that the client can download this node's
     * log file.
     * @param request the file association request sent by the
     * requesting client (from incoming message)
     * @exception UpgradeServiceException thrown on application configuration error
     */
    public void prepareLogFileForDownload(FileAssociationRequest request)
        throws RPCException, UpgradeServiceException;

    /**
     * Associates the given file with the given file association request.
     *
     * @param request the request
     * @param path the absolute path to the given file
     * @exception UpgradeServiceException thrown on application configuration error
     */
    public void associateFile(FileAssociationRequest request, 
                              AbsoluteFilePath path) 
        throws RPCException,
               UpgradeServiceException;

    /**
     * Creates a temporary file and associates that resulting file
     * with the given file association request. 
     *
     * @param request the request that will be associated with this particular file
     * @exception UpgradeServiceException thrown on application configuration error
     */
    public void createTemporaryFile(FileAssociationRequest request) 
        throws RPCException,
               UpgradeServiceException;

    /**
     * Copies the file for the given data id to the given path.
     *
     * @param dataId the id for the transferred data
     * @param path the path for the given file
     * @exception UpgradeServiceException thrown on application configuration error
     */
    public void copyFile (DataId dataId, 
                          AbsoluteFilePath path) 
        throws RPCException,
               UpgradeServiceException;

    /**
     * Expires the given dataId.
     *
     * @param dataId the identifier of the transfer that needs to expire.
     */
    public void expire(DataId dataId)
        throws RPCException;
    
    /**
     * Extracts the jar file for the given data id
     * into the application's home directory.
     *
     * @param dataId the identifier of the transferred data that has
     * contents pertaining to the file to extracted.
     * @param path the absolute path to the given file
     * @exception UpgradeServiceException thrown on application configuration error
     */
    public void extractJar(DataId dataId, AbsoluteFilePath path) 
        throws RPCException,
               UpgradeServiceException;
    
    /**
     * Sends the file associated with the given dataId to the given destination peer.
     *
     * @param dataId the id for the data to be transferred
     * @param destination the node to which the file must be sent
     * @exception UpgradeServiceException thrown on application configuration error
     */
    public void sendFile (RoxAddress destination, 
                          DataId dataId)
        throws UpgradeServiceException,
               RPCException;


    /**
     * Retrieves the file associated with the given dataId from the given source
     * peer.
     *
     * @param dataId the id for the data to be transferred
     * @param source the node from which the file is to be retrieved
     * @exception UpgradeServiceException thrown on application configuration error
     */
    public void getFile (RoxAddress source, 
                         DataId dataId)
        throws UpgradeServiceException,
               RPCException;

    /**
     * Execute the given command.
     *
     * @param commandLine the command line to execute
     * @param timeout the timeout in milliseconds for which to wait for the execution to return.  If the
     * timeout is reached, an {@link UpgradeServiceException} is thrown.
     * @param feedCurrentConfiguration If true, the current configuration of the node is sent in
     * standard input to the given command.
     * @exception UpgradeServiceException thrown if the command fails, times out or is interrupted;
     * an {@link ExecCommandException} if it exits with a non-zero code
     * @exception RPCException thrown on RPC error
     */
    public void executeCommand (CommandLine commandLine, 
                                long timeout,
                                boolean feedCurrentConfiguration)
        throws UpgradeServiceException,
               RPCException;

    /**
     * Moves the file from the given inSourcePath, to the given inDestinationPath.
     *
     * @param inSourcePath the path for the source
     * @param inDestinationPath the path for the destination
     * @exception UpgradeServiceException thrown if the move was unsuccessful
     * @exception RPCException thrown on RPC error
     */
    public void move(AbsoluteFilePath inSourcePath, 
                     AbsoluteFilePath inDestinationPath)
        throws UpgradeServiceException, RPCException;

    /**
     * @return the information about this node.
     */
    public NodeInfo getNodeInfo()
        throws RPCException;
    
}
