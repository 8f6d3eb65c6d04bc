/*
 * Wraps a package-format resource entry so it can be handed out as the SDK ResourceEntry,
 * forwarding the path call to the wrapped entry.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.sun.n1.sps.resource.ResourceEntry;

/**
 * Adapts a package-format ResourceEntry to the SDK's ResourceEntry.
 */
class SDKResourceEntry implements ResourceEntry {

    private com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry mEllebexClass;


    public SDKResourceEntry(
      com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry
      ellebexClass) {

        mEllebexClass = ellebexClass;
    }

    public String getRelPathWFwdSlashes() {
        return mEllebexClass.getRelPathWFwdSlashes();
    }

    /**
     * Package-private so SDKResourceManifest.getInputStream can unwrap an SDK entry back into the
     * package-format entry.
     */
    com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry
      getEllebexClass() {
        return mEllebexClass;
    }
}
