package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Just a string wrapped in a class that implements RPCSerializable.
 */
public class RPCString implements RPCSerializable {

    /**
     * Package-private and mutable within the package. It may hold null.
     */
    String mValue;

    public RPCString(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
