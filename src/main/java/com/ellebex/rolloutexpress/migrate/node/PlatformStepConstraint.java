package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Base constraint that specifies a part of an upgrade step that needs to
 * add a set of platforms is executed.
 * <p/>
 * Classes that extend this step constraint should use {@link #currentPlatform()}
 * to implement the {@link #shouldRunStep(NodeUpgradeContext)} method.
 */
public abstract class PlatformStepConstraint
    implements StepConstraint
{
    /**
     * Add platform {@link PlatformUtil#isSolaris()}
     */
    public PlatformStepConstraint addSolaris() {
        // Each add method evaluates its platform check when called and returns this so calls can
        // chain. For example, addSolaris().addLinux() matches when either check holds.
        updateCurrentPlatform(PlatformUtil.isSolaris());
        return this;
    }

    /**
     * Add platform {@link PlatformUtil#isSolarisX86()}
     */
    public PlatformStepConstraint addSolarisX86() {
        updateCurrentPlatform(PlatformUtil.isSolarisX86());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isSolarisSparc()}
     */
    public PlatformStepConstraint addSolarisSparc() {
        updateCurrentPlatform(PlatformUtil.isSolarisSparc());
        return this;
    }

    /**
     * Add platform {@link PlatformUtil#isAix()}
     */
    public PlatformStepConstraint addAix() {
        updateCurrentPlatform(PlatformUtil.isAix());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isLinux()}
     */
    public PlatformStepConstraint addLinux() {
        updateCurrentPlatform(PlatformUtil.isLinux());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isLinuxSles()}
     */
    public PlatformStepConstraint addLinuxSles() {
        updateCurrentPlatform(PlatformUtil.isLinuxSles());
        return this;
    }

    /**
     * Add platform {@link PlatformUtil#isHpux()}
     */
    public PlatformStepConstraint addHpux() {
        updateCurrentPlatform(PlatformUtil.isHpux());
        return this;
    }

    /**
     * Add platform {@link PlatformUtil#isLinuxRedHat()}
     */
    public PlatformStepConstraint addLinuxRedHat() {
        updateCurrentPlatform(PlatformUtil.isLinuxRedHat());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isLinux32()}
     */
    public PlatformStepConstraint addLinux32() {
        updateCurrentPlatform(PlatformUtil.isLinux32());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isLinux64()}
     */
    public PlatformStepConstraint addLinux64() {
        updateCurrentPlatform(PlatformUtil.isLinux64());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isCygwin()}
     */
    public PlatformStepConstraint addCygwin() {
        updateCurrentPlatform(PlatformUtil.isCygwin());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isUnix()}
     */
    public PlatformStepConstraint addUnix() {
        // Broad checks such as Unix and POSIX overlap narrower ones. Because results are ORed,
        // adding both is harmless.
        updateCurrentPlatform(PlatformUtil.isUnix());
        return this;
    }
    
    
    /**
     * Add platform {@link PlatformUtil#isPOSIX()}
     */
    public PlatformStepConstraint addPosix() {
        updateCurrentPlatform(PlatformUtil.isPOSIX());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isWin2k()}
     */
    public PlatformStepConstraint addWin2k() {
        updateCurrentPlatform(PlatformUtil.isWin2k());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isWin2k3()}
     */
    public PlatformStepConstraint addWin2k3() {
        updateCurrentPlatform(PlatformUtil.isWin2k3());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isWinXP()}
     */
    public PlatformStepConstraint addWinXP() {
        updateCurrentPlatform(PlatformUtil.isWinXP());
        return this;
    }
    
    /**
     * Add platform {@link PlatformUtil#isWin32()}
     */
    public PlatformStepConstraint addWin32() {
        updateCurrentPlatform(PlatformUtil.isWin32());
        return this;
    }
  
    /**
     * Add platform {@link PlatformUtil#isPureWin32()}
     */
    public PlatformStepConstraint addPureWin32() {
        updateCurrentPlatform(PlatformUtil.isPureWin32());
        return this;
    }

  //--------------------------------------------------
    // Protected section
    
    /** 
     * Return whether or not the current platform that the upgrade app is
     * running on matches the platforms that have been specified by
     * the different add methods in this class.
     */
    protected boolean currentPlatform() {
        // This stays false until some add method matched the current platform. With no add calls,
        // the constraint never matches.
        return mMatchCurrentPlatform;
    }

    /**
     * Update the {@link #mMatchCurrentPlatform}.  GIGO applies.
     *
     */
    private void updateCurrentPlatform(boolean inCurrentPlatform) { 
        // Results are ORed together, so once true the flag stays true and no platform can be
        // removed. For example, addWin32 false followed by addLinux true gives true.
        mMatchCurrentPlatform = mMatchCurrentPlatform || inCurrentPlatform;
    }
     
     
    /**
     * This defaults to false.
     */
    private boolean mMatchCurrentPlatform;
    
}
