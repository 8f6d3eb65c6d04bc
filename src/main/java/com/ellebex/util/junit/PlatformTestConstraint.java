/*
 * Records, through chained add calls, whether any listed platform is the one the code runs on, so
 * subclasses can decide whether a test runs. Each add method asks PlatformUtil about one platform,
 * folds the answer into shared state and returns this, as in new
 * IncludePlatformConstraint().addLinux().addWin32(). Both flags only move one way: after any add
 * call the constraint is no longer empty, and once one platform matches it stays matched.
 */
package com.ellebex.util.junit;

import com.ellebex.util.platform.common.PlatformUtil;

public abstract class PlatformTestConstraint
    implements TestConstraint {
    // define methods for each unique platform so the code is readable.

    public PlatformTestConstraint addSolaris() {
        // Returning this lets further add calls chain on the same constraint.
        updateCurrentPlatform(PlatformUtil.isSolaris());
        return this;
    }
    public PlatformTestConstraint addSolarisX86() {
        updateCurrentPlatform(PlatformUtil.isSolarisX86());
        return this;
    }
    public PlatformTestConstraint addSolarisSparc() {
        updateCurrentPlatform(PlatformUtil.isSolarisSparc());
        return this;
    }
    public PlatformTestConstraint addLinux32() {
        updateCurrentPlatform(PlatformUtil.isLinux32());
        return this;
    }
    public PlatformTestConstraint addLinux64() {
        updateCurrentPlatform(PlatformUtil.isLinux64());
        return this;
    }
    public PlatformTestConstraint addAix() {
        updateCurrentPlatform(PlatformUtil.isAix());
        return this;
    }
    public PlatformTestConstraint addLinux() {
        updateCurrentPlatform(PlatformUtil.isLinux());
        return this;
    }
    public PlatformTestConstraint addLinuxSles() {
        updateCurrentPlatform(PlatformUtil.isLinuxSles());
        return this;
    }
    public PlatformTestConstraint addHpux() {
        updateCurrentPlatform(PlatformUtil.isHpux());
        return this;
    }
    public PlatformTestConstraint addLinuxRedHat() {
        updateCurrentPlatform(PlatformUtil.isLinuxRedHat());
        return this;
    }
    public PlatformTestConstraint addCygwin() {
        updateCurrentPlatform(PlatformUtil.isCygwin());
        return this;
    }
    public PlatformTestConstraint addUnix() {
        updateCurrentPlatform(PlatformUtil.isUnix());
        return this;
    }
    public PlatformTestConstraint addPosix() {
        updateCurrentPlatform(PlatformUtil.isPOSIX());
        return this;
    }
    public PlatformTestConstraint addWin2k() {
        updateCurrentPlatform(PlatformUtil.isWin2k());
        return this;
    }
    public PlatformTestConstraint addWin2k3() {
        updateCurrentPlatform(PlatformUtil.isWin2k3());
        return this;
    }
    public PlatformTestConstraint addWinXP() {
        updateCurrentPlatform(PlatformUtil.isWinXP());
        return this;
    }
    public PlatformTestConstraint addWin32() {
        updateCurrentPlatform(PlatformUtil.isWin32());
        return this;
    }
    public PlatformTestConstraint addPureWin32() {
        updateCurrentPlatform(PlatformUtil.isPureWin32());
        return this;
    }

    /**
     * Stays false until an added platform matches.
     */
    protected boolean currentPlatform() {
        return mMatchCurrentPlatform;
    }

    protected boolean isEmpty() { return mIsEmpty; }

    private void updateCurrentPlatform(boolean isCurrentPlatform) {
        // Any add call marks the list non-empty, even one whose platform does not match.
        mIsEmpty = false;
        // OR keeps an earlier match: addLinux() true then addWin32() false still leaves the flag
        // true.
        mMatchCurrentPlatform = mMatchCurrentPlatform || isCurrentPlatform;
    }

    /**
     * True until the first add call; both subclasses run every test while it is true.
     */
    private boolean mIsEmpty = true;
    private boolean mMatchCurrentPlatform = false;

}
