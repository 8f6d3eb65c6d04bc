package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.event.ROXResourceInstallEvent;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledResourceRef;
import com.ellebex.util.collections.CollectionUtil;

import java.util.Vector;

/**
 * This is the Rollout Express Install DB subsystem. See the package summary for
 * more details.
 *
 * @see com.ellebex.rolloutexpress.systemmodel.installdb
 */

public class InstallDBSubsystem extends Subsystem implements InstallDBManager,Messages
{

    /**
     * Constructor with main Application reference
     *
	 * @param app the main Rollout Express Application class
     */

	public InstallDBSubsystem(Application app) throws ConfigurationException
	{
		super(app);
	}

	/**
	 * Not callable from outside this class; instances are built with an Application.
	 */
	private InstallDBSubsystem()
	{
	}


    //----------------------------------------------------------------------
    // Public interface implementation
    //----------------------------------------------------------------------

    /**
     * @see Subsystem#registerRPCInterfaces(RPCManager)
     */

    public void registerRPCInterfaces(RPCManager rpc) throws RPCException
    {
        // register the install DB manager interface
        rpc.registerService(InstallDBManager.class,this);
    }


    /**
     * @see com.ellebex.rolloutexpress.Subsystem#getSubsystemName()
     */

    public String getSubsystemName()
    {
        return ROXMessageManager.messageAsString("installdb.SUBSYSTEM_NAME");
    }

    /**
     * @see InstallDBManager#createInstalledResource(InstalledComponentID,ResourceID,String)
     */

    public InstalledResource createInstalledResource(InstalledComponentID installedComponentID,
                                                     ResourceID resourceID, String installPath)
        throws InstallDBException
    {
        // The record is saved before the wrapper is built, so a failed save throws
        // InstallDBException.saveError and returns no wrapper.
        try {
            // create the state for the record
            PersistentInstalledResource pic
                = new PersistentInstalledResource(installedComponentID,
                                                  resourceID,installPath);

            // save the state
            pic.save();

            // build an object to refer to the new state
            return new InstalledResource(pic);

        } catch (PersistenceManagerException pmex) {
            // pass up the saving error
            throw InstallDBException.saveError(pmex);
        }
    }

    /**
     * @see InstallDBManager#createTempInstalledResource(InstalledComponentID,ResourceID,String)
     */

    public InstalledResource createTempInstalledResource(InstalledComponentID installedComponentID,
                                                     ResourceID resourceID, String installPath)
    {
        // create the state for the record
        PersistentInstalledResource pic
            = new PersistentInstalledResource(installedComponentID,resourceID,installPath);

        // build an object to refer to the new state
        return new InstalledResource(pic);
    }

	/**
	 * @see InstallDBManager#getInstalledResource(InstalledResourceID)
	 */

	public InstalledResource getInstalledResource(InstalledResourceID ID) throws InstallDBException,NoResultsFoundException
	{
		// NoResultsFoundException reaches the caller as is, not wrapped in InstallDBException.
		return new InstalledResource(new PersistentInstalledResource(ID));
	}

	/**
     * @see InstallDBManager#queryResourcesInstalledBy(InstalledComponentID)
     */

    public InstalledResource[] queryResourcesInstalledBy(InstalledComponentID installedComponentID)
		throws InstallDBException
    {
        // The aliases "ir" and "e" keep the two tables apart in the joined query below.
        PersistentInstalledResourceTable ir = new PersistentInstalledResourceTable("ir");
		com.ellebex.rolloutexpress.event.ROXEventFactoryTable e = new com.ellebex.rolloutexpress.event.ROXEventFactoryTable("e");

		try {
			// create a list of columns to include in the select
			SelectList selectList = PersistentInstalledResourceTable.sList(ir.allColumns(),
																		   e.allColumns());

			// list the tables that should go in the select
			TableList tableList = PersistentInstalledResourceTable.tList(ir,e);

			// Event types are matched by the fully qualified class name of the install event, so
			// only events of that exact class count.
			String installEventName = ROXResourceInstallEvent.class.getName();

			// Joins each resource of this component to its install events. A resource with no
			// install event is not returned. Rows are ordered by event date ascending, so the
			// array is in install order.
			WhereClause whereClause = PersistentInstalledResourceTable.where(
				PersistentInstalledResourceTable.and(PersistentInstalledResourceTable.equals(ir.InstalledComponentID,installedComponentID),
													 PersistentInstalledResourceTable.and(PersistentInstalledResourceTable.equals(e.EventType,installEventName),
																						  PersistentInstalledResourceTable.equals(ir.ID,e.InstalledResourceID))));

			// create a select statement to query the data
			Select query = PersistentInstalledResourceTable.select(selectList,
																   tableList,
																   whereClause,
																   PersistentInstalledResourceTable.oList(PersistentInstalledResourceTable.orderByAsc(e.Date)));
			// execute the query
			Object[] pirs = PersistentInstalledResourceTable.executeMultiResult(query,ir);

			// convert the results to InstalledResource objects
			InstalledResource[] result = new InstalledResource[pirs.length];
			// No matching rows gives an empty array, never null.
			for (int i = 0; i < pirs.length; i++) {
				PersistentInstalledResource pir = (PersistentInstalledResource) pirs[i];
				result[i] = new InstalledResource(pir);
			}

			return result;

		} catch (PersistenceManagerException pme) {
            // Any persistence failure, including during the query, is wrapped as a retrieve error.
            throw InstallDBException.retrieveError(pme);
        }
    }

	 /**
	  * @see InstallDBManager#queryResourcesInstalledBy(InstalledComponentID,InstalledResourceRef)
	  */

	 public InstalledResource[] queryResourcesInstalledBy(InstalledComponentID installedComponentID, InstalledResourceRef installedResourceRef)
 	    throws InstallDBException
	 {
		// query all resources of the component, then filter the results
		InstalledResource[] r = queryResourcesInstalledBy(installedComponentID);

		// Filters the full list in memory rather than in SQL, keeping the install-date order of
		// the unfiltered query.
		Vector result = new Vector();

		// loop and filter
		for (int i = 0; i < r.length; i++) {
			// A null resource ID or install path in the reference matches anything. A reference
			// with both null returns every resource. The reference itself must not be null once
			// any resource exists.
			if ((installedResourceRef.getResourceID() == null || installedResourceRef.getResourceID().equals(r[i].getResourceID())) &&
				(installedResourceRef.getInstallPath() == null || installedResourceRef.getInstallPath().equals(r[i].getInstallPath()))) {
				result.add(r[i]);
			}
		}

		// map the vector into an array
		return (InstalledResource[]) CollectionUtil.mapClass(result,InstalledResource[].class);
	 }
}
