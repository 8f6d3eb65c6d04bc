/*
 * Carries the keys of one browsing session over RPC: the sticky-data bag grouping the session's
 * items, and the item IDs under which the loader stored the Browser and its BrowserDisplay.
 */
package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * RPCStub for RPCManager
 */
class BrowserState implements RPCSerializable {
    /**
     * Nodes are stored in this same bag, so closing the session frees them too.
     */
    private BagID mBagKey;
    private ItemID mBrowserKey;
    private ItemID mDisplayKey;


    private BrowserState() {
    }

    public BrowserState(BagID stickyBag, ItemID browser, ItemID display) {
        mBagKey = stickyBag;
        mBrowserKey = browser;
        mDisplayKey = display;
    }

    public BagID getBagKey() {
        return mBagKey;
    }

    public ItemID getBrowserKey() {
        return mBrowserKey;
    }

    public ItemID getDisplayKey() {
        return mDisplayKey;
    }
}
