package com.ellebex.rolloutexpress.resource.repopaths;

import com.ellebex.rolloutexpress.resource.ResourceSpec;

/**
 * This provides the logic for constructing resource paths within the
 * repository. This class is responsible for resolving resource paths,
 * deciding where a resource is located in the respository, etc.
 *
 */
public class ClassicPathLogic extends RepoPathLogic
{
    /**
     * @see RepoPathLogic
     */
    protected PathLogicIdx getIdx()
    {
        return PathLogicIdx.CLASSIC;
    }

    /**
     * The trailing slash is required by the getSubDir contract; resource paths are appended
     * directly after it.
     */
    public static final String RSRC_SUB_DIR_NAME =
        "_RESOURCES_/".toUpperCase();

    protected String getSubDir()
    {
        return RSRC_SUB_DIR_NAME;
    }

    protected String getSpecRepoRelDir(final ResourceSpec inResourceSpec)
    {
        // The classic layout keeps the name's case as it is and adds no case encoding.
        return getSpecRepoRelDirCommon(inResourceSpec);
    }
}
