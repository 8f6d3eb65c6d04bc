/*
 * Holds the message key for an unknown-folder error and a helper that always throws
 * IllegalArgumentException, with the localized text filled in with the folder string.
 */
package com.ellebex.rolloutexpress.ui.folderdb.converters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {

    public static final String PACKAGE_PREFIX = "ui.fdb.convert";

    public static final String MSG_EX_UNKNOWN_FOLDER = PACKAGE_PREFIX + ".EX_UNKNOWN_FOLDER";

    private PackageInfo() {
    }

    public static void throwNoSuchFolder(String folder) {
        throw new IllegalArgumentException(Context.getMessageText(MSG_EX_UNKNOWN_FOLDER, folder));
    }

}
