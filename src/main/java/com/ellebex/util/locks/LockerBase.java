package com.ellebex.util.locks;

/**
 * Package-internal base implementation.
 */
public class LockerBase implements Locker {
    /**
     * Null until first use, and again after destroy.
     */
    private LockerInfo mInfo;

    public LockerInfo getInfo() {
        if (mInfo == null) {
            mInfo = new LockerInfo(this);
        }
        return mInfo;
    }

    /**
     * Removes this locker from its lock manager and drops its info.
     */
    public void destroy() {
        // Calling destroy again is a no-op; a later getInfo creates a fresh info.
        if (mInfo == null) {
            return;
        }
        mInfo.destroy();
        mInfo = null;
    }

    protected void finalize() throws Throwable {
        try {
            // Removes the vertex if destroy was never called; super.finalize runs even if this
            // throws.
            destroy();
        } finally {
            super.finalize();
        }
    }
}
