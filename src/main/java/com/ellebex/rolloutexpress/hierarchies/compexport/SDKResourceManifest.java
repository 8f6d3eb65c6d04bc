/*
 * Wraps a package-format RsrcManifest as the SDK ResourceManifest. Each method forwards to the
 * wrapped manifest and passes any package-format ResourceException to a new SDK ResourceException.
 * Entries and iterators come back wrapped in SDKResourceEntry and SDKResourceEntryIterator.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.sun.n1.sps.resource.ResourceEntry;
import com.sun.n1.sps.resource.ResourceEntryIterator;
import com.sun.n1.sps.resource.ResourceException;
import com.sun.n1.sps.resource.ResourceManifest;

import java.io.InputStream;

/**
 * Implementation of the SDK's ResourceManifest.
 */
class SDKResourceManifest implements ResourceManifest {

    private RsrcManifest mEllebexClass;


    public SDKResourceManifest(RsrcManifest ellebexClass) {
        mEllebexClass = ellebexClass;
    }


    public ResourceEntryIterator getEntryIterator()
      throws ResourceException {

        try {
            return new SDKResourceEntryIterator(
                mEllebexClass.getEntryIterator());
        } catch (com.ellebex.rolloutexpress.resource.exception.ResourceException ra) {
            throw new ResourceException(ra);
        }
    }


    public ResourceEntry getEntry(String inRelativePath)
      throws ResourceException {

        try {
            return new SDKResourceEntry(mEllebexClass.getEntry(inRelativePath));
        } catch (com.ellebex.rolloutexpress.resource.exception.ResourceException ra) {
            throw new ResourceException(ra);
        }
    }


    /**
     * The count comes as a long from getNumEntries on the wrapped manifest.
     */
    public long getEntryCount()
      throws ResourceException {

        try {
            return mEllebexClass.getNumEntries();
        } catch (com.ellebex.rolloutexpress.resource.exception.ResourceException ra) {
            throw new ResourceException(ra);
        }
    }


    /**
     * Narrows the long count with a plain cast, so counts above 2147483647 wrap instead of being
     * clamped.
     */
    public int getNumEntries()
      throws ResourceException {
        return (int) getEntryCount();
    }


    /**
     * The entry must be an SDKResourceEntry, as returned by getEntry or the iterator; any other
     * ResourceEntry makes the cast throw ClassCastException, which is not passed into a
     * ResourceException.
     */
    public InputStream getInputStream(ResourceEntry entry)
      throws ResourceException {

        try {
            return mEllebexClass.getInputStream(((SDKResourceEntry)entry).getEllebexClass());
        } catch (com.ellebex.rolloutexpress.resource.exception.ResourceException ra) {
            throw new ResourceException(ra);
        }
    }
}
