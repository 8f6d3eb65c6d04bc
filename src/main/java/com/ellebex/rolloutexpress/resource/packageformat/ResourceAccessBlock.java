package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.Resource;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.RsrcPushImpl;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.util.logger.Logger;

/**
 * Wrapper for other objects that must be released in concert so that a
 * resource will be accessible.
 *
 */

public class ResourceAccessBlock implements Messages {

    private RsrcManifest mManifest;
    private Resource mResource;
    private RsrcPushImpl mPushImpl;
    private ResourceSubsysImpl mRsrcCtx;
    private boolean mDisposed = false;

    public ResourceAccessBlock(ResourceAccessor inAccessor,
                               Resource inResource, PushID inPushID,
                               boolean inHonorDeleteLockMutex,
                               ResourceSubsysImpl inCtx) 
        throws ResourceException {

        mRsrcCtx = inCtx;

        // The push is looked up only when an ID is given; otherwise getPushImpl returns null.
        mPushImpl = (inPushID != null) ? mRsrcCtx.getPush(inPushID) : null;
        mResource  = inResource;

        // The lock is taken before the manifest is built. If building fails, the lock is released
        // before rethrowing, so a failed constructor holds no lock.
        mRsrcCtx.lockResource(mResource, inPushID, inHonorDeleteLockMutex);
        try {
            mManifest = new RsrcManifest(inAccessor, mResource);
        }
        catch (Exception inException) {
            try {
                mRsrcCtx.unlockResource(mResource);
            }
            catch (ResourceException inResourceException) {
                // Log it but ignore -- the original exception is more important.
                if (Logger.isErrorEnabled(this)) {
                    Logger.error(
                            ROXMessageManager.messageAsString("rsrc.UNLOCK_FAILED",
                                            new Object[] {inResource}),
                            inResourceException, this);
                }
            }
            // Every failure is wrapped, including one that is already a ResourceException.
            throw new ResourceException(inException);
        }
    }

    /**
     * Returns the <code>Resource</code> for which this object represents an
     * access block.
     */
    public Resource getResource() {
        return mResource;
    }

    /**
     * May return null.
     */
    public RsrcPushImpl getPushImpl() {
        return mPushImpl;
    }

    public RsrcManifest getRsrcManifest() {
        return mManifest;
    }

    /**
     * Disposes of this access block: unlocks the resource and invalidates
     * the manifest.  Calls after the first do nothing.
     */
    public void dispose() {
        if (mDisposed) {
            return;  // Already disposed
        }

        // The flag is set before unlocking, so an unlock that fails is not retried by a later
        // call.
        mDisposed = true;

        try {
            mRsrcCtx.unlockResource(mResource);
        }
        catch (ResourceException inException) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(
                        ROXMessageManager.messageAsString("rsrc.UNLOCK_FAILED",
                                        new Object[] {mResource}),
                        this);
            }
        }
        // The manifest is invalidated even when unlocking failed.
        mManifest.setInvalid();
    }
}
