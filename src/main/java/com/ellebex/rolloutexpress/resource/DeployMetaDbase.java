package com.ellebex.rolloutexpress.resource;

import java.util.HashMap;

// These classes manage the meta-information about all deployments
// that are in process at any time. They track the use of every
// resource by every host.

/**
 * Set of deployments in progress.
 */
class DeployMetaDbase {
    /*
	** Maps each resource context to its MultiHostRsrcDbase
	*/
    private HashMap mHash = new HashMap();

    //##################################################################################
    // Public Methods
    //##################################################################################

    synchronized MultiHostRsrcDbase get(ResourceSubsysImpl inRsrcCtx) {
        // Synchronized, so the lookup and lazy insert are atomic. Every caller for one context
        // gets the same instance, which DeploymentScope uses as its lock. Entries are never
        // removed.
        MultiHostRsrcDbase theResult = (MultiHostRsrcDbase) mHash.get(inRsrcCtx);
        if (theResult == null) {
            theResult = new MultiHostRsrcDbase();
            mHash.put(inRsrcCtx, theResult);
        }

        return theResult;
    }
}
