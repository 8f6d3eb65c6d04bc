package com.sun.n1.sps.model.component;

/**
 * This indicates that the execution is redundant.
 *
 */
public interface CompWasRedundant extends CompStatus
{
}
