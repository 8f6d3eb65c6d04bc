package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * This object contains information about whether a Resource or subtree of
 * Resources is allowed to be GUI checked out to a File Browser user.
 */

public class RsrcCheckoutInfo
    implements RPCSerializable
{

    // currently these always return true
    public boolean  getDataSizeAllowsGuiCheckout()
    {
        return true;
    }

    /**
     * No file-count limit is checked; every call answers true.
     */
    public boolean  getNumFilesAllowsGuiCheckout()
    {
        return true;
    }
}
