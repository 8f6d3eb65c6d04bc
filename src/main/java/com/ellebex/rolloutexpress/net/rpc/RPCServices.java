package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;

/** 
 * This interface helps in handling registry requirements 
 */

public interface RPCServices extends RPCInterface, CompatibilityService, 
  AcceptsUpstreamInvocations, BypassSessionValidation  {
    /*
     * This would return an array of registered interfaces on this particular
     * remote service.
     *
     */
    String [] getRegisteredInterfaces() throws RPCException;
                                               
    /**
     * Checks for the existence of the specified service 
     * on the remote system.
     *
     * @param interfaceName Name of the interface
     * as returned by the interface class's getName() method
     */
    boolean isRegistered(String interfaceName) throws RPCException;
    
}
