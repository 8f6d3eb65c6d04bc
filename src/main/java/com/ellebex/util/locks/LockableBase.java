/*
 * Creates its info lazily on first request and returns that same instance afterward.
 */
package com.ellebex.util.locks;

/**
 * Package-internal base implementation.
 */
public class LockableBase implements Lockable {
    private LockableInfo mInfo;
    public LockableInfo getInfo() {
        if (mInfo == null) {
            mInfo = new LockableInfo(this);
        }
        return mInfo;
    }
}
