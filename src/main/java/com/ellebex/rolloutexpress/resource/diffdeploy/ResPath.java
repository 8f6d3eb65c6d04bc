package com.ellebex.rolloutexpress.resource.diffdeploy;

import com.ellebex.rolloutexpress.resource.ResourceID;

/**
 * Used to record a path on a resource.
 */
public class ResPath {
    private ResourceID mResourceID;
    private String mDeployPath;

    /**
     * Create a ResPath.
     *
     * @param inResourceID Resource ID which has the resource deployed on
     *                     it. NOT NULL!
     * @param inDeployPath Directory on the resource.  If NULL, then the root
     *                      of the resource is used.
     */
    public ResPath(ResourceID inResourceID, String inDeployPath) {
        // Only the resource ID is required; the deploy path may be null.
        if (inResourceID == null) {
            throw new NullPointerException();
        }

        mResourceID = inResourceID;
        // Null is kept as given and means the root of the resource. getDeployPath then returns
        // null, so callers must handle it.
        mDeployPath = inDeployPath;
    }


    /**
     * Returns the resourceID.
     *
     * @return the resourceID.
     */
    public ResourceID getResourceID() {
        return mResourceID;
    }


    /**
     * Returns the deploy path on the resource
     *
     * @return the deploy path.
     */
    public String getDeployPath() {
        return mDeployPath;
    }

}  // class
