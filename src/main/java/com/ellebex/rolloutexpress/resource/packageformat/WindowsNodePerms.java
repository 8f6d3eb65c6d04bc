/*
 * Windows permission record with no fields: duplicating it yields a new empty instance, and
 * merging another record's fields changes nothing.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

public class WindowsNodePerms extends NodePerms {

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Public Methods
    ////////////////////////////

    public NodePerms duplicate() {
        return new WindowsNodePerms();
    }

    public void integrateValidFields(NodePerms inOther) throws ResourceException {
        // Nothing to do.
    }

} // End class WindowsNodePerms
