package com.ellebex.rolloutexpress.resource;

import java.io.File;

/**
 * The resource subsystem keeps some internal directories inside the
 * resource repository root, for example for resource pushes, placeholders
 * and snapshots.
 *
 * This class is responsible for centralizing knowledge about where these
 * non-obvious resources live.
 */
public class RsrcDirLayout {

    /** The name of the resource push directory. */
    private final static String sPushesDirName = ( "_RSRCPUSHES_" + File.separator).toUpperCase();

    /** The name of the placeholder directory. */
    private final static String sPlaceholderDirName = ( "_PLACE_HOLDERS_" + File.separator).toUpperCase();

    /** The name of the snapshot contents directory. */
    private final static String sSnapshotContentsDirName = ( "_SNAPSHOT_CONTENTS_" + File.separator).toUpperCase();

    /** The name of the snapshot owner directory. */
    private final static String sSnapshotOwnerDirName = "_SNAPSHOT_OWNER_".toUpperCase();

    /** The name of the node perms directory.  This does not have a trailing slash. */
    private final static String sNodePermsDirName = "_NODEPERMS_DIR_".toUpperCase();

    /** The name of the Virtual Resources directory. */
    private final static String sVirtualResourceDir = "_VIRTUAL_DIR_".toUpperCase();

    /**
     * @return the java File for the virtual resource directory
     */
    static File getVirtualResourceDir(ResourceSubsysImpl inRsrcCtx) {
        // The virtual directory name has no trailing separator, unlike the push, placeholder and
        // snapshot contents names, and the path is converted to a local File.
        return new File (inRsrcCtx.getAbsRepoRoot().slash(sVirtualResourceDir).toLocal());
    }

    /**
     * @return the (dir) for resource pushes
     */
    static DirPath getPushDir(ResourceSubsysImpl inRsrcCtx) {
        // The push directory name ends in File.separator, so the repository root is extended with
        // a directory-form name.
        return inRsrcCtx.getAbsRepoRoot().slash(sPushesDirName);
    }

    /**
     * @return the (dir) for snapshot contents
     */
    static DirPath getSnapshotContentsDir(ResourceSubsysImpl inRsrcCtx) {
        return inRsrcCtx.getAbsRepoRoot().slash(sSnapshotContentsDirName);
    }

    /**
     * @return the (dir) for snapshot ownership records
     */
    static DirPath getSnapshotOwnerDir(ResourceSubsysImpl inRsrcCtx) {
        // Unlike the snapshot contents name, the owner name has no trailing separator.
        return inRsrcCtx.getAbsRepoRoot().slash(sSnapshotOwnerDirName);
    }

    /**
     * @return the directory for the resource security records
     */
    static File getNodePermsDir(ResourceSubsysImpl inRsrcCtx) {
        // unlike the other directories, this one is built from the plain
        // repository root string rather than through slash(...).
        return new File(inRsrcCtx.getAbsRepoRoot().toString(),sNodePermsDirName);
    }

    /**
     * @return the (dir) for resource placeholders.
     */
    static DirPath getPlaceholderDir(ResourceSubsysImpl inRsrcCtx) {
        // Like the push and snapshot contents names, the placeholder name carries a trailing
        // File.separator.
        return inRsrcCtx.getAbsRepoRoot().slash(sPlaceholderDirName);
    }

}
