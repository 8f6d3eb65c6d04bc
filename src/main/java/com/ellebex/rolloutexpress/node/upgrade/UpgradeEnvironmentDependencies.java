package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.node.bootstrap.VersionComparator;

/**
 * A class that holds together all kinds of dependencies related to upgrading.
 * All the version checks we need are conglomerated together here to make them
 * easier to find and remove when the time comes.
 */
class UpgradeEnvironmentDependencies
{

    /**
     * Static class, not meant to be instantiated.
     */
    private UpgradeEnvironmentDependencies()
    {
    }

    /**
     * All comparisons go through VersionComparator rather than plain string comparison.
     */
    static final String UPGRADE_API_UPGRADE_VERSION = "4.0.3";
    static final String JVM_PATH_UPGRADE_VERSION = "4.1";
    /**
     * Sources at or above this version support the getNodeInfo call.
     */
    static final String GET_NODE_INFO_AVAILABLE = "5.0";

    /**
     * Returns the upgrade API version when the source version is older and
     * the target version newer than it; otherwise returns the target version.
     */
    static String checkIfWeNeedToUpgradeAPI(String inSourceVersion,
        String inTargetVersion)
    {
        // is the source version too old?
        if (0 > VersionComparator.INSTANCE.compareVersion(inSourceVersion,
            UPGRADE_API_UPGRADE_VERSION))
        {
            // is the target version new enough?
            if (0 < VersionComparator.INSTANCE.compareVersion(inTargetVersion,
                UPGRADE_API_UPGRADE_VERSION))
            {
                // For example, source 4.0 with target 5.0 returns 4.0.3. A target of exactly
                // 4.0.3, or a source of 4.0.3 or newer, returns the target unchanged.
                return UPGRADE_API_UPGRADE_VERSION;
            }
        }

        // otherwise, just use the one desired, it's no problem.
        return inTargetVersion;
    }

    /**
     * @see #checkIfWeNeedToUpgradeAPI
     */
    static boolean isUpgradeAPIUpgrade(String versionString)
    {
        // True only for a version VersionComparator ranks equal to the intermediate API version.
        return VersionComparator.INSTANCE.compareVersion(versionString,
            UPGRADE_API_UPGRADE_VERSION) == 0;
    }

    /**
     * @see #checkIfWeNeedToUpgradeAPI
     */
    static boolean willUseOldUpgradeAPI(String targetVersion)
    {
        // Uses <=, so the intermediate version 4.0.3 itself still counts as using the old API.
        return VersionComparator.INSTANCE.compareVersion(targetVersion,
            UPGRADE_API_UPGRADE_VERSION) <= 0;
    }

    /**
     * Checks whether the source version is at least the version with the
     * upgraded way of locating the Java installation on the target machine.
     */
    static boolean isJVMPathUpgraded(String sourceVersion)
    {
        // return true if our source version is cool
        return VersionComparator.INSTANCE
            .compareVersion(sourceVersion, JVM_PATH_UPGRADE_VERSION) >= 0;
    }

    /**
     * Use this method to check if the target env supports the getNodeInfo call.
     */
    static boolean isGetNodeInfoMethodAvailable(String sourceVersion)
    {
        // return true if our source version is cool
        return VersionComparator.INSTANCE
            .compareVersion(sourceVersion, GET_NODE_INFO_AVAILABLE) >= 0;
    }

}
