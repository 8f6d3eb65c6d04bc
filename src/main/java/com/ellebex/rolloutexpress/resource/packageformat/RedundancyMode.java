/*
 * Defines a fixed set of redundancy modes, OFF and DATESIZE, each carrying a label.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

public class RedundancyMode implements RPCSerializable {
    private final String mLabel;

    private RedundancyMode(String inLabel) {
        // Labels are stored in lower case, regardless of the case they are given in.
        mLabel = inLabel.toLowerCase();
    }

    public String getLabel() {
        return mLabel;
    }

    public static final RedundancyMode OFF = new RedundancyMode("off");
    public static final RedundancyMode DATESIZE = new RedundancyMode("datesize");
}
