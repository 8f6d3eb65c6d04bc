/*
 * Declares access to a resource's ID, info and install path; the ID and path can be set, while the
 * info can only be read.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.RsrcInfo;

/**
 * This is the interface for a resource
 * 
 */
public interface ResourceInterface {

    void setResourceID(ResourceID inResourceID);
    ResourceID getResourceID();
    RsrcInfo getResourceInfo();
    String getResourceInstallPath();
    void setResourceInstallPath(String inInstallPath);

}
