/*
 * Holds the stored record linking one resource to the installed component it belongs to, together
 * with its install path. One package constructor loads an existing record by its ID through
 * retrieve(); missing rows surface as NoResultsFoundException, and other persistence failures
 * become InstallDBException. The other package constructor fills in the fields of a new record
 * without touching storage. equalsData compares the three data fields and ignores the object ID.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.ResourceID;

/**
 * A persistent representation of an installed resource that is managed
 * via a persistence manager.
 */
public class PersistentInstalledResource 
    extends PersistentObject
    implements RPCSerializable, Messages
{
    private InstalledComponentID mInstalledComponentID;
    private ResourceID mResourceID;
    private String mInstallPath;


    /**
     * Public constructor for RPC
     */
    public PersistentInstalledResource()
    {
        super();
    }

    PersistentInstalledResource(InstalledResourceID installedResourceID)
        throws InstallDBException, NoResultsFoundException
    {
        try {
            // The ID has to be set before retrieve(), which loads whatever row matches it.
            setObjectID(installedResourceID);
            retrieve();
        } catch(NoResultsFoundException e) {
            // Rethrown unchanged so that callers can tell a missing row from other storage errors.
            throw e;
        } catch(PersistenceManagerException pme) { 
                // Every other persistence failure is wrapped as an InstallDBException retrieve
                // error.
                throw InstallDBException.retrieveError(pme);
        }
    }

    PersistentInstalledResource(InstalledComponentID installedComponentID,
                                ResourceID resourceID,
                                String installPath)
    {
        // Only sets fields; nothing is stored until the object is saved elsewhere.
        setInstalledComponentID(installedComponentID);
        setResourceID(resourceID);
        setInstallPath(installPath);
    }


    /**
     * Return the <tt>InstalledComponentID</tt> this resource belongs to.
     */
    public InstalledComponentID getInstalledComponentID()
    {
        return mInstalledComponentID;
    }

    public void setInstalledComponentID(InstalledComponentID installedComponentID)
    {
        mInstalledComponentID = installedComponentID;
    }

    public ResourceID getResourceID()
    {
        return mResourceID;
    }

    public void setResourceID(ResourceID resourceID)
    {
        mResourceID = resourceID;
    }

    public String getInstallPath()
    {
        return mInstallPath;
    }

    public void setInstallPath(String installPath)
    {
        mInstallPath = installPath;
    }


    public boolean equalsData(PersistentInstalledResource other)
    {
        // Resource ID, owning component and path must all match; the object ID is not compared, so
        // two saved copies of the same data are equal here.
        return (getResourceID().equals(other.getResourceID())
                && getInstalledComponentID().equals(other.getInstalledComponentID())
                && getInstallPath().equals(other.getInstallPath()));
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append(super.toString()).append('\n');
        buf.append('\t').append("InstalledResourceID: ")
            .append(getObjectID()).append('\n');
        buf.append('\t').append("InstalledComponentID: ")
            .append(getInstalledComponentID()).append('\n');
        buf.append('\t').append("ResourceID: ").append(getResourceID()).append('\n');
        buf.append('\t').append("InstallPath: ").append(getInstallPath()).append('\n');

        return buf.toString();
    }

}
