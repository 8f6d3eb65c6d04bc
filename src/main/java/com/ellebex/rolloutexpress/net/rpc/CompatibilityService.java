package com.ellebex.rolloutexpress.net.rpc;

/**
 * When clients communicate with a RolloutExpress server, they must both be of
 * compatible versions. When these services are implemented, this can be checked
 * and enforced.
 *
 */
public interface CompatibilityService
{
}
