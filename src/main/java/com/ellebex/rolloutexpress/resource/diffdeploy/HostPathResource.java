package com.ellebex.rolloutexpress.resource.diffdeploy;

import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledResourceQuery;

/**
 * Looks up the resource installed at a path on a host.
 */
public class HostPathResource {
    /**
     * Calculate a resource ID for the given host and path. Returns null if
     * it wasn't found.
     */
    public static ResourceID queryInstalledResource(HostID inHostID,
                                                     String inHostPath)
        throws ResourceException
    {
        try {
            MultiInstalledResourceQuery theQuery;
            theQuery = MultiInstalledResourceQuery.byInstallPath(inHostPath);
            // Only installs on the physical host itself are matched.
            theQuery.setHostFilter(inHostID, TargetType.PHYSICAL);
            InstalledResource[] theResults = theQuery.select();
            
            
            // If none found return null.
            if (theResults.length <= 0)
                return null;

            return theResults[0].getResourceID();
        } catch (RPCException e) {
            // Both query failure kinds are reported to callers as ResourceException.
            throw new ResourceException(e);
        } catch (PersistenceManagerException e) {
            throw new ResourceException(e);
        }
    }

}  // class
