/*
 * Marker subtype of AggregateStep that declares no members of its own.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

public interface TargetVariableStep extends AggregateStep
{
}
