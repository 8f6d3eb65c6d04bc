package com.ellebex.rolloutexpress.net.rpc;

/**
 * Lets an RPC interface disable session validation for the methods
 * listed by <code>disableChecksFor()</code>.
 */
public interface SelectiveSessionValidation {

    /**
     * Lists the methods of the interface for which session validation
     * is disabled.
     *
     * @return String[] of methods for which session checks are disabled.
     */
    String[] disableChecksFor() ;

} // END: class SelectiveSessionValidation
