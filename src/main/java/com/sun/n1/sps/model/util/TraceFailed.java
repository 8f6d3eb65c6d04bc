/*
 * Pairs a failure message with the partial result of a failed trace.
 */
package com.sun.n1.sps.model.util;

public interface TraceFailed {

    public TraceResult getPartialResult();

    public String getMessage();

}
