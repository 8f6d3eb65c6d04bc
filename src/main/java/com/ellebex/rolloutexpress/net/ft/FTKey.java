/*
 * Identifies a transfer by interaction id together with a remote address, for use as a map key.
 * equals needs both values to match, and hashCode combines the same two, so equal keys hash alike.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;

/**
 * A composite key used by the maps to index file transfer
 * requests.
 *
 */
class FTKey {
    //**********************************************************************
	// VARIABLE DECLARATION
	//**********************************************************************
    
    private int interId;
    private RoxAddress address;

	//-------------------Constructors---------------------------------------
    FTKey(int interactionId, RoxAddress addr) {
        this.interId=interactionId;
        this.address=addr;
    }

    //-------------------Overriden methods--------------------------------

    public boolean equals(Object o) {
        if(o instanceof FTKey) {
            FTKey ftk=(FTKey)o;
            // A key built with a null address throws NullPointerException here and in hashCode.
            return(ftk.address.equals(address) && ftk.interId==interId);
        }
        return(false);
    }

    public int hashCode() {
        return(address.hashCode() ^ interId);
    }

    public String toString() {
        return(getClass().getName()+
               ":interId:"+interId+
               ":addr:"+address);
    }

}
