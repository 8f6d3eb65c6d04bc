package com.sun.n1.sps.model.component;

/**
 * This indicates that the execution is still pending.
 *
 */
public interface CompPending extends CompStatus
{
}
