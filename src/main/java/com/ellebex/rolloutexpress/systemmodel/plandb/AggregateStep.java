/*
 * Empty marker interface; block-calling steps such as BlockCallerStep extend it.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

public interface AggregateStep
{

}
