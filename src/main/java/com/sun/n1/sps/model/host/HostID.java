package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.ObjectID;

/**
 * Typed host identifier. Unlike the other IDs here, it also answers isSupported.
 */
public interface HostID extends ObjectID {

    /* observer */
    
    /**
     * Returns true if this host's virtualization technology is supported.
     */
    
    public boolean isSupported();
}
