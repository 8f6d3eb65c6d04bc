package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

/**
 * This type is returned when the service requested is not available.
 */
public class ServiceUnavailableException extends RPCException {

    /**
     * The message arguments are the interface name and the address text. inAddress must not be
     * null.
     */
    public ServiceUnavailableException(String interfaceName, RoxAddress inAddress) {
        super(NetMessageCode.RPC_SERVICE_UNAVAILABLE, 
              new Object[] {interfaceName, inAddress.toString()});
    }

    /**
     * Private, so every instance carries a message code.
     */
    private ServiceUnavailableException() {}

}
