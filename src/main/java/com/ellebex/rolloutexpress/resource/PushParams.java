package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This class contains params used throughout a push.
 *
 */
public class PushParams implements RPCSerializable {

    /**
     * PushID used to ensure idempotence
     */
    final PushID mPushID;

    /**
     * TRUE if we're simulating the push
     */
    final boolean mIsSimulated;

    /**
     * VersionMap used for forward deletions.
     */
    final VersionMap mFwdDeletionMap;

    /**
     * HashTable of OneRsrc, keyed by ResourceID
     */
    private final Hashtable mOneRsrcHashByResourceID;

    /**
     * Test-only flag. No code shown here reads or sets it beyond this default of false.
     */
    boolean mForTestOnly_DisposeSync = false;

    /**
     * Previous installed version of the top level resource.
     */
    private VersionNumber mPreviousRsrcVers;

    /**
     * No-arg construction for <code>RPCSerializable</code>.
     */
    private PushParams() {
        // Final fields must be assigned in every constructor, so the no-arg path sets them all to
        // placeholder values.
        mPushID = null;
        mIsSimulated = false;
        mFwdDeletionMap = null;
        mOneRsrcHashByResourceID = null;
    }

    /**
     * Consider this private as well
     */
    static class OneRsrc implements RPCSerializable {

        Resource mResource;
        long mFullSize;
        long mMetaDataOnlySize;
        long mPackingTime;
        /**
         * Non-null iff this node needs to be optimized during a push operation.
         * Tells the absolute path of this node remotely, so we can do the
         * local equivalent.
         */
        private String mKnownPreviousDeployPath;

        /**
         * Version previously checked-out in the previous period's temp checkout
         * dir
         */
        private VersionNumber mPrevVersion;

        /**
         * No-arg construction for <code>RPCSerializable</code>.
         */
        private OneRsrc() {}

        OneRsrc(Resource inResource,
                long inFullSize,
                long inMetaDataOnlySize,
                long inPackingTime,
                String inKnownPreviousDeployPath,
                VersionNumber inPrevVersion) {
            mResource = inResource;
            mFullSize = inFullSize;
            mMetaDataOnlySize = inMetaDataOnlySize;
            mPackingTime = inPackingTime;
            mKnownPreviousDeployPath = inKnownPreviousDeployPath;
            mPrevVersion = inPrevVersion;
        }

        /**
         * Nodes that will not be optimized may be discounted during actual
         * push's only.
         */
        boolean isActualDuringActualPush() {
            // A null previous deploy path means the node gets no optimization. Such nodes count as
            // actual during an actual push.
            return mKnownPreviousDeployPath == null;
        }

        public String getKnownPreviousDeployPath() {
            return mKnownPreviousDeployPath;
        }

        public VersionNumber getPrevVersion() {
            return mPrevVersion;
        }
    }

    /**
     * Generates a new PushID for this push.
     */
    public PushParams(boolean inIsSimulated) {
        // Every instance built this way gets a fresh PushID. The RPC no-arg constructor is the
        // only path that leaves it null.
        mPushID = PushID.generatePushID();
        mIsSimulated = inIsSimulated;
        mOneRsrcHashByResourceID = new Hashtable();
        mFwdDeletionMap = new VersionMap();
    }

    /**
     * Server side.
     * Add this resource and information about how we obtained it to the
     * master resource list.
     *
     * @param inKnownPreviousDeployPath Non-null iff this node needs to be
     * optimized during a push operation
     * @param inPrevVersion Version previously checked-out in the previous
     * period's temp checkout dir
     */
    void add(Resource inResource,
             String inKnownPreviousDeployPath,
             VersionNumber inPrevVersion,
             ResourceSubsysImpl inCtx)
            throws ResourceException {
        // The check runs before any size is read, so a client-side call fails without touching the
        // size cache.
        if (!inCtx.isServer()) {
            throw new IllegalStateException("Operation only allowed on server");
        }
        // Sizes are read once and stored in the entry, so later totals need no manifest access.
        long theMetaOnlySize = inResource.getMetaOnlySize(inCtx);
        long theFullSize = inResource.getSize(inCtx);
        long thePackingTime = inResource.getPackingTime(inCtx);
        // Entries are keyed by resource ID. Adding the same resource again replaces the earlier
        // entry, so each ID is counted once.
        mOneRsrcHashByResourceID.put(inResource.getResourceID(),
                                     new OneRsrc(inResource,
                                                 theFullSize,
                                                 theMetaOnlySize,
                                                 thePackingTime,
                                                 inKnownPreviousDeployPath,
                                                 inPrevVersion));
    }

    /**
     * Adds a resource with no known previous deploy path or version.
     */
    void add(Resource inResource, ResourceSubsysImpl inCtx)
            throws ResourceException {
        // Both nulls make the entry count as not optimized.
        add(inResource,
            null,
            null,
            inCtx);
    }

    /**
     * Server.
     * Get OneRsrc by ResourceID
     */
    OneRsrc getOneRsrc(ResourceID inResourceID) {
        // Returns null for an ID that was never added.
        return (OneRsrc)mOneRsrcHashByResourceID.get(inResourceID);
    }

    /**
     * Iterate over the elements in this PushParams.  Assumes server side.
     */
    static class OneRsrcsIter {
        private Iterator mIter;
        OneRsrcsIter(PushParams inPushParams) {
            // This is a live iterator over the Hashtable entries. Calling add() while iterating
            // makes next() fail with ConcurrentModificationException. Iteration order is
            // unspecified.
            mIter = inPushParams.mOneRsrcHashByResourceID.entrySet().iterator();
        }
        boolean hasNext() {
            return mIter.hasNext();
        }
        OneRsrc next() {
            return (OneRsrc)((Map.Entry)mIter.next()).getValue();
        }
    }

    /**
     * Server.  Returns a custom iterator for PushParams.
     */
    public OneRsrcsIter getOneRsrcsIter() {
        return new OneRsrcsIter(this);
    }

    /**
     * Get the previous installed version of the top level resource.
     */
    public VersionNumber getPreviousResourceVersion() {
        return mPreviousRsrcVers;
    }

    /**
     * Get the size of the virtual resource.  May be called on client side or
     * server side.  If invoked on server side, then all the OneRsrcs must already
     * have been added -- see add()
     */
    public long getVirtualResourceSize() {
        // Only metadata sizes are summed; full sizes never count here. Example: A has meta 10 and
        // a known path, B has meta 40 and none. A simulated push gives 50, an actual push gives
        // 10. No entries gives 0.
        long theTotal = 0;
        for (OneRsrcsIter theIter = getOneRsrcsIter(); theIter.hasNext();) {
            PushParams.OneRsrc theOneRsrc = theIter.next();
            /*
            * If this is an actual push, then don't count the ones that won't be optimized.
            */
            if (mIsSimulated || ! theOneRsrc.isActualDuringActualPush()) {
                theTotal +=
                        theOneRsrc.mMetaDataOnlySize;
            }
        }
        return theTotal;
    }

}
