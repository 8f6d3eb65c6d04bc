/*
 * Wraps a package-format entry iterator as the SDK ResourceEntryIterator, turning each returned
 * entry into an SDKResourceEntry. Two pairs of methods share the one underlying cursor: hasMore
 * and nextEntry report failures, while hasNext and next hide them.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.sun.n1.sps.resource.ResourceEntry;
import com.sun.n1.sps.resource.ResourceEntryIterator;
import com.sun.n1.sps.resource.ResourceException;

/**
 * Adapts a package-format ResourceEntryIterator to the SDK's
 * ResourceEntryIterator.
 */
class SDKResourceEntryIterator implements ResourceEntryIterator {


    private com.ellebex.rolloutexpress.resource.packageformat
      .ResourceEntryIterator mEllebexClass;


    public SDKResourceEntryIterator(
      com.ellebex.rolloutexpress.resource.packageformat.ResourceEntryIterator
      ellebexClass) {

        mEllebexClass = ellebexClass;
    }



    /**
     * Passes the package-format exception into the SDK ResourceException, so a read failure
     * reaches the caller.
     */
    public boolean hasMore() throws ResourceException {
        try {
            return mEllebexClass.hasNext();
        } catch (com.ellebex.rolloutexpress.resource.exception.ResourceException ra) {
            throw new ResourceException(ra);
        }
    }


    /**
     * A failure while checking is reported as false, so for a caller it looks the same as reaching
     * the end.
     */
    public boolean hasNext() {
        try {
            return mEllebexClass.hasNext();
        } catch (com.ellebex.rolloutexpress.resource.exception.ResourceException ra) {
            return false;
        }
    }



    public ResourceEntry nextEntry() throws ResourceException {
        try {
            return new SDKResourceEntry(mEllebexClass.next());
        } catch (com.ellebex.rolloutexpress.resource.exception.ResourceException ra) {
            throw new ResourceException(ra);
        }
    }

    /**
     * Returns null on failure instead of throwing; calling both next and nextEntry advances the
     * same cursor.
     */
    public ResourceEntry next() {
        try {
            return new SDKResourceEntry(mEllebexClass.next());
        } catch (com.ellebex.rolloutexpress.resource.exception.ResourceException ra) {
            return null;
        }
    }

}
