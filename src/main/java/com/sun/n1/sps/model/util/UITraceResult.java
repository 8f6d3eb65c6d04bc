/*
 * Exposes a trace result together with a trace failure record.
 */
package com.sun.n1.sps.model.util;

public interface UITraceResult {

    public TraceResult getResult();

    public TraceFailed getFailure();

}
