package com.ellebex.rolloutexpress.net;

/**
 * Purpose:     A marker interface for objects that are allowed to receive
 *              upstream invocations.
 * 
 */
public interface AcceptsUpstreamInvocations
{
}
