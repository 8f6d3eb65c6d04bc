package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;

// the follwoing class is used to uniquely identify incoming requests.
// An incoming requests is identified by the roxaddress src id and requestid
class InboundRequestKey {

    private RoxAddress address;
    private int  reqId;

    // instantiate a new inbound request key
    InboundRequestKey(RoxAddress address,int requestId) {
        
        this.address = address;
        reqId = requestId;
    }
    /**
     * Hash and equality use only the address and request id, so equal keys hash alike as a map key
     * requires. The address must be non-null.
     */
    public int hashCode() { return( address.hashCode() ^ reqId );}
    public boolean equals(Object o) {
        if( ! (o instanceof InboundRequestKey)) {
            return(false);
        }
        InboundRequestKey irk = (InboundRequestKey) o;
        return(address.equals(irk.address) && reqId == irk.reqId);
    }

    public String toString() { return ( "Address:" + address + ":requestId:" + reqId);}
}
