package com.ellebex.rolloutexpress.hierarchies;

import com.sun.n1.sps.plugin.browse.BrowserFilter;
import com.sun.n1.util.RPCSerializable;

/**
 * A value object that contains a reference to the metadata for a browser
 * filter
 */
class RPCFilter implements BrowserFilter, RPCSerializable {

    private String mName;
    private String mDesc;

    //hide the default constructor
    private RPCFilter() {}

    /**
     * Copies only the name and description, so the RPC value object holds plain strings rather
     * than the plugin's filter object.
     */
    public RPCFilter(BrowserFilter filter) {
        mName = filter.getName();
        mDesc = filter.getDescription();
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDesc;
    }
}
