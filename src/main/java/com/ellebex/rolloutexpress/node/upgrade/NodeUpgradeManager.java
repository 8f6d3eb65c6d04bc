/*
 * Sets up a node's upgrade support. The constructor creates the upgrade service and a
 * file-transfer handler working in the subsystem's upgrade directory, and registers that handler
 * with the network file-transfer manager at once. registerRPC must be called separately to expose
 * the service under the UpgradeServices interface.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.ft.FileTransferException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.node.NodeSubsystem;

public class NodeUpgradeManager {
    
    public NodeSubsystem getSubsystem () {
        return mSubsystem;
    }
    
    UpgradeFileTransferHandler getUpgradeFileTransferer () {
        return mUpgradeFileTransferer;
    }
    
    public NodeUpgradeManager (NodeSubsystem subsystem) 
        throws FileTransferException
    {
        mSubsystem = subsystem;
        // The service receives this manager before the transfer handler is assigned, so
        // getUpgradeFileTransferer returns null if it is called while the service is being built.
        mUpgradeService = new UpgradeServiceImpl (this);
        mUpgradeFileTransferer = new UpgradeFileTransferHandler (subsystem.getUpgradeWorkDir ());
        subsystem.getApplication ().getNetSubsystem ().getFTManager ().registerHandler (mUpgradeFileTransferer);
    }
        
        
    public void registerRPC (RPCManager rpcManager) throws RPCException {
        rpcManager.registerService (UpgradeServices.class, mUpgradeService);
    }
    
        // the backing implementation of the upgrade services.
    private UpgradeServiceImpl          mUpgradeService; 
        // the subsystem whichi created us.
    private NodeSubsystem               mSubsystem; 
        // the file transmitter and reciever and server.
    private UpgradeFileTransferHandler  mUpgradeFileTransferer;
}
