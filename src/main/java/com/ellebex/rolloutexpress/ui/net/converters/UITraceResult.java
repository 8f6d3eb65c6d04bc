/*
 * Holds the outcome of a trace for display: either a completed TraceResult, or a TraceFailed
 * together with the partial result it carries. toString prints the result, followed by the
 * failure's stack trace when there is one.
 */
package com.ellebex.rolloutexpress.ui.net.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.TraceFailed;
import com.ellebex.rolloutexpress.net.transport.TraceResult;

public class UITraceResult implements RPCSerializable {

    private TraceResult mResult;
    // This is optional, so can be null.
    private TraceFailed mFailure;

    private UITraceResult() {}

    public UITraceResult(TraceResult inResult) {
        mResult = inResult;
    }

    public UITraceResult(TraceFailed inFailure) {
        mResult = inFailure.getPartialResult();
        mFailure = inFailure;
    }

    public TraceResult getResult() {
        return mResult;
    }

    public TraceFailed getFailure() {
        return mFailure;
    }

    public String toString() {
        // StringBuffer prints a null result as "null"; the failure section appears only when
        // mFailure is set.
        return new StringBuffer().append(mResult).append( mFailure != null ?
                                                          "\nFailure:" + TraceFailed.stackTraceToString(mFailure) :
                                                          "" ).toString();
    }

}
