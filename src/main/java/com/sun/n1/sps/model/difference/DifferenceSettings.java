package com.sun.n1.sps.model.difference;

import com.sun.n1.sps.model.category.CategoryIDSet;
import com.sun.n1.sps.model.install.InstalledComponentID;

/**
 * <p>Diff Settings.</p>.
 *
 */
public interface DifferenceSettings {
    /**
     * @return the source hostID.
     */
    String getSrcHostID();

    /**
     * Return the DifferenceSettingsID.
     *
     * @return the DifferenceSettingsID.
     */
    DifferenceSettingsID getID();

    /**
     * Return the dstHostID.
     *
     * @return the dstHostID.
     */
    String getDstHostID();

    /**
     * Return the source directory.
     *
     * @return the source directory.
     */
    String getSrcDir();

    /**
     * Return the destination directory.
     *
     * @return the destination directory.
     */
    String getDstDir();

    /**
     * Return the categories.
     *
     * @return the categories.
     */
    CategoryIDSet getCategories();

    /**
     * Return the diffStyle.
     *
     * @return the diffStyle.
     */
    Style getDiffStyleCode();

    /**
     * Return the diffLevel.
     *
     * @return the diffLevel.
     */
    Level getDiffLevelCode();

    /**
     * @return true if directories under the src-dir should be included.
     */
    boolean getIncludeSubdirectories();

    /**
     * @return true if symlinks should be followed.
     */
    boolean getFollowSymlinks();

    /**
     * Return the diff-scope code.
     *
     * @return the diff-scope code.
     */
    Scope getDiffScopeCode();

    /**
     * Return the hostSet id.
     *
     * @return the hostSet id.
     */
    String getDstHostSetID();

    /**
     * Returns a set of paths that should be ignored during a difference.
     *
     * @return a set of paths that should be ignored during a difference.
     */
    String[] getIgnorePaths();

    /**
     * Return the installed componentID the diff is associated to.
     *
     * @return the componentID.
     */
    InstalledComponentID getInstalledComponentID();

    /**
     * Return the timeout period.
     *
     * @return the timeout period.
     */
    int getTimeoutSecs();

    /**
     * @return the name of this diff job.
     */
    String getName();

    /**
     * @return the description of this diff job.
     */
    String getDescription();

    /**
     * Destination-side settings; getSrcCleanup() and getSrcPrepare() further down are the matching
     * source-side pair.
     */
    String getDstCleanup();
    String getDstPrepare();
    /**
     * Both flags are primitive booleans, so neither can be left unset, and either may be true
     * while the other is false.
     */
    boolean getDstUseSrcC();
    boolean getDstUseSrcP();

    /**
     * Kept apart from getIgnorePaths(); nothing here merges the two arrays, so code honouring both
     * must read both.
     */
    String[] getGlobalIgnorePaths();

    String getSrcCleanup();
    String getSrcPrepare();

    /**
     * This flag has no unset state, unlike the style, level and scope codes, whose UNDEFINED
     * constant is null.
     */
    boolean getUseMiniPlans();
}
