/*
 * Yields ResourceEntry objects from one of two sources, chosen by the constructor: a SegIter,
 * whose SegEntry items are converted as they are read, or the values of a HashMap, which are cast
 * to ResourceEntry. Callers check hasNext before each next. A test-only flag switches SegIter
 * conversion to a fuller copy of each entry.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.TransPackageKeys;

import java.util.HashMap;
import java.util.Iterator;

public class ResourceEntryIterator {

    /**
     * Set only by the HashMap constructor; it stays null when a SegIter is the source.
     */
    private Iterator mIter;
    private SegIter       mSegIter;
    private boolean mForTestOnly_showAllFields = false;

    public ResourceEntryIterator (SegIter inSegIter) {
        mSegIter = inSegIter;
    }

    public ResourceEntryIterator (HashMap inPathToEntryHash) {
        mIter = inPathToEntryHash.values().iterator();
    }

    public boolean hasNext () throws ResourceException {
        // A non-null SegIter always takes priority, so the map iterator is consulted only when no
        // SegIter was given.
        if (mSegIter != null)
            return mSegIter.hasMoreSubfiles();

        return mIter.hasNext ();
    }

    // Returns a new resourceEntry wrapped around a segentry (on the fly).
    public ResourceEntry next ()  throws ResourceException {
        if (mSegIter != null) {
            SegEntry theSegEntry = mSegIter.getNextSubfile ();
            // A null subfile yields a null entry rather than an exception.
            if (theSegEntry == null)
                return null;
            // By default the manifest builds the entry; with the test flag set, every SegEntry
            // field is copied instead, including perms and digest.
            if (!mForTestOnly_showAllFields)
                return RsrcManifest.makeResourceEntry (theSegEntry);

            NodePerms thePerms = theSegEntry.getPerms();
            // The perms are duplicated so that the new entry does not share the SegEntry's perms
            // object.
            if (thePerms != null)
                thePerms = thePerms.duplicate();
            // More-complete form of a ResourceEntry for use with testing.
            return new ResourceEntry (
                theSegEntry.getRelPathWFwdSlashes(),
                theSegEntry.getUncompressedFileSize(),
                theSegEntry.getTime(),
                theSegEntry.getType(),
                theSegEntry.getBackRef(),
                thePerms,
                theSegEntry.getFileMd5PerCompressionSetting(),
                theSegEntry.getLinkTarget ());
        }

        return (ResourceEntry)mIter.next();
    }

    public String peekNextSubfileRelPath () throws ResourceException {
        return mSegIter.peekNextSubfileRelPath();
    }


    /**
     * The key is verified before the flag is set, and the flag only changes SegIter-backed
     * iteration.
     */
    public void forTestOnly_showAllFields (Object inKey) {
        // Verify input arguments.
        TransPackageKeys.verifyResourceKey (inKey);

        mForTestOnly_showAllFields = true;
    }


}
