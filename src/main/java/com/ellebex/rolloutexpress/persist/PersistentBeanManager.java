/*
 * Declares the remote interface for persistence calls: saving and deleting objects, running
 * queries, changing visibility, running transactions, and a delete session that is started,
 * inspected, then confirmed or cancelled. PersistentBean.getRPCServices obtains an implementation,
 * and saveRPC passes the SaveResult from saveObject to setSaveResult to update the bean's ID,
 * update count and persistent flag. Every method declares RPCException as well as
 * PersistenceManagerException, so callers must handle both.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.ResultProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Public manager for calls to the persistence layer 
 */
interface PersistentBeanManager extends RPCInterface {

    /**
     *  Save the given object.
     *
     * @param   inBean  The object to add to the database
     *
     * @return SaveResult. 
     *
     * @exception  PersistenceManagerException  If there is a problem with
     *                                          the database.
     */
    public SaveResult saveObject(PersistentBean inBean, final PersistContext ctx)
        throws PersistenceManagerException, RPCException;

    /**
     * Takes only an ID and a context, so the caller needs no loaded bean to delete.
     */
    public void deleteObject(ObjectID objectID, final PersistContext ctx) 
        throws PersistenceManagerException, RPCException;

    public Vector executeQuery(Select inQuery, ResultProcessor inProcessor)
        throws PersistenceManagerException, RPCException;

    /**
     * Unlike executeQuery, takes a BeanProcessor plus both a cache key string and a CacheKey entry
     * key.
     */
    public Vector executeSingleQuery(Select query, BeanProcessor bp, 
                                     String cacheKey, 
                                     CacheKey cacheEntryKey)
        throws PersistenceManagerException, RPCException;
        
    /**
     * Returns only a boolean rather than rows, with the same cache key pair as executeSingleQuery.
     */
    public boolean executeSingleExists(Select query, Table t1,
                                       String cacheKey,
                                       CacheKey cacheEntryKey) 
        throws PersistenceManagerException, RPCException;

    public Vector fetchByIDs(Table table, ObjectID[] ids,
                             BeanProcessor processor)
        throws PersistenceManagerException, RPCException;
        
    /**
     * Takes a VersionedObjectID; updateVisibilityAllVersions below has the same parameters.
     */
    public void updateVisibility(VersionedObjectID versionedID, 
                                 Visibility visibility, 
                                 PersistContext ctx)
        throws RPCException, PersistenceManagerException;
        
    public void updateVisibilityAllVersions(VersionedObjectID versionedID, 
                                            Visibility visibility, 
                                            PersistContext ctx)
        throws RPCException, PersistenceManagerException;
    
    /**
     * Run the given transaction.
     */
    public PersistContext transact(RPCTransaction transaction)
        throws RPCException, PersistenceManagerException;

    /**
     * The returned DeleteSessionID is the handle that confirmDelete, cancelDelete,
     * getDeleteCandidates and getDeleteSessionInfo accept.
     */
    public DeleteSessionID delete(IDResolvingTypedSet inObjects)
        throws RPCException, PersistenceManagerException;

    /**
     * Same as delete above with an added boolean flag.
     */
    public DeleteSessionID delete(IDResolvingTypedSet inObjects, boolean inConfirmedDelete)
        throws RPCException, PersistenceManagerException;

    public DeleteSessionID deleteSynchronous(IDResolvingTypedSet inObjects)
        throws RPCException, PersistenceManagerException;

    public void confirmDelete(DeleteSessionID sessionID)
        throws RPCException, PersistenceManagerException;

    public void cancelDelete(DeleteSessionID sessionID)
        throws RPCException, PersistenceManagerException;

    public Vector getDeleteCandidates(DeleteSessionID sessionID)
        throws RPCException, PersistenceManagerException;

    public void checkVersionedObjectInUse(ObjectID targetID,
                                          DeleteSessionContext sessionContext)
        throws PersistenceManagerException, RPCException;

    public DeleteSessionInfo getDeleteSessionInfo(DeleteSessionID sessionID)
        throws PersistenceManagerException, RPCException;
}
