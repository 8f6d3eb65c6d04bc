package com.ellebex.rolloutexpress.net.ft;

/**
 * Indicates a class that needs to resolve compatibility Issues
 *
 */
public interface CompatibilityHandler {

}
