package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * Commons constants for the planDB package
 */
public final class PackageInfo {

    private PackageInfo() {
    }

    /**
     * This is the runtime package name of this class,
     * com.ellebex.rolloutexpress.ui.plandb.commands.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    public static final String PACKAGE_PREFIX = "ui.pdb";

    public static final String MSG_EX_FWD_SLASH_REQUIRED
        = PackageInfo.PACKAGE_PREFIX + ".EX_FWD_SLASH_REQUIRED";

    /**
     * Util. Throws exception indicating that a forward slash ('/') is required.
     */
    public static void throwFwdSlashRequired() {
        // This always throws. The message text is looked up from the key
        // ui.pdb.EX_FWD_SLASH_REQUIRED.
        throw new IllegalArgumentException(
            Context.getMessageText(PackageInfo.MSG_EX_FWD_SLASH_REQUIRED));
    }
}
