package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * That exception thrown when there is no route to the destination 
 * computer specified.
*/
public class NoRouteToHost extends TransportException {
    
    /**
     * Package-private constructors: only transport package code throws this.
     */
    NoRouteToHost(NetMessageCode msg){
        super(msg);
    }

    NoRouteToHost(NetMessageCode msg, Object[] args) {
        super(msg, args);
    }
}
