/*
 * Carries the options for one versioned save: the version the saver expects to be latest, whether
 * to bump the major number, and which objects to hide afterwards. VersionedPersistentBean.trSaveMS
 * compares the stored latest version with getLatestVersion and throws IllegalVersion on mismatch.
 * It then saves the bean as getVersionToSaveAs and hides getHideObjectID, plus the previous latest
 * row if getHideLatest is set.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Context for a versioned save.
 */
public class VersionedSaveContext extends PersistContext implements RPCSerializable, Cloneable
{

    /**
     * Constructor.
     **/
    public VersionedSaveContext() {
        // A context built this way expects no latest version, so trSaveMS accepts it only when no
        // stored version exists yet.
        super();
    }

    /**
     * Constructor.
     **/
    protected VersionedSaveContext(VersionedPersistentBean latestObject) {
        // getValidContext uses this when the caller passes null, taking the bean's own version as
        // the expected latest.
        super();
        setLatestVersion(latestObject);
    }


    /**
     * Get the latest version number.
     * @return latest version
     **/
    public VersionNumber getLatestVersion() {
        return mLatestVersion;
    }

    public void setLatestVersion(VersionNumber latestVersion) {
        mLatestVersion = latestVersion;
    }

    public void setLatestVersion(VersionedPersistentBean latestObject) {
        // A bean with no root ID has never been versioned, so null is recorded; trSaveMS matches
        // that only against a missing latest row.
        if(latestObject==null || latestObject.getRootObjectID()==null) {
            setLatestVersion((VersionNumber)null);
        } else {
            setLatestVersion(latestObject.getVersionNumber());
        }
    }

    /**
     * if set, a save of the object will be saved as
     * a new major version.
     **/
    public boolean getSaveAsNewMajor() {
        return mSaveAsNewMajor;
    }

    public void setSaveAsNewMajor(boolean saveAsNewMajor) {
        mSaveAsNewMajor = saveAsNewMajor;
    }


    public VersionedObjectID getHideObjectID() {
        return mHideObjectID;
    }

    public void setHideObjectID(VersionedObjectID hideObjectID) {
        mHideObjectID = hideObjectID;
    }

    public boolean getHideLatest() {
        return mHideLatest;
    }

    public void setHideLatest(boolean hideLatest) {
        mHideLatest = hideLatest;
    }


    public VersionNumber getVersionToSaveAs() {

        VersionNumber result = this.getLatestVersion();


        // Tests the field directly, which holds the same value as result; null means a first save,
        // stored as ROOT.
        if(mLatestVersion==null) {
            result = VersionNumber.ROOT;
        }
        else if(this.getSaveAsNewMajor()) {
            result = result.nextMajorVersionNumber();
        }
        else {
            result = result.nextMinorVersionNumber();
        }

        return result;
    }

    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the same hide ID and version
            // number objects.
            return super.clone();
        }
        catch(CloneNotSupportedException e) {
            //This shouldn't happen, since this class implements Cloneable
            throw new InternalError();
        }
    }


    private VersionNumber mLatestVersion;
    private boolean mSaveAsNewMajor;
    private VersionedObjectID mHideObjectID;
    private boolean mHideLatest;

}
