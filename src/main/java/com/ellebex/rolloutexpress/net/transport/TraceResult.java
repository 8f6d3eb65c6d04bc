/*
 * Collects, in order, the ping result for each traceroute hop toward one destination, plus whether
 * the trace reached it. Hops are appended by addHop and read back as an Enumeration or an array.
 * setSuccess records the outcome and then rewrites the earlier hops, so it must be called after
 * the final hop is added.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Reports on how far away your machine can get towards a destination.
 * <p>
 *
 */
public final class TraceResult  implements  RPCSerializable {
    TraceResult(RoxAddress destinationId) {
        destId = destinationId;
        pingResults = new Vector();
    }

    public boolean isSuccess(){
        return success;
    }

    public Enumeration hops(){
        return pingResults.elements();
    }

    public PingResult[] getHops(){
        return (PingResult[])(pingResults.toArray(new PingResult[pingResults.size()]));
    }

    void addHop(PingResult pr){
        pingResults.add (pr);
    }

    void setSuccess(boolean val){
        success = val;
        // Calling setSuccess before the last hop is added would leave a hidden failure on a hop
        // that is no longer last.
        fixTTLFailures ();
    }

    // hides the TTL-expired failure on every hop except the last one
    private void fixTTLFailures(){
        int max = pingResults.size ();
        // With no hops or one hop, max - 1 is at most 0 and nothing changes. With three hops, only
        // indexes 0 and 1 are touched.
        for (int i = 0; i < max -1;i++) {
            PingResult pr = (PingResult) pingResults.elementAt (i);
            pr.hideTTLFailure();
        }
    }

    public RoxAddress getDestinationId(){
        return destId;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer (getClass().getName());
        sb.append (":dest:")
        .append (destId)
        .append (success?":success:":":failed:");
        sb.append (":pings:\n");
        Enumeration e = pingResults.elements ();
        while (e.hasMoreElements ()) {
            sb.append (e.nextElement()).append ("\n");
        }
        return sb.toString ();
    }

    private boolean success ;
    private Vector pingResults;
    private RoxAddress destId;

    private TraceResult(){
    }
}
