package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

import java.util.Vector;

/**
 * Ordered list of addresses. Index order is insertion order, and duplicates are kept.
 */
public class AddrGroup implements RPCSerializable {
    private Vector mList = new Vector();

    //#########################################################################
    // Public Methods
    //#########################################################################

    public void add(RoxAddress inRoxAddress) {
        mList.add(inRoxAddress);
    }

    public RoxAddress get(int inIdx) {
        // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException from the Vector.
        return (RoxAddress) mList.get(inIdx);
    }

    public int size() {
        return mList.size();
    }

    /**
     * Constructor only used by RPC.
     */
    public AddrGroup() {
    }

    public AddrGroup(RoxAddress inRoxAddress) {
        add(inRoxAddress);
    }

    public Object clone() {
        // create a new group to hold the cloned addresses
        AddrGroup theAddrGroupClone = new AddrGroup();
        // copy every address of this group into a new RoxAddress object
        long theSize = size();
        RoxAddress theRoxAddress;
        for (int theIdx = 0; theIdx < theSize; ++theIdx) {
            theRoxAddress = get(theIdx);
            // Each address is rebuilt from its IP and port, so the clone shares no RoxAddress
            // instances with this group.
            theAddrGroupClone.add(new RoxAddress(theRoxAddress.getIPAddress(),
                    theRoxAddress.getPort()));
        }
        return theAddrGroupClone;
    }
}
