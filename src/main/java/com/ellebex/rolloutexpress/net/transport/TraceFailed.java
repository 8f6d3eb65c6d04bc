/*
 * Signals a failed traceroute while keeping the hops gathered so far, which getPartialResult
 * returns. The two constructors differ only in whether a nested cause is passed on.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Thrown when a traceroute fails; carries the partial trace result.
 * <p>
 *
 */
public class TraceFailed extends CommandException {
    TraceFailed(NetMessageCode inMessage,
            TraceResult inTraceResult,Throwable nested,String[] args){
        super(inMessage,nested, args);
        traceResult = inTraceResult;
    }

    TraceFailed(NetMessageCode inMessage,
            TraceResult inTraceResult,String[] args){
        super(inMessage ,args);
        traceResult = inTraceResult;
    }


    public TraceResult getPartialResult(){
        return traceResult;
    }

    private TraceResult traceResult;

    /**
     * The no-argument constructor leaves traceResult null.
     */
    private TraceFailed(){
    }


}
