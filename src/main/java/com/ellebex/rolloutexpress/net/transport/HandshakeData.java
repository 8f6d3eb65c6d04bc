package com.ellebex.rolloutexpress.net.transport;

import java.io.Serializable;

/*
 * This class encapsulates the handshake data we send on each connection
 * Currently, it contains the RoxAddress of the mSA, and the mode(compatibility/not)
 * Make sure all the data is serializable. 
*/
class HandshakeData implements Serializable {
    
    /**
     * Serializable only if RoxAddress is; a non-serializable address makes writing this object
     * fail with NotSerializableException.
     */
    private RoxAddress mMSAddress = null;
    private boolean mCompatibilityMode = false;
    
    /** 
     * Constructor to create HandshakeData
     */
    public HandshakeData(RoxAddress inMSAddress, boolean inCompatibilityMode) {
        
        this.mMSAddress = inMSAddress;
        this.mCompatibilityMode = inCompatibilityMode;
    }
    
    public RoxAddress getMSAddress() {
        
        return this.mMSAddress;
    }
    
    public boolean isCompatibilityMode() {
        
        return this.mCompatibilityMode;
    }
}
