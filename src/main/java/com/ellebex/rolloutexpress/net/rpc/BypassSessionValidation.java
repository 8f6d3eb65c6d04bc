package com.ellebex.rolloutexpress.net.rpc;

/**
 * Implemented by RPC Services to bypass User session validation.
 *
 */
public interface BypassSessionValidation {}
