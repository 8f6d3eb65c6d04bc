/*
 * Holds a resource ID, its RsrcInfo and an install path. Setting a new ID fetches the info from
 * the Application's resource subsystem; with no Application passed, the server Application from
 * ParentBean.setApp is used. The three-argument constructor takes all values as given and marks
 * the bean valid. The install path is only ever set directly and never looked up.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.RsrcInfo;

/**
 *
 * Bean representing a resource
 * 
 */
public class ResourceBean extends ParentBean
    implements ResourceInterface
{

    private ResourceID mResourceID;
    private RsrcInfo mResourceInfo;
    private String mResourceInstallPath;

    public ResourceBean() {
        super();
    }

    public ResourceBean(ResourceID inResourceID, RsrcInfo inRsrcInfo, String inPath) {
        mResourceID = inResourceID;
        mResourceInfo = inRsrcInfo;
        mResourceInstallPath = inPath;
        setIsValid(true);
    }
    
    public ResourceBean(Application inApplication) {
        super(inApplication);
    }

    /**
     * A null ID throws NullPointerException, and the info is fetched only when the ID differs from
     * the one already held.
     */
    public void setResourceID(ResourceID inResourceID, Application inApplication) {
        if ( null == inResourceID ) {
            throw new NullPointerException();
        }
        if ( null == mResourceID ||
                !inResourceID.equals(mResourceID))
        {
            mResourceID = inResourceID;
            lookupResource(inApplication);
        }
    }

    public void setResourceID(ResourceID inResourceID)
    {
        setResourceID(inResourceID,null);
    }

    public ResourceID getResourceID()
    {
        return mResourceID;
    }

    public RsrcInfo getResourceInfo() {
        return mResourceInfo;
    }
    
    public String getResourceInstallPath() {
        return mResourceInstallPath;
    }

    public void setResourceInstallPath(String inPath)
    {
        mResourceInstallPath = inPath;
    }
    
    /**
     * When no Application is given and Server.getApp returns null, the previous Application is
     * kept; if there is none, getApp is null and the resulting exception marks the bean invalid.
     */
    private void lookupResource(Application inApplication)
    {
        try {
            setApp(inApplication);
            mResourceInfo = getApp().getResourceSubsystem().getRsrcInfo(mResourceID, null);
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mResourceInfo = null;
        }
    }

    /**
     * Refetches only when the notification manager allows it; any failure, including no server
     * Application, is swallowed and leaves the bean unchanged.
     */
    public void doLookup() {
        try {
            if (Server.getApp().getNotificationManager().performLookup()) {
                lookupResource(null);
            }
        } catch (Exception e) {
            // lookup failures are ignored
        }
    }

}
