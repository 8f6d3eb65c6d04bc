package com.ellebex.rolloutexpress.ui;

/**
 * Authorizes a CommandWrapper.
 */
public interface Authorizer {

    /**
     * Authorizes a CommandWrapper.
     */
    void authorize(CommandWrapper command);
}
