package com.ellebex.rolloutexpress.node.admin;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Distributor;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.node.Messages;
import com.ellebex.rolloutexpress.node.NodeSubsystem;
import com.ellebex.rolloutexpress.node.NodeUtils;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class implementing the public admin RPC services available for a node
 */
public class NodeAdminServiceImpl implements NodeAdminServices, Messages {

    private NodeSubsystem mNodeSubsystem;

    /**
     * Returns a public view of the status of the node that is used to show the
     *        current status of the node.
     * @return a populated NodeStatus object containing the status of the node
     */
    public NodeStatus getNodeStatus()
        throws RPCException, NodeServiceException
    {
    	try {
            NodeStatus status = new NodeStatus();
            Application app = mNodeSubsystem.getApplication(); 
            ResourceSubsystem res = app.getResourceSubsystem();           
            // These are two independent checks, not else-if. An application that is neither type
            // leaves the app type null.
            if (app instanceof Agent)
            {
                status.setAppType(AppType.RA);      
                // Snapshot size is set only for agents; for other applications it stays 0.
                status.setResSnapshotCurrentSize(res.getTotalSnapshotBytes());
            }            
            if (app instanceof Distributor)
            {
                status.setAppType(AppType.LD);
            }            
            status.setAppVersion(app.getRoxVersionNumber());
            status.setBuild(app.getRoxBuildNumber());
            status.setUserRunningAs(app.getSystemUser());
            status.setResCacheMaxSize(res.getNonMSMaxCacheSize());
            status.setResCacheCurrentSize(res.getNonMSTotalRepoSize());            
            String configFileName = mNodeSubsystem.getApplication().getDefaultConfigurationFileName();

            Properties prop = new Properties();
            // A missing configuration file is an IOException and gets the same error as a failed
            // read.
            FileInputStream inStream = new FileInputStream(configFileName);
            try {
                prop.load(inStream);
            } finally {
                // A failed close is ignored so it cannot hide a load error or discard a good
                // result.
                try {inStream.close(); } catch(IOException ignore) { }
            }
            // The status holds a Hashtable copy of the loaded entries, not the Properties object.
            status.setConfigProperties(new Hashtable(prop));
            return(status);
        } catch (UnsupportedSubsystemException e) {
            // Both failure kinds produce the same message keyed by application name; the cause
            // tells them apart.
            throw( new NodeServiceException(
                new ROXMessage("node.admin.ERROR_FETCH_NODE_STATUS",
                mNodeSubsystem.getApplication().getApplicationName()), e));            
        } catch (IOException e) {
            throw( new NodeServiceException(
                    new ROXMessage("node.admin.ERROR_FETCH_NODE_STATUS",
                    mNodeSubsystem.getApplication().getApplicationName()), e));                 
        }
    }

    /**
     * Returns a snapshot of the log file
     * @param inLastNBytes the number of bytes that the snapshot must be of (the last part of the file)
     * @return a LogFileSnapshot object
     */
    public LogFileSnapshot getLogFileSnapshot(int inLastNBytes)
        throws RPCException, NodeServiceException {
        try {
            // Only a failure to resolve the log location is wrapped here. Read errors are wrapped
            // inside NodeUtils with a message that has no application name.
            File logFileLocation = new File(mNodeSubsystem.getConfigLogFileLocation());
            return NodeUtils.getLogFileSnapshot(inLastNBytes, logFileLocation);
        } catch (ConfigurationException e) {
            throw( new NodeServiceException(
                    new ROXMessage("node.admin.ERROR_FETCH_LOG_SNAPSHOT",
                    mNodeSubsystem.getApplication().getApplicationName()), e));                                 
        }
    }
    
    /**
     * clears out all non locked resources from the cache
     */
    public void clearResourceCache()
        throws RPCException, NodeServiceException {
        try {
            ResourceSubsystem res = mNodeSubsystem.getApplication().getResourceSubsystem();
            // Locked resources stay in the cache.
            res.flushUnlockedResources();
        } catch (UnsupportedSubsystemException e) {
            throw( new NodeServiceException(
                    new ROXMessage("node.admin.ERROR_CLEAR_RES_CACHE",
                    mNodeSubsystem.getApplication().getApplicationName()), e));                                           
        } catch (ResourceException e) {
            throw( new NodeServiceException(
                    new ROXMessage("node.admin.ERROR_CLEAR_RES_CACHE",
                    mNodeSubsystem.getApplication().getApplicationName()), e));                                           
        }
    }

    /**
     * Construct a NodeAdminServiceImpl object with a reference to a <code>NodeSubsystem</code>.
     */
    public NodeAdminServiceImpl(NodeSubsystem inNodeSubsystem) {
        mNodeSubsystem = inNodeSubsystem;
    }

    /**
     * Register the operations in this class with an RPC.
     * @param inRPC RPCManager to register with
     * @exception RPCException if an error occurs during registration.
     */
    public void registerRPC(RPCManager inRPC) throws RPCException {
        inRPC.registerService(NodeAdminServices.class,
                this);
    }
}
