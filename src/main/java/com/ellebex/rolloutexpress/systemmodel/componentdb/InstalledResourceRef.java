/*
 * Pairs a resource ID with the path where it is installed; the public constructor sets both fields
 * and the getters return them unchanged.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.ResourceID;

/**
 * Reference to a resource installed at a given path on a system.
 */
public class InstalledResourceRef implements RPCSerializable {
    private InstalledResourceRef() {}
	
    /**
     * Stores both arguments as given, with no null check; unlike InstalledComponentRef, an empty
     * install path is kept rather than turned into null.
     */
    public InstalledResourceRef( ResourceID resourceID,
				 String installPath ) {
	mResourceID = resourceID;
	mInstallPath = installPath;
    }
	
    private void setResourceID( ResourceID resourceID ) {
	mResourceID = resourceID;
    }
	
    public ResourceID getResourceID() {
	return mResourceID;
    }
	
		
    private void setInstallPath( String installPath ) {
	mInstallPath = installPath;
    }
	
	
    public String getInstallPath() {
	return mInstallPath;
    }
	
    private ResourceID mResourceID;
    private String mInstallPath;
}
