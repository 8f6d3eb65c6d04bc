package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.DifferenceID;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.DifferenceMessages;
import com.ellebex.rolloutexpress.difference.RemoteAgentOperationListener;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.util.reflect.ClassUtil;

/**
 * This is the primary interface into the Difference Database.
 * The DifferenceDB stores information about differences,
 * including settings and settings objects.
 *
 */
public class DifferenceDB extends Subsystem implements DifferenceDBInterface,
                                                       DifferenceDBAgentInterface,
                                                       DifferenceMessages
{
    private RemoteAgentOperationListener mRemoteAgentOperationListener = null;
    // Default constructor to prevent instantiation
    private DifferenceDB()
    {
    }

    /**
     * Constructor.
     */
    public DifferenceDB(Application in_application)
        throws ConfigurationException
    {
        this(in_application, false);
    }

    /**
     * Constructor with mode to turn off rpc hooking for testing.
     */
    public DifferenceDB(Application in_application, boolean inTesting)
        throws ConfigurationException
    {
        super(in_application);
        // When testing, RPC registration is skipped. Otherwise a registration failure becomes a
        // ConfigurationException and the subsystem is not constructed.
        if (! inTesting)
        {
            try
            {
                NetSubsystem ns = in_application.getNetSubsystem();
                ns.getRPC().registerService(DifferenceDBInterface.class, this);
                ns.getRPC().registerService(DifferenceDBAgentInterface.class, this);
            }
            catch (RPCException rpce)
            {
                throw new ConfigurationException(
                    "unable to register the differencedb with RPC: " + rpce);
            }
        }
    }

    /**
     * Save a set of configurable settings for differencing a deployment.
     *
     * This method requires that:
     * <ol>
     * <li>The given settings object must be valid.
     * <li>If there is a settings object in the database whose ID matches the
     * specified object's ID, then the given object's version number must be
     * the latest version.
     * <li>No other settings object can exist in the database with the same
     * name, regardless of version number.
     * </ol>
     *
     * @return the ID of the saved object.
     */
    public DifferenceSettingsID saveDifferenceSettings(DifferenceSettings in_s)
        throws RPCException, DifferenceDBException
    {
        // First validate the settings to make sure that they're valid.
        DifferenceSettings[] dbSettings = null;
        try {
            in_s.assertValid();
        } catch (DifferenceDBException ex) {
            // Validation failures are rewrapped under a save-specific key, with the original kept
            // as the cause.
            throw new DifferenceDBException("diff.INVALID_SETTINGS_SAVE", ex);
        }

        // Next make sure that no other sets of settings exist with this name.
        try {
            dbSettings = MultiDifferenceSettingsQuery.byName(in_s.getName()).select();
        } catch (EllebexException re) {
            throw new DifferenceDBException("diff.VALIDATE_DB_ERROR", re);
        }
        // A row with this name but a different root ID means another settings object already owns
        // the name. Only the first row returned is checked.
        if ((dbSettings.length != 0) && (!dbSettings[0].getRootID().equals(in_s.getRootID())) ) {
            throw new DifferenceDBException("diff.VALIDATE_DUPLICATE_NAME", new Object[]{in_s.getName()});
        }

        // Now make sure that we're not trying to rename the settings
        // (by setting new settings with a modified name and the ID
        // of an existing set of settings).
        if ((in_s.getRootID() != null) && (dbSettings.length == 0)) {
            // A root ID with no row under this name means an existing settings object is being
            // saved under a changed name, which is refused.
            throw new DifferenceDBException("diff.RENAME_FORBIDDEN");
        }

        // Now use the persistence mechanism so that we don't blast a settings
        // to the table with concurrent access.
        try {

            // First make sure that if the ID of this set of settings
            // exists in the database, then the version that the user wants
            // to overwrite is the latest in the database.

            VersionNumber v = null;
            // v stays null when no settings carry this name, as for a new object. Otherwise it is
            // the version of the first row from the name query.
            if (dbSettings.length != 0) {
                v = dbSettings[0].getVersionNumber();
            }
            VersionedSaveContext ctx = new VersionedSaveContext();
            ctx.setLatestVersion(v);
            in_s.save(ctx);
        } catch (ClassMapException cmex) {
            throw new DifferenceDBException("diff.DB_MAPPING_ERR", cmex);
        } catch (PersistenceManagerException pmex) {
            throw new DifferenceDBException("diff.ERR_SAVING", pmex);
        }

        // And now return the ID.
        return (DifferenceSettingsID)in_s.getObjectID();
    }

    /**
     * Retrieve the set of settings for differencing a deployment with the given
     * ID.  If we don't find one in the database, then throw an exception.
     * <p>
     * @param  in_sID     settings ID to retrieve
     * @throws DifferenceDBException on database exceptions
     * @throws RPCException on rpc exceptions
     * 
     */
    public DifferenceSettings getDifferenceSettings(DifferenceSettingsID in_sID)
        throws RPCException, DifferenceDBException
    {
        DifferenceSettings s = new DifferenceSettings();
        s.setObjectID(in_sID);
        try {
            s.retrieve();
        } catch (ClassMapException cmex) {
            throw new DifferenceDBException("diff.DB_MAPPING_ERR_RETRIEVE", cmex);
        } catch (PersistenceManagerException pmex) {
            throw new DifferenceDBException("diff.ERR_RETRIEVE", pmex);
        }
        return s;
    }

    public DifferenceSettings getDifferenceSettings(String name)
        throws RPCException, DifferenceDBException
    {
        if(isShuttingDown())
        {
			throw new DifferenceDBException("diff.SHUTDOWN_IN_PROGRESS");
        }
        DifferenceSettings s = null;
        try
        {
            DifferenceSettingsTable t = new DifferenceSettingsTable("a");
            ConditionalExpression nameEquals = DifferenceSettingsTable.equals(t.Name, name);
            // maxQuery is a subquery for the highest Version among rows with this name. The outer
            // query picks the row at that version, so only the latest revision is returned.
            Select maxQuery = t.select(DifferenceSettingsTable.sList(DifferenceSettingsTable.max(t.Version)),
                                       DifferenceSettingsTable.where(nameEquals));
            Select query = t.select(DifferenceSettingsTable.where(DifferenceSettingsTable.and(
                DifferenceSettingsTable.equals(t.Version, maxQuery),
                nameEquals)));
            s = (DifferenceSettings)QueryBuilder.executeSingleResult(query, t);
        } catch (PersistenceManagerException ex) {
            throw new DifferenceDBException("diff.COULDNT_GET_SETTINGS", ex);
        }

        if (s == null) {
            // No row for the name gives the same message key as a database failure, but without a
            // cause.
            throw new DifferenceDBException("diff.COULDNT_GET_SETTINGS");
        }
        return s;
    }


    /**
     * Get all differencing settings IDs.
     *
     * @return an array containing the settings ID of each object
     * stored in the DB.
     */
    public DifferenceSettingsID[] getAllDifferenceSettingsIDs()
        throws RPCException, DifferenceDBException
    {
        if(isShuttingDown())
        {
			throw new DifferenceDBException("diff.SHUTDOWN_IN_PROGRESS");
		}
        DifferenceSettings[] ss = getAllDifferenceSettings();
        DifferenceSettingsID[] sIDs = new DifferenceSettingsID[ss.length];
        // IDs come from loading the latest version of every settings object, so each ID is that of
        // the latest version.
        for (int i = 0; i < ss.length; i++) {
            sIDs[i] = (DifferenceSettingsID)ss[i].getObjectID();
        }
        return sIDs;
    }

    /**
     * Get all latest versions of all differencing settings
     * stored in the DB.
     *
     * @return an array containing all of the {@link DifferenceSettings}
     * objects.
     * @throws DifferenceDBException if something goes wrong reading
     * from the database.
     */
    public DifferenceSettings[] getAllDifferenceSettings()
        throws RPCException, DifferenceDBException
    {
        if(isShuttingDown())
        {
            throw new DifferenceDBException("diff.SHUTDOWN_IN_PROGRESS");
        }
        // Two aliases of the same table are needed because the inner MAX query is correlated with
        // the outer one on RootID.
        DifferenceSettingsTable ot = new DifferenceSettingsTable("a");
        DifferenceSettingsTable it = new DifferenceSettingsTable("b");

        try {

            Object[] diffSettings = null;

            // SELECT MAX(b.Version)
            // FROM DifferenceSettingsTable b
            // WHERE a.RootID = b.RootID
            Select latestVersion = it.select(
                                             // SELECT MAX(b.Version)
                                             DifferenceSettingsTable.sList(DifferenceSettingsTable.max(it.Version)),
                                             // FROM DifferenceSettingsTable b
                                             // WHERE a.RootID = b.RootID
                                             DifferenceSettingsTable.where(DifferenceSettingsTable.equals(ot.RootID, it.RootID))
                                             );

            // SELECT *
            // FROM DifferenceSettingsTable a
            // WHERE a.Version = latestVersion
            // ORDER BY a.Name
            Select latest = ot.select(
                                      ot.allColumns(),
                                      DifferenceSettingsTable.where(DifferenceSettingsTable.equals(ot.Version,
                                                                                 latestVersion)),
                                      DifferenceSettingsTable.dictOrderAsc(ot.Name)
                                      );

            // execute
            diffSettings = DifferenceSettingsTable.executeMultiResult(latest, ot);
            // The query yields Object[]. It is copied into a typed array, so every element must be
            // a DifferenceSettings or arraycopy throws ArrayStoreException.
            DifferenceSettings[] result = new DifferenceSettings[diffSettings.length];
            System.arraycopy(diffSettings, 0, result, 0, diffSettings.length);
            return result;
        } catch (PersistenceManagerException ex) {
            throw new DifferenceDBException("diff.COULDNT_GET_SETTINGS", ex);
        }

    }

    /**
     * Saves the given difference and returns its ID.
     * <p>
     * @param  in_d         difference to save
     * @param  in_jobID     containing job id
     * @throws DifferenceDBException on database exceptions
     * @throws RPCException on rpc exceptions
     * 
     */
    public DifferenceID saveDifference(Difference in_d, DifferenceJobID in_jobID)
        throws RPCException, DifferenceDBException
    {
        // locally, notify listener about an operation by the calling agent
        // this is necessary only if the code is running as a result of an
        // upstream invocation; in other words, only if this is the client side
        // of an RPC call
        RPCManager rpcManager = getApplication().getNetSubsystem().getRPC();
        // The listener field is dereferenced without a null check, so setAgentOpListener must be
        // called before any client-side invocation reaches here.
        if(rpcManager.getInvokerTransportInfo().isClientSide())
        {
            mRemoteAgentOperationListener.operationInvoked(rpcManager.getInvokerAddress(),
                                                           in_jobID);
        }

        //PLAN: only allow the actual difference to be saved (obviously) but we
        //      want to preserve the trueclass of what's saved, however
        //      if this row in the table is of a base class, we also need to
        //      update the target and sourceOrder and sourceVal.
        //      HOWEVER: the target and source order it NOT always updated and
        //      preserved, so we have to do a little song-and-dance here...

        //pull out the base diff elements, so we know what to update at base level
        Difference d2 = new Difference(in_d.getType(), in_d.getIdentifier(),
                          in_d.getSourceVal(), in_d.getDestVal(),
                          in_d.getSourceOrder(), in_d.getDestOrder());
        // d2 carries in_d's object ID so the save targets the same row. The true class records the
        // concrete type for getDifference to rebuild.
        d2.setObjectID(in_d.getObjectID());
        //MAJOR HACK ALERT!
        d2.setTrueClass(in_d.getClass().getName());

        try
        {
            d2.save();
        }
        catch (ClassMapException cmex)
        {
            throw new DifferenceDBException("diff.DB_MAPPING_ERR", cmex);
        }
        catch (PersistenceManagerException pmex)
        {
            throw new DifferenceDBException("diff.ERR_SAVING", pmex);
        }
        //MAJOR HACK ALERT!
        //we need to pass back the id with the original object's object id!
        in_d.setObjectID(d2.getObjectID());
        // The ID assigned to d2 by the save is copied back onto in_d before returning, so the
        // caller's object carries it too.
        return (DifferenceID)in_d.getObjectID();
    }

    /**
     * Retrieves the difference represented by the ID, or throws a persistence
     * manager exception if something goes wrong.
     *
     * @param in_dID id of difference to get
     *
     * @return retrieved difference
     */
    public Difference getDifference(DifferenceID in_dID)
        throws RPCException, DifferenceDBException
    {
        if(isShuttingDown())
        {
            throw new DifferenceDBException("diff.SHUTDOWN_IN_PROGRESS");
        }
        Difference d = new Difference();
        d.setObjectID(in_dID);
        try {
            d.retrieve();
        } catch (ClassMapException cmex) {
            throw new DifferenceDBException("diff.DB_MAPPING_ERR_RETRIEVE", cmex);
        } catch (PersistenceManagerException pmex) {
            throw new DifferenceDBException("diff.ERR_RETRIEVE", pmex);
        }
        //create, unmangle, and return properly typed difference...
        Difference d2 = (Difference)ClassUtil.createObject(d.getTrueClass(), Difference.class);
        d2.setObjectID(in_dID);
        d2.setType(d.getType());
        d2.setIdentifier(d.getIdentifier());
        d2.setSourceVal(d.getSourceVal());
        d2.setDestVal(d.getDestVal());
        d2.setSourceOrder(d.getSourceOrder());
        d2.setDestOrder(d.getDestOrder());
        return d2;
    }

    /**
     * Retrieves the differences represented by the IDs, or throws an
     * exception if something goes wrong.
     *
     * @param in_dIDs
     *		ids of differences to get
     *
     * @return array of retrieved differences
     *
     * @exception RPCException on rpc exceptions
     * @exception DifferenceDBException on database exceptions
     */
    public Difference[] getDifferences(DifferenceID[] in_dIDs)
        throws RPCException, DifferenceDBException
    {
        if(isShuttingDown())
        {
			throw new DifferenceDBException("diff.SHUTDOWN_IN_PROGRESS");
        }
        // IDs are fetched one at a time, and the first failure aborts the whole call. An empty
        // array yields an empty result.
        Difference[] result = new Difference[in_dIDs.length];
        for(int i = 0; i < in_dIDs.length; i++)
        {
            result[i] = getDifference(in_dIDs[i]);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String getSubsystemName()
    {
        return ROXMessageManager.messageAsString("diff.SUBSYSTEM_NAME_DB");
    }


   /**
    * Set the {@link RemoteAgentOperationListener}.
    *
    * @param  in_agentOpListener the operation notification listener
    *
    */
    public void setAgentOpListener(RemoteAgentOperationListener in_agentOpListener)
    {
        mRemoteAgentOperationListener = in_agentOpListener;
    }

   /**
    * Getter for the {@link RemoteAgentOperationListener}.
    *
    * @return the operation notification listener
    *
    */
    public RemoteAgentOperationListener getAgentOpListener()
    {
        return mRemoteAgentOperationListener;
    }

}
