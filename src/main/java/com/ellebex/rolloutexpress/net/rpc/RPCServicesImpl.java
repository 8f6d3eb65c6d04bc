/*
 * Answers registry queries for one RPCManager, passing both the listing and membership checks
 * straight to that manager's service table.
 */
package com.ellebex.rolloutexpress.net.rpc;

class RPCServicesImpl implements RPCServices {
    private RPCManager rpcManager;
   

    RPCServicesImpl(RPCManager manager) {
        rpcManager = manager;
    }

    public String [] getRegisteredInterfaces() throws RPCException {
        return rpcManager.listRegisteredServices();
    }

    /**
     * In compatibility mode the manager may throw here, for remote invokers or interface names
     * that cannot be loaded.
     */
    public boolean isRegistered(String interfaceName) throws RPCException {
        return rpcManager.isRegistered(interfaceName);
    }

    public String toString() {
        // Just return the class name
        return "Remote instance:" + this.getClass().getName();
    }
}
