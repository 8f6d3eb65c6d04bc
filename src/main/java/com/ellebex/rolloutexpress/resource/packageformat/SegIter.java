/*
 * Walks the entries of a resource manifest's segments, forwards or backwards, one entry at a time.
 * The segment index, entry index and current segment metadata form a cursor that every lookup
 * shares. getNext moves the cursor to the next entry that passes a filter (any entry, subfiles
 * with cluster index 0, or such subfiles that also carry a back reference) but leaves it on that
 * entry. The hasMore methods cache that entry as a lookahead, and the public getNext methods
 * return the lookahead and then step past it.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.TransPackageKeys;

public class SegIter {

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Instance Variables
    ////////////////////////////

    private RsrcManifest mRsrcManifest;
    /**
     * Index into the current segment's mEntries; it may sit one past either end, which getNext
     * reads as the signal to move to another segment.
     */
    private int mSegmentIdx;
    private MetaMetaData mMetaMetaData;
    private SegmentMetaData mCurSegMetaData;
    private int mCurEntryIdx;
    private boolean mBackwards = false;
    /**
     * One lookahead per filter; getNext clears all three before searching, so at most one is
     * non-null at a time, and a call for another filter discards it.
     */
    private SegEntry mCachedNextSubfile = null;
    private SegEntry mCachedNextSegEntry = null;
    private SegEntry mCachedNextSubfileWBackRef = null;


    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Static Methods
    ////////////////////////////

    public static SegIter makeIter(Object inKey, RsrcManifest inRsrcManifest)
      throws ResourceException {
        // Both factories check the key before building the iterator, so a bad key fails before the
        // manifest is read.
        TransPackageKeys.verifyResourceKey(inKey);
        return new SegIter(inRsrcManifest, /*inBackwards=*/false);
    }

    public static SegIter makeBackwardsIter(Object inKey, RsrcManifest inRsrcManifest)
      throws ResourceException {
        TransPackageKeys.verifyResourceKey(inKey);
        return new SegIter(inRsrcManifest, /*inBackwards=*/true);
    }

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Constructors
    ////////////////////////////

    private SegIter(RsrcManifest inRsrcManifest, boolean inBackwards) throws ResourceException {
        mRsrcManifest = inRsrcManifest;

        // Read once here; getNext consults its per-segment flags to skip segments that hold no
        // back references.
        mMetaMetaData = inRsrcManifest.getMetaMetaData(Key.sKey);

        mBackwards = inBackwards;

        if (!inBackwards) {
            mSegmentIdx = 0;
            mCurSegMetaData = mRsrcManifest.getSegmentMetaData(mSegmentIdx);
            mCurEntryIdx = 0;
        }
        else {
            // Starts on the last entry of the last segment; if that segment is empty the entry
            // index becomes -1, which getNext treats as exhausted and moves to the previous
            // segment.
            mSegmentIdx = mRsrcManifest.getNumSegments() - 1;
            mCurSegMetaData = mRsrcManifest.getSegmentMetaData(mSegmentIdx);
            mCurEntryIdx = mCurSegMetaData.mEntries.length - 1;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Public Methods
    ////////////////////////////

    public void setRelPathAsNext(String inRelPath) throws ResourceException {
        // Dropping the lookaheads first keeps an entry found at the old position from being
        // returned after the jump.
        clearCachedNexts();
        // The clustered file stuff doesn't apply to backwards file
        // entry iteration.
        if (mBackwards) MiscUtils.throwUPE(1340501L);
        int[] theFirstClusterSegDesc
          = mRsrcManifest.getFirstClusterSegDesc(Key.sKey, inRelPath);
        if (theFirstClusterSegDesc != null) {
            // The descriptor holds the segment index followed by the entry index.
            mSegmentIdx = theFirstClusterSegDesc[0];
            mCurEntryIdx = theFirstClusterSegDesc[1];
            mCurSegMetaData = mRsrcManifest.getSegmentMetaData(mSegmentIdx);
        }
        else {
            // With no cluster descriptor, a null segment makes every later lookup return null,
            // ending the iteration.
            mCurSegMetaData = null;
        }
    }

    private void clearCachedNexts() {
        mCachedNextSubfile = null;
        mCachedNextSegEntry = null;
        mCachedNextSubfileWBackRef = null;
    }

    private void step() {
        mCurEntryIdx += mBackwards ? -1 : 1;
    }

    private void stepAndClearCaches() {
        step();
        clearCachedNexts();
    }

    public boolean hasMoreSubfiles() throws ResourceException {
        // Does not consume: the found entry is cached and the cursor stays on it, so repeated
        // calls return true without searching again.
        return mCachedNextSubfile != null
          ? true : (mCachedNextSubfile = getNext(/*inWantSubFilesOnly=*/true, /*inWantNonNullBackRefsOnly=*/false)) != null;
    }

    public boolean hasMoreSegEntries() throws ResourceException {
        return mCachedNextSegEntry != null
          ? true : (mCachedNextSegEntry = getNext(/*inWantSubFilesOnly=*/false, /*inWantNonNullBackRefsOnly=*/false)) != null;
    }

    public boolean hasMoreSubfilesWBackRefs() throws ResourceException {
        return mCachedNextSubfileWBackRef != null
          ? true : (mCachedNextSubfileWBackRef = getNext(/*inWantSubFilesOnly=*/true, /*inWantNonNullBackRefsOnly=*/true)) != null;
    }

    private SegEntry getNext(boolean inWantSubFilesOnly, boolean inWantNonNullBackRefsOnly) throws ResourceException {
        // Back-reference filtering is defined only for subfiles, so this flag combination is
        // refused.
        if (inWantNonNullBackRefsOnly && !inWantSubFilesOnly) MiscUtils.throwUPE(1340502L);

        SegEntry theNextEntry;

        clearCachedNexts();

        while (mCurSegMetaData != null) {
            // If we need to advance the segment...
            if (mCurEntryIdx >= mCurSegMetaData.mEntries.length || mCurEntryIdx < 0) {
                // If we're iterating backwards, step backwards through the segments.
                if (mBackwards) {
                    // Moves down through segment indices, skipping segments whose metametadata
                    // says they hold no back references when that filter is on; dropping below 0
                    // nulls the segment so later calls end at once.
                    do {
                        mSegmentIdx--;
                        // If we've gone past the first segment and still not found it, return nothing.
                        if (mSegmentIdx < 0) {
                            mCurSegMetaData = null;
                            return null;
                        }
                    } while (inWantNonNullBackRefsOnly
                      && !mMetaMetaData.mPerSegMetaMetaDatas[mSegmentIdx].mHasBackRefs);
                    mCurSegMetaData = mRsrcManifest.getSegmentMetaData(mSegmentIdx);
                    mCurEntryIdx = mCurSegMetaData.mEntries.length - 1;
                    continue;
                }
                // If we're iterating forwards, step forwards through the segments.
                do {
                    mSegmentIdx++;
                    // The forward bound is the metametadata's segment count; with 3 segments,
                    // reaching index 3 ends the walk.
                    if (mSegmentIdx >= mMetaMetaData.mPerSegMetaMetaDatas.length) {
                        mCurSegMetaData = null;
                        return null;
                    }
                } while (inWantNonNullBackRefsOnly
                  && !mMetaMetaData.mPerSegMetaMetaDatas[mSegmentIdx].mHasBackRefs);
                mCurSegMetaData = mRsrcManifest.getSegmentMetaData(mSegmentIdx);
                mCurEntryIdx = 0;
                continue;
            }
            theNextEntry = mCurSegMetaData.mEntries[mCurEntryIdx];
            // A subfile is an entry with cluster index 0; other entries, and under the
            // back-reference filter those with a null back reference, are stepped over without
            // leaving the loop.
            if (inWantSubFilesOnly) {
                // If we need to keep looking, step along and loop.
                if (theNextEntry.getClusterIdx() != 0
                  || inWantNonNullBackRefsOnly && theNextEntry.getBackRef() == null) {
                    step();
                    continue;
                }
            }
            // We have our result, yum.
            else if (mBackwards) {
                // A plain segment-entry lookup is served only forwards; backwards it is rejected
                // through MiscUtils.throwUPE.
                MiscUtils.throwUPE(1340503L);
            }
            // The cursor still points at this entry; only the public getNext methods step past it.
            return theNextEntry;
        }

        return null;
    }

    public SegEntry getNextSegEntry() throws ResourceException {
        // Manifest validity is checked on each fetch, but not by the hasMore or peek calls.
        validate();
        if (!hasMoreSegEntries()) {
            return null;
        }
        // The lookahead is the entry under the cursor, so one step after reading it moves past
        // exactly that entry.
        SegEntry theResult = mCachedNextSegEntry;
        stepAndClearCaches();
        return theResult;
    }

    public SegEntry getNextSubfile() throws ResourceException {
        validate();
        if (!hasMoreSubfiles()) {
            return null;
        }
        SegEntry theResult = mCachedNextSubfile;
        stepAndClearCaches();
        return theResult;
    }

    public SegEntry getNextSubfileWBackRef() throws ResourceException {
        validate();
        if (!hasMoreSubfilesWBackRefs()) {
            return null;
        }
        SegEntry theResult = mCachedNextSubfileWBackRef;
        stepAndClearCaches();
        return theResult;
    }

    public String peekNextSubfileRelPath() throws ResourceException {
        // Peeks without consuming, so a later getNextSubfile returns this same entry.
        return hasMoreSubfiles() ? mCachedNextSubfile.getRelPathWFwdSlashes() : null;
    }

    private void validate() throws ResourceException {
        if (!mRsrcManifest.isValid()) MiscUtils.throwUPE(5072128L);
    }

} // End class SegIter
