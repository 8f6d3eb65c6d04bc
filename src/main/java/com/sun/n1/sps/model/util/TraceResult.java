/*
 * Outcome of a trace: a success flag, the destination address and a ping result for each hop.
 */
package com.sun.n1.sps.model.util;

public interface TraceResult {

    public boolean isSuccess();

    public RoxAddress getDestinationId();

    public PingResult[] getHops();

}
