package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportManager;
import com.ellebex.rolloutexpress.node.NodeUtils;
import com.ellebex.util.Util;
import com.ellebex.util.executor.Exec;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.Platform;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is the embodiment of the publicly exported stub services for
 * the {@link NodeUpgradeManager}.
 * 
 * @see UpgradeServices
 */
class UpgradeServiceImpl implements UpgradeServices {

    /**
     * the parent manager
     */
    private NodeUpgradeManager mUpgradeManager;
    
    /**
     * the node info for this node
     */
    private final NodeInfo mNodeInfo;

    /**
     * {@inheritDoc}
     */
    public String getApplicationVersion() throws RPCException {
        return mUpgradeManager.getSubsystem().getApplication()
        .getRoxVersionNumber();
    }

    /**
     * {@inheritDoc}
     */
    public String getPlatformName() throws RPCException {
        return NodeUtils.getLocalPlatformName();
    }

    /**
     * {@inheritDoc}
     */
    public AbsoluteFilePath getHomeDirectory() throws RPCException {
        return new AbsoluteFilePath(mUpgradeManager.getSubsystem().getApplication().getHomeDirAbsPath());
    }

    /**
     * {@inheritDoc}
     */
    public void scheduleRestart(long seconds) throws RPCException,
    UpgradeServiceException {
        TransportManager tManager = mUpgradeManager.getSubsystem().getApplication().getNetSubsystem().getTransport();

        if (tManager.requiresInteractiveInit()) {
            throw new UpgradeServiceException(new ROXMessage(
                    "node.upgrade.NODE_REQUIRES_MANUAL_RESTART",
                    mUpgradeManager.getSubsystem().getApplication().getName()));
        }
        
        if (tManager.isStdIOInvoked()) {
            scheduleShutdown(seconds);
        } else {
            
            File file = null;
            
            try {
                String restartScript  = mUpgradeManager.getSubsystem()
                                                       .getConfigRestartScriptLocation();
                file = new File(restartScript);
                
                if (!file.exists()) {
                    throw new UpgradeServiceException(
                            new ROXMessage("node.upgrade.RESTART_SCRIPT_NOT_EXISTS",
                                           file.getAbsolutePath()));
                }
                
                DelayedAppRestartTool.invoke(seconds, restartScript);
                
            } catch (ConfigurationException e) {
                throw new UpgradeServiceException(
                        new ROXMessage("node.upgrade.ERR_FIND_RESTART_SCRIPT",
                                mUpgradeManager.getSubsystem().getApplication()
                                .getName()),
                                e);
            } catch (IOException e) {
                throw new UpgradeServiceException(new ROXMessage("node.upgrade.ERR_RESTARTING_APP",
                                                                 mUpgradeManager.getSubsystem().getApplication().getName(),
                                                                 file.getAbsolutePath()),
                                                  e);
            }
        }
    }

    /**
     * Kicks off a thread that will wait
     * for the expected period of time and then force
     * the application to shut down.  Note: a thread
     * is used here to avoid blocking the thread that
     * called this method during the wait period.
     *
     * @param seconds the number of seconds to wait
     */
    private void scheduleShutdown(final long seconds)
    {
        if (Logger.isInfoEnabled(this)) {
            Logger.info("Scheduling restart in "
                        + seconds
                        + " seconds",
                        this);
        }

        (new Thread ("Shutdown application")
        {
            public void run()
            {
                try {
                    Thread.sleep(seconds * 1000);
                } catch (InterruptedException ex) {
                    if (Logger.isWarnEnabled(this)) {
                        Logger.warn("Wait before shutdown initiation "
                                    + "interrupted, restarting now.",
                                    this);
                    }
                }
                mUpgradeManager.getSubsystem().getApplication().forceEmergencyShutdown();
            }

        }).start();
    }

   /**
    * {@inheritDoc}
    */
    public void prepareLogFileForDownload(FileAssociationRequest request)
    throws RPCException,
    UpgradeServiceException {
        File logFile = null;
        try {
            logFile = new File(mUpgradeManager.getSubsystem()
                               .getConfigLogFileLocation());
        } catch (ConfigurationException e) {
            throw new UpgradeServiceException (new ROXMessage ("node.upgrade.ERR_FETCH_LOG_FILE_LOCATION",
                    mUpgradeManager.getSubsystem()
            .getApplication().getApplicationName()),
            e);
        }

        if (!logFile.exists()) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.LOG_FILE_NOT_EXISTS",
                            logFile.getAbsolutePath(),
                            mUpgradeManager.getSubsystem()
                            .getApplication().getApplicationName()));
            
        }

        mUpgradeManager.getUpgradeFileTransferer().associate(request, logFile);
    }



     /**
      * {@inheritDoc}
      */
     public void associateFile(FileAssociationRequest request, AbsoluteFilePath path) 
        throws RPCException,
        UpgradeServiceException {

         mUpgradeManager.getUpgradeFileTransferer().associate(request, path.toFile());
     }

     /**
      * {@inheritDoc}
      */
     public void createTemporaryFile(FileAssociationRequest request)
     throws RPCException,
     UpgradeServiceException {
         mUpgradeManager.getUpgradeFileTransferer().createTempFile(request);
     }


     /**
      * {@inheritDoc}
      */
     public void copyFile (DataId id, AbsoluteFilePath path) 
     throws RPCException,
     UpgradeServiceException {
         mUpgradeManager.getUpgradeFileTransferer().copyFile(id, path.toFile());
     }

     /**
      * {@inheritDoc}
      */
     public void expire(DataId id)
        throws RPCException
     {
         mUpgradeManager.getUpgradeFileTransferer().expire(id);
     }


    /**
     * {@inheritDoc}
     */
    public void extractJar(DataId id, AbsoluteFilePath path) 
        throws RPCException,
        UpgradeServiceException {
        mUpgradeManager.getUpgradeFileTransferer().extractJar(id,
                                                              path.toFile(), 
                                                              mUpgradeManager
                                                              .getSubsystem()
                                                              .getApplication()
                                                              .getHomeDirAbsPath());
    }

     /**
      * {@inheritDoc}
      */
     public void sendFile (RoxAddress destination, DataId dataId)
     throws UpgradeServiceException
     {
         mUpgradeManager.getUpgradeFileTransferer().sendFile(destination, dataId);
     }

    /**
     * {@inheritDoc}
     */
    public void getFile (RoxAddress source, DataId dataId) 
    throws UpgradeServiceException
    {
        mUpgradeManager.getUpgradeFileTransferer().getFile(source, dataId);
    }

/**
      * {@inheritDoc}
      */
     public void executeCommand (CommandLine commandLine,
                                 long timeout,
                                 boolean feedCurrentConfiguration) 
     throws UpgradeServiceException,
     RPCException {
         String[] command = commandLine.getCommandLine();

         String commandString = Util.getStringFromArray(command, " ");
         try {
             if (Logger.isDebugEnabled(this)) {
                 Logger.debug("Executing command:"+ commandString,
                              this);
             }
             InputStream stdin;
             if (feedCurrentConfiguration) {
                 stdin = NodeUtils.propertiesToStream(mUpgradeManager
                                                      .getSubsystem()
                                                      .getApplication()
                                                      .getCurrentConfiguration());
             } else {
                 stdin = new ByteArrayInputStream(new byte[0]);
             }

             long streamTimeout;

             if (timeout == -1) {
                 streamTimeout = -1;
             } else {
                 streamTimeout = -3;
             }

             Process process = Runtime.getRuntime().
             exec(command,
                     /* inherit this process's environment */
                     (String[])null,
                     new File(mUpgradeManager.getSubsystem().getApplication().getHomeDirAbsPath()));

             File log = File.createTempFile("upg",".log");

             if(Logger.isDebugEnabled(this)) {
                 Logger.debug("Logging output to:"+log.getAbsolutePath(),
                              this);
             }

             Exec exec;
             FileOutputStream logStream = new FileOutputStream(log);

             try {
                 exec = new Exec(process,
                                 stdin,
                                 // combine stderr and stdout
                                 logStream, logStream,
                                 false,
                                 timeout,
                                 streamTimeout);
             } finally {
                 logStream.close();
             }

             if (exec.isTimedOut()) {
                 throw new UpgradeServiceException(
                         new ROXMessage(
                                 exec.getExecutionThread().isTimedOut() ?
                                 "node.upgrade.ERR_EXEC_CMD_TIMEOUT" :
                                     "node.upgrade.ERR_EXEC_CMD_STREAM_TIMEOUT",
                                     commandString, String.valueOf(timeout / 1000), log.getAbsolutePath()));
             }

             if (exec.getExitCode() != 0) {
                 ROXMessage message = new ROXMessage("node.upgrade.NODE_UPGRADE_APP_FAILED",
                         commandString, String.valueOf(exec.getExitCode()),
                         log.getAbsolutePath());

                 throw new ExecCommandException(message, exec.getExitCode(), log);
             }

         } catch (IOException e) {
             throw new UpgradeServiceException(new ROXMessage("node.upgrade.ERR_EXEC_CMD_FAILED",
                                                              commandString),
             e);
         } catch (InterruptedException e) {
             throw new UpgradeServiceException(new ROXMessage("node.upgrade.ERR_EXEC_CMD_INTERRUPTED",
                                                              commandString),
             e);
         } catch (ConfigurationException e) {
             throw new UpgradeServiceException(new ROXMessage("node.upgrade.ERR_EXEC_CMD_FAILED",
                                                              commandString),
             e);
         }
     }

     /**
      * {@inheritDoc}
      */
     public void move (AbsoluteFilePath inSourcePath, AbsoluteFilePath inDestinationPath) 
        throws UpgradeServiceException, RPCException {
         File source = inSourcePath.toFile();
        File dest = inDestinationPath.toFile();
        
        if (!source.renameTo(dest)) {
            throw new UpgradeServiceException(new ROXMessage("node.upgrade.ERR_MOVE_FILE",
                                              source.getAbsolutePath(),
                                              dest.getAbsolutePath()));
        }
     }

     /**
      * {@inheritDoc}
      */
     public NodeInfo getNodeInfo() {
       return mNodeInfo;
     }

     public UpgradeServiceImpl (NodeUpgradeManager nodeManager) {
         mUpgradeManager = nodeManager;
         mNodeInfo = new NodeInfo(Platform.LOCAL,
                                  System.getProperty("file.separator"),
                                  System.getProperty("path.separator"),
                                  nodeManager
                                  .getSubsystem()
                                  .getApplication());
     }

}
