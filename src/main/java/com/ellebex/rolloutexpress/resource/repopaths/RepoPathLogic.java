package com.ellebex.rolloutexpress.resource.repopaths;

import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;

import java.io.File;

/**
 * This provides the logic for constructing resource paths within the
 * repository. This class is responsible for resolving resource paths,
 * deciding where a resource is located in the respository, etc.
 *
 */
public abstract class RepoPathLogic
{
    /*
     * This string is used to mark the fact that an entry has a unicode string
     * that needs to be escaped.
     */
    public static final String UNICODE_STRING_PRFX = "_ucodestr_";

    /**
     * Lookup is by getIdx(); any index without an entry here makes getPathLogic throw.
     */
    private static RepoPathLogic[] sPathLogics =
        new RepoPathLogic[] {new ClassicPathLogic(),
                             new RedmondPathLogic()};

    private static RepoPathLogic getPathLogic(final PathLogicIdx inIdx)
    {
        for (int i = 0; i < sPathLogics.length; i++)
        {
            final RepoPathLogic theLogic = sPathLogics[i];
            if (theLogic.getIdx().equals(inIdx))
            {
                return theLogic;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Resolves a resource spec into the directory in which the resource
     * exists within the repository.
     *
     * @param inIdx       identifies the pathing logic to use
     * @param inRSpec     the spec that corresponds to the resource
     *
     * @return the path in the repository to the corresponding resource directory
     */
    public static String getSpecRepoRelDir(final PathLogicIdx inIdx,
                                           final ResourceSpec inRSpec)
    {
        return getPathLogic(inIdx).getSpecRepoRelDir(inRSpec);
    }

    /**
     * Returns the given path logic subdirectory.
     *
     * @param inIdx       identifies the pathing logic to use
     * @param inRsrcCtx   the resource context
     *
     * @return the directory
     */
    public static File getPathLogicSubDir(final PathLogicIdx inIdx,
                                          final ResourceSubsysImpl inRsrcCtx)
    {
        return new File(inRsrcCtx.getAbsRepoRoot().toString(),
                        getPathLogic(inIdx).getSubDir());
    }

    /**
     * Returns the identifier of this particular path logic.
     *
     * @return the identifier
     */
    protected abstract PathLogicIdx getIdx();

    /**
     * Determines the subdirectory corresponding to the
     * implementation.
     *
     * @return the directory name, ending with &quot;/&quot;.
     */
    protected abstract String getSubDir();

    /**
     * Resolves a resource spec into the directory in which the resource
     * exists within the repository.
     *
     * @param inRSpec     the spec that corresponds to the resource
     *
     * @return the path in the repository to the corresponding resource directory
     */
    protected abstract String getSpecRepoRelDir(ResourceSpec inRSpec);

    /**
     * Retrieves the list of file repos for repository subsystems that are
     * not virtual.
     *
     * @return the list of files
     */
    public static File[] getNonVirtualRsrcDirs(final ResourceSubsysImpl inRsrcCtx)
    {
        final String theRepoRoot =
            inRsrcCtx.getAbsRepoRoot().toString();

        // Servers hold both layouts; other hosts only the Redmond one.
        if (inRsrcCtx.isServer())
        {
            return new File[]{
                new File(theRepoRoot, ClassicPathLogic.RSRC_SUB_DIR_NAME),
                new File(theRepoRoot, RedmondPathLogic.RSRC_SUB_DIR_NAME)};
        }
        else
        {
            return new File[]{
                new File(theRepoRoot, RedmondPathLogic.RSRC_SUB_DIR_NAME)};
        }
    }

    public static final String FWD_SLASH = "/";

    /**
     * This marks where the leaf name begins, so getResourceSpec can split the parent dirs from the
     * leaf. It is already upper case, so it still matches in upper-cased Redmond paths.
     */
    static final String sFileSeparator =
        "_FILENAME_/".toUpperCase();

    static final String sCustomSeparator =
        "_CUSTOM_".toUpperCase();

    /**
     * Layout is subdir, then parent dirs, then "_FILENAME_/", the leaf, "/", and optionally
     * "_CUSTOM_" plus the ID and "/". Example: "a/b" under classic gives
     * "_RESOURCES_/a/_FILENAME_/b/".
     */
    protected String getSpecRepoRelDirCommon(final ResourceSpec inResourceSpec)
    {
        final StringBuffer theResult = new StringBuffer(getSubDir());
        final String theResourceName = inResourceSpec.getName();
        final int theLastSepIdx = theResourceName.lastIndexOf(FWD_SLASH);
        // The check is > 0 rather than >= 0: a name whose only '/' is leading adds no parent part,
        // and that slash is dropped from the leaf.
        if (theLastSepIdx > 0)
        {
            theResult.append(theResourceName.substring(0, theLastSepIdx + 1));
        }
        theResult.append(sFileSeparator);
        theResult.append(theResourceName.substring(theLastSepIdx + 1,
                                                   theResourceName.length()));
        theResult.append(FWD_SLASH);

        final ResourceID theParentID = inResourceSpec.getCustomParentID();
        if (theParentID != null)
        {
            theResult.append(sCustomSeparator);
            theResult.append(theParentID.toString());
            theResult.append(FWD_SLASH);
        }

        final String theResultString = theResult.toString();

        String theEscapedString = FilenameEscape.escapeUnicode(theResultString);
        // The whole path, subdir included, is escaped. The prefix is added only when escaping
        // changed something, so an escaped result no longer starts with getSubDir().
        if (!theEscapedString.equals(theResultString))
        {
            theEscapedString = new StringBuffer()
                .append(UNICODE_STRING_PRFX)
                .append(theEscapedString)
                .toString();
        }

        return theEscapedString;
    }
}
