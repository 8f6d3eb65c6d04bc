/*
 * Persists and loads beans, deletes single objects or whole delete sessions, and updates
 * visibility of versioned objects. The public saveObject and deleteObject calls first check
 * whether the current call came in remotely through the manager interface with the matching method
 * signature. If so, a per-thread nesting counter (preRPC/postRPC) makes only the outermost such
 * call enforce the class map's remote save or delete flag. The lower-level save, delete, retrieve
 * and lock methods each resolve a class map, check its permission, use its cache where possible
 * and run a query object. Delete sessions are kept in a table by ID from creation until
 * removeDeleteSession, and confirm, cancel, candidate and info lookups go through that table.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.rpc.RPCUtils;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.exception.DeleteSessionExpiredException;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.BooleanProcessor;
import com.ellebex.rolloutexpress.persist.query.DeleteObjectQuery;
import com.ellebex.rolloutexpress.persist.query.LockObjectQuery;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.Query;
import com.ellebex.rolloutexpress.persist.query.ResultProcessor;
import com.ellebex.rolloutexpress.persist.query.RetrieveObjectQuery;
import com.ellebex.rolloutexpress.persist.query.SaveMultiObjectQuery;
import com.ellebex.rolloutexpress.persist.query.SaveObjectQuery;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.VersionedTable;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <b>PRIVATE CLASS</b><br>
 * The RVX Persistence system.  Provides methods for creating and managing the
 * storage state of {@link PersistentBean PersistentBeans} in the database.
 *
 * @see com.ellebex.rolloutexpress.persist.PersistentBeanManager
 * @see PersistentBean
 * @rvx.ignore
 */
public final class PersistentBeanManagerImpl
    extends QueryBuilder
    implements PersistentBeanManager, Messages
{
    private static final long serialVersionUID = 6767260500079035037L;

    /**
     * Maps each DeleteSessionID to its DeleteSession; filled by the three-argument delete, emptied
     * by removeDeleteSession, and read by getDeleteSession, which throws
     * DeleteSessionExpiredException for any ID not present.
     */
    private Hashtable mDeleteSessions = new Hashtable();
    /**
     * Created lazily by getDeleteContext and then handed to every delete session this manager
     * starts, so all sessions share one context.
     */
    private Context  mGlobalDeleteContext;
    /**
     * Holds a MutableInt per thread counting how deeply remote save/delete calls are nested; only
     * preRPC and postRPC read or change it.
     */
    ThreadLocal mRPCLocal = new ThreadLocal();
    /**
     * Interface name that the RPC layer must report for isRemoteRPCInvocation to treat a call as a
     * remote call to this manager.
     */
    private final String INF_NAME = "com.ellebex.rolloutexpress.persist.PersistentBeanManager";

    /**
     * Mutable counter kept in the thread local, so preRPC and postRPC can change it in place
     * without calling set again.
     */
    private static class MutableInt
    {
        int mValue = 0;

        MutableInt()
        {}
    }

    /********************************************************************
     * saveObject
     *******************************************************************/
    /**
     * Saves an object. See {@link PersistentBeanManager#saveObject PersistentBeanManager.saveObject}
     */
    public SaveResult saveObject(PersistentBean bean, PersistContext context)
        throws PersistenceManagerException
    {

        // True only for a remote call that arrived through the manager interface's saveObject
        // signature; local calls and other entry points skip the remote-save check.
        boolean isValid = isRemoteRPCInvocation(PersistenceManager.getInstance()
                                                        .getApplication()
                                                        .getNetSubsystem()
                                                        .getRPC(),
                                                SAVE_OBJECT_METHOD);
        ClassMap classMap = getClassMap(bean);

        if(Logger.isDebugEnabled(this))
            Logger.debug("Checking if "+bean.getClass().toString()+
                            " is remotely RPC invoked:"+isValid,this);

        try{
            if(isValid) {
                // preRPC must stay the left operand: it then runs whenever isValid is true,
                // matching the postRPC in the finally block. Only the outermost remote call on the
                // thread (counter was 0) checks isRemoteSaveAllowed; nested remote saves skip the
                // check.
                if(preRPC() && !classMap.isRemoteSaveAllowed()) {
                    throw new PersistenceManagerException(new ROXMessage("pm.REMOTE_SAVE_OBJECT_NOT_ALLOWED",
                            PersistenceManager.getObjectName(bean.getClass()).toString(),
                            PersistenceManager.getPluralObjectName(bean.getClass()).toString()));
                }
            }

            // The bean performs the actual save with the given context.
            bean.safeSaveMS(context);
        } finally {
            // Runs even when the check or the save throws, so the counter returns to its previous
            // value; a missing decrement would stop later remote calls on this thread from being
            // treated as outermost.
            if(isValid)
                postRPC();
        }

        // The result is built from the bean's state after the save.
        return bean.createSaveResult();
    }

    /**
     * Signature sets are built once at class initialization and compared against the invoked
     * signature in isRemoteRPCInvocation.
     */
    private static final HashSet SAVE_OBJECT_METHOD = getSaveObjectMethod();
    private static final HashSet DELETE_OBJECT_METHOD = getDeleteObjectMethod();
    private static final HashSet SESSION_DELETE_METHODS = getAllDeleteSessionMethods();

    /**
     * Looks up saveObject(PersistentBean, PersistContext) on the interface by reflection; a
     * NoSuchMethodException becomes an IllegalStateException, which during static initialization
     * makes the class fail to load.
     */
    private static HashSet getSaveObjectMethod()
    {
        HashSet methodSigList = new HashSet();
        try{
            methodSigList.add(
                RPCUtils.getMethodSignature(
                    PersistentBeanManager.class
                    .getMethod("saveObject",PersistentBean.class,PersistContext.class
                    )));
        }catch(NoSuchMethodException nsm){
            throw new IllegalStateException(nsm.getMessage());
        }
        return methodSigList;
    }

    /**
     * Same as getSaveObjectMethod, for deleteObject(ObjectID, PersistContext).
     */
    private static HashSet getDeleteObjectMethod()
    {
        HashSet methodSigList = new HashSet();
        try{
            methodSigList.add(RPCUtils.getMethodSignature(
                    PersistentBeanManager.class
                    .getMethod("deleteObject",ObjectID.class,PersistContext.class
                    )));
        }catch(NoSuchMethodException nsm){
            throw new IllegalStateException(nsm.getMessage());
        }
        return methodSigList;
    }

    /**
     * A call through any of these three interface methods counts as a remote session delete:
     * delete(set), delete(set, boolean) and deleteSynchronous(set).
     */
    private static HashSet getAllDeleteSessionMethods()
    {
        HashSet methodSigList = new HashSet();
        try{
        methodSigList.add(RPCUtils.getMethodSignature(
                PersistentBeanManager.class
                .getMethod("delete",IDResolvingTypedSet.class)));
        methodSigList.add(RPCUtils.getMethodSignature(
                PersistentBeanManager.class
                .getMethod("delete",
                        IDResolvingTypedSet.class,
                        boolean.class)));
        methodSigList.add(RPCUtils.getMethodSignature(
                PersistentBeanManager.class
                .getMethod("deleteSynchronous",
                        IDResolvingTypedSet.class)));
        }catch(NoSuchMethodException nsm){
            throw new IllegalStateException(nsm.getMessage());
        }
        return methodSigList;
    }

    /********************************************************************
     * deleteObject
     *******************************************************************/
    /** Deletes an object. See {@link PersistentBeanManager#deleteObject PersistentBeanManager.deleteObject} */
    public void deleteObject(final ObjectID inObjectID,
                             final PersistContext context)
        throws PersistenceManagerException
    {
        // Same remote detection as saveObject, but matched against the deleteObject signature.
        boolean isValid = isRemoteRPCInvocation(PersistenceManager.getInstance()
                                                        .getApplication()
                                                        .getNetSubsystem()
                                                        .getRPC(),
                                                DELETE_OBJECT_METHOD);

        ClassMap classMap = getClassMap(inObjectID);

        if(Logger.isDebugEnabled(this))
            Logger.debug("Checking if "+inObjectID.getClass().toString()+
                            " is remotely RPC invoked:"+isValid,this);

        try{
            if(isValid) {
                // Same ordering rule as in saveObject: preRPC always runs when isValid is true,
                // and only the outermost remote call checks isRemoteDeleteAllowed.
                if(preRPC() && !classMap.isRemoteDeleteAllowed())
                    throw new PersistenceManagerException(new ROXMessage("pm.REMOTE_DELETE_OBJECT_NOT_ALLOWED",
                            PersistenceManager.getObjectName(classMap.getMappedClass()).toString(),
                            PersistenceManager.getPluralObjectName(classMap.getMappedClass()).toString()));
            }

    // The deletion runs through the transaction manager as an AcquireWriteLockTransaction; the
    // anonymous class supplies the work and the message describing the lock.
    PersistenceManager.getInstance()
            .getTransactionManager()
            .transact(new AcquireWriteLockTransaction()
        {
            public Object execute()
                throws PersistenceManagerException
            {
                // The ID itself carries out the delete; null is returned because the transaction
                // result is not used.
                inObjectID.deleteMS(context);
                return null;
            }
            public ROXMessage getLockDescription()
            {
                return DeleteSession.MSG_DELETE_LOCK;
            }
        });
        } finally {
            // Balances the preRPC above on every exit path, including exceptions.
            if(isValid)
                postRPC();
        }
    }

    /** Executes a query and returns the results as objects. */
    public Vector executeQuery(Select query,ResultProcessor processor)
            throws PersistenceManagerException
    {
        // The processor collects the rows produced by the query, and its accumulated results are
        // returned.
        QueryBuilder.execute(query,processor);
        return processor.getResults();
    }

    // Queries that look up a single item by objectID might want to use the cache
    /** Executes a query and returns the results as PersistentBeans.
        First searches the cache using cacheName and cacheKey.  If not
        present, will perform the query. */
    public Vector executeSingleQuery(Select query, BeanProcessor processor,
                                     String cacheName, CacheKey key)
        throws PersistenceManagerException
    {
        // The cache is consulted only when a cache name is given, using the class map of the
        // processor's table. A hit adds the cached bean and skips the query; a null name or a
        // cache miss runs the query.
        PersistentBean bean = null;
        if(cacheName!=null)
        {
            ClassMap classMap = processor.getTable().getClassMap();
            bean = classMap.retrieveBeanFromCache(cacheName,key);
        }

        if(bean!=null)
            processor.addResult(bean);
        else
            QueryBuilder.execute(query, processor);

        return processor.getResults();
    }

    /** Checks whether an item exists, looking it up through the named cache
        when a cache name is given, otherwise with an exists query. */
    public boolean executeSingleExists(Select query, Table table,
                                     String cacheName, CacheKey key)
        throws PersistenceManagerException
    {
        // With a cache name, existence means the cached or queried lookup raised no
        // NoResultsFoundException. Without one, a dedicated exists query is used.
        if(cacheName!=null)
        {
            try
            {
                this.executeSingleQuery(query,new BeanProcessor(table,true), cacheName,key);
                return true;
            } catch(NoResultsFoundException e){
                return false;
            }
        } else
            return executeSelectExists(query);
    }

    private boolean executeSelectExists(Select query) throws PersistenceManagerException
    {
        // Turns the select into an exists form; the processor's first result is a boolean array
        // whose element 0 is the answer.
        query = QueryBuilder.selectExists(query);
        BooleanProcessor processor = new BooleanProcessor(true);
        QueryBuilder.execute(query, processor);
        return((boolean[])processor.getResults().get(0))[0];
    }

    public Vector fetchByIDs(Table table, ObjectID[] inObjectIDs, BeanProcessor processor)
            throws PersistenceManagerException, RPCException
    {
        // The private retrieve fills the processor from the cache plus at most one query, and its
        // results are returned.
        retrieve(table, inObjectIDs, processor);
        return processor.getResults();
    }

    /**
     * Updates the visibility for one Versioned object.
     */
    public void updateVisibility(
                    VersionedObjectID inObjectID,
                    Visibility inVisibility,
                    PersistContext context)
        throws RPCException, PersistenceManagerException
    {
        // The versioned ID performs the update with the given context.
        inObjectID.updateVisibilityMS(inVisibility, context);
    }

    /**
     * Updates the visibility for all isVersionOf(inObjectID). Does
     * not check to be sure that inObjectID is the root of the tree.
     */
    public void updateVisibilityAllVersions(
                    VersionedObjectID inObjectID,
                    Visibility inVisibility,
                    PersistContext context)
        throws RPCException, PersistenceManagerException
    {
        // The versioned ID performs the update across all versions.
        inObjectID.updateVisibilityAllVersionsMS(inVisibility, context);
    }

    /********************************************************************
     * transact
     *******************************************************************/
    /** Transacts. See {@link PersistentBeanManager#transact PersistentBeanManager.transact} */
    public PersistContext transact(RPCTransaction inRPCTransaction)
        throws RPCException, PersistenceManagerException
    {
        // The RPC transaction decides whether it needs a database transaction; in both paths the
        // result is cast to PersistContext, so another return type raises ClassCastException.
        if (inRPCTransaction.executeInDBTransaction())
        {
            return (PersistContext)PersistenceManager.getInstance()
                                        .getTransactionManager()
                                        .transact(inRPCTransaction);
        }
        else
            return (PersistContext)inRPCTransaction.execute();
    }


    /** Runs a transaction through the transaction manager. */
    /* package */
    Object transact(Transaction inTransaction)
        throws PersistenceManagerException
    {
        // Package-level variant for internal Transaction objects; returns whatever the
        // transaction's execute returns.
        return PersistenceManager.getInstance()
                                        .getTransactionManager()
                                        .transact(inTransaction);
    }


    public void save(PersistentBean bean)
        throws PersistenceManagerException
    {
        ClassMap classMap = getClassMap(bean);

        // Write permission is checked before any query is built, so a denied save touches nothing.
        classMap.checkWritePermission();

        final SaveObjectQuery theQuery =
            new SaveObjectQuery(classMap, bean);

        // Pre-locking applies only to beans that already exist, since a new bean has no row to
        // lock. The lock and the save run in one transaction on the class map's database, so the
        // lock is held until the save completes.
        if (classMap.isPreLocking() && bean.isPersistent())
        {
            final ObjectID beanID = bean.getObjectID();
            PersistenceManager.getInstance().getTransactionManager()
                .transact( new Transaction()
                {
                    public Object execute()
                        throws ClassMapException,PersistenceManagerException,QueryException
                    {
                        lockForUpdate(beanID);
                        theQuery.runQuery();
                        return null;
                    }
                }, classMap.getDatabase());
        } else
            theQuery.runQuery();
    }





    public void save(PersistentBean[] beans)
        throws PersistenceManagerException
    {
		// The class map comes from the first bean only, so all beans are expected to share it; an
		// empty array throws ArrayIndexOutOfBoundsException here.
		ClassMap classMap = getClassMap(beans[0]);

        final SaveMultiObjectQuery theQuery =
            new SaveMultiObjectQuery(classMap, beans);

            theQuery.runQuery();
    }





    public void delete(final PersistentBean inBean)
           throws PersistenceManagerException
    {
        // Resolves the class map from the bean's class; the ObjectID overload below resolves it
        // from the ID. Both end in the private delete.
        delete(getClassMap(inBean), inBean.getObjectID());
    }


    void delete(final ObjectID inObjectID)
        throws PersistenceManagerException
    {
        // NB: this method is package-local, but the datatype (objectID) is public
        delete(getClassMap(inObjectID), inObjectID);
    }

    private void delete(final ClassMap classMap, final ObjectID inObjectID)
        throws PersistenceManagerException
    {
        if (Logger.isDebugEnabled("persist.objectdeletion"))
            Logger.debug("Deleting object of type " + classMap + " with ID " + inObjectID, "persist.objectdeletion");

        // Delete permission is checked before the query runs. A failed query is logged under the
        // deletion category and rethrown unchanged.
        classMap.checkDeletePermission();

        final Query theQuery = new DeleteObjectQuery(classMap, inObjectID);
        try {
            theQuery.runQuery();
        } catch(PersistenceManagerException pme) {
            Logger.debug("Deletion failed: " + pme, "persist.objectdeletion");
            throw pme;
        }
        Logger.debug("Deletion succeeded", "persist.objectdeletion");
    }


    public void retrieve(PersistentBean inBean)
            throws PersistenceManagerException, QueryException
    {
        // Read permission comes first; if the class map fills the bean from its cache (returns
        // true), no query is run.
        ClassMap classMap = getClassMap(inBean);

        classMap.checkReadPermission();

        if (classMap.retrieveCachedObject(inBean))
        {
            return;
        }
        Query theQuery = new RetrieveObjectQuery(classMap, inBean);
        theQuery.runQuery();
    }

    public PersistentBean retrieve(ObjectID inObjectID)
        throws PersistenceManagerException
    {
        // A cached bean is returned as is. Otherwise a fresh instance is created, given the ID and
        // filled by the retrieve query.
        ClassMap classMap = getClassMap(inObjectID);

        classMap.checkReadPermission();

            PersistentBean bean = null;
        if ((bean = classMap.retrieveCachedObject(inObjectID)) != null)
            return bean;
        bean = classMap.newInstance();
        bean.setObjectID(inObjectID);
        Query theQuery = new RetrieveObjectQuery(classMap, bean);
        theQuery.runQuery();
        return bean;
    }

    /**
     * Splits the IDs into cache hits and misses. Hits go straight to the processor, and misses are
     * fetched together in one select. Example: IDs [A, B, A] with only A cached add A once and
     * query only B. Cached beans are added before queried ones, so results do not follow input
     * order. No query runs when every ID is cached or the array is empty.
     */
    private void retrieve(Table t, ObjectID[] inObjectIDs, BeanProcessor processor)
        throws PersistenceManagerException
    {
        ClassMap classMap = t.getClassMap();
        classMap.checkReadPermission();
        ArrayList beans = new ArrayList();
        HashSet uncachedIDs = new HashSet();
        HashSet cachedIDs = new HashSet();
        for(int i=0; i<inObjectIDs.length; i++)
        {
            ObjectID curID = inObjectIDs[i];
            // Skipping IDs already found in the cache keeps a repeated cached ID from adding the
            // same bean twice; repeated misses are merged by the uncachedIDs set.
            if(!cachedIDs.contains(curID))
            {
                PersistentBean bean = classMap.retrieveCachedObject(curID);
                if(bean == null)
                {
                    uncachedIDs.add(curID);
                } else
                {
                    processor.addResult(bean);
                    cachedIDs.add(curID);
                }
            }
        }
        if(uncachedIDs.size()>0)
        {
            ObjectID[] ids = (ObjectID[])uncachedIDs.toArray(new ObjectID[uncachedIDs.size()]);
            // One select over the table whose where clause matches its ID column against all
            // uncached IDs; the processor receives those rows after the cached beans.
            Table.execute(t.select(Table.where(
                    Table.emptyIn(t.ID,Table.rList(ids)))),
                    processor);
        }
    }

    void lockForUpdate(ObjectID inObjectID)
         throws PersistenceManagerException
    {
        // NB: this method is package-local, but the datatype (objectID) is public

        ClassMap classMap = getClassMap(inObjectID);

        // Locking requires write permission; save calls this inside its transaction before running
        // the save query.
        classMap.checkWritePermission();

        Query theQuery = new LockObjectQuery(classMap, inObjectID);
        theQuery.runQuery();
    }

    void updateVisibility(final VersionedObjectID inObjectID, final Visibility inVisibility)
         throws PersistenceManagerException
    {
        ClassMap map = getClassMap(inObjectID);
        map.checkWritePermission();
        final VersionedTable table = (VersionedTable)map.getTable();
        // A select built from the ID value alone serves both the folder permission check and the
        // dependency notification. Both checks happen before the transaction starts.
        final Select idSel = anonSelect(sList(v(inObjectID)));
        table.checkFolderPerm(idSel);

        transact(new Transaction() {
            public Object execute()
                throws PersistenceManagerException
            {
                // Updates only the row whose ID column equals the given ID, then notifies
                // dependents of that same ID.
                table.updateVisibilityWhere(inVisibility, QueryBuilder.where(QueryBuilder.equals(table.cID(),inObjectID)));
                table.notifyDependenciesOfUpdate(idSel);
                return null;
            }
        });
    }

    void updateVisibilityAllVersions(final VersionedObjectID inObjectID, final Visibility inVisibility)
         throws PersistenceManagerException
    {
        ClassMap map = getClassMap(inObjectID);
        map.checkWritePermission();
        // The cast assumes a versioned class map has a VersionedTable; any other table type raises
        // ClassCastException.
        final VersionedTable table = (VersionedTable)map.getTable();

        //Selects every version of the object; used for the update
        final WhereClause where = where(table.isVersionOf(inObjectID));

        //Permission check on the affected IDs
        final Select idSel = table.select(sList(table.ID), where);
        // The permission check uses a select of every version ID chosen by the same where clause
        // as the update, so exactly the rows to be updated are checked.
        table.checkFolderPerm(idSel);

        transact(new Transaction() {
            public Object execute()
                throws PersistenceManagerException
            {
                // Update and notification run in one transaction, using the where clause and the
                // ID select built above.
                table.updateVisibilityWhere(inVisibility, where);
                table.notifyDependenciesOfUpdate(idSel);
                return null;
            }
        });
    }

    public ClassMap getClassMap(PersistentBean inBean)
        throws ClassMapException
    {
        // Lookup uses the bean's runtime class name, so a subclass without its own class map fails
        // here. A missing map becomes a ClassMapException naming that class.
        ClassMap theClassMap = PersistenceManager.getInstance().getClassMap(inBean.getClass().getName());
        if (theClassMap == null)
        {
            throw new ClassMapException(new ROXMessage("pm.cm.NO_CLASSMAP_FOR_CLASS",
                                                       new String[]{inBean.getClass().getName()}));
        }
        return theClassMap;
    }

    /**
     * These accessors pass straight through to the bean or SaveResult, exposing bean state through
     * the manager.
     */
    public ObjectID getObjectID(PersistentBean inBean)
    {
        return inBean.getObjectID();
    }

    public void setObjectID(PersistentBean inBean, ObjectID inObjectID)
    {
        inBean.setObjectID(inObjectID);
    }

    public int getUpdateCount(PersistentBean inBean)
    {
        return inBean.getUpdateCount();
    }

    public void setUpdateCount(PersistentBean inBean, int inUpdateCount)
    {
        inBean.setUpdateCount(inUpdateCount);
    }

    public boolean isPersistent(PersistentBean inBean)
    {
        return inBean.isPersistent();
    }

    public void setPersistent(PersistentBean inBean, boolean inValue)
    {
        inBean.setPersistent(inValue);
    }

    public SaveResult createSaveResult(PersistentBean inBean)
        throws PersistenceManagerException
    {
        return inBean.createSaveResult();
    }

    public void setSaveResult(PersistentBean inBean, SaveResult inValue)
        throws PersistenceManagerException
    {
        inBean.setSaveResult(inValue);
    }

    public void setAssociation(SaveResult result ,String associationKey, SaveResult associationResult)
    {
        result.setAssociationResult(associationKey,associationResult);
    }

    public void setAssociation(SaveResult result ,String associationKey, SaveResult[] associationResult)
    {
        result.setAssociationResult(associationKey,associationResult);
    }

    public SaveResult getAssociation(SaveResult result ,String key)
    {
        return result.getAssociationResult(key);
    }

    public SaveResult[] getArrayAssociation(SaveResult result,String key)
    {
        return result.getArrayAssociationResult(key);
    }

    public void incrementUpdateCount(PersistentBean inBean)
    {
        // The next count comes from PersistentBean.getNextUpdateCount applied to the current
        // value, not from a plain increment here.
        inBean.setUpdateCount(PersistentBean.getNextUpdateCount(inBean.getUpdateCount()));
    }

    void addAssociationToSaveResult(PersistentBean inBean, SaveResult inResult)
        throws PersistenceManagerException
    {
        // Association handling belongs to the bean's class map; the manager only resolves that
        // map.
        getClassMap(inBean).addAssociationToSaveResult(inBean, inResult);
    }

    void setAssociationFromSaveResult(PersistentBean inBean, SaveResult inResult)
        throws PersistenceManagerException
    {
        getClassMap(inBean).setAssociationFromSaveResult(inBean, inResult);
    }

    ClassMap getClassMap(ObjectID inObjectID)
        throws ClassMapException
    {
        // Resolves the class map from the ID; the error message names the ID's class, since no
        // bean is at hand.
        ClassMap theClassMap = PersistenceManager.getInstance().getClassMap(inObjectID);
        if (theClassMap == null)
        {
            throw new ClassMapException(new ROXMessage("pm.cm.NO_CLASSMAP_FOR_OBJECTID",
                                                       new String[]{inObjectID.getClass().getName()}));
        }
        return theClassMap;
    }

    synchronized Context getDeleteContext()
    {
        // Synchronized, so concurrent first callers create only one context; after that, the same
        // context is always returned.
        if(mGlobalDeleteContext == null)
            setDeleteContext(new Context("Delete_Context"));
        return mGlobalDeleteContext;
    }

    /**
     * Shares the instance monitor with getDeleteContext, so the field is always set and read under
     * one lock.
     */
    private synchronized void setDeleteContext(Context inContext)
    {
        mGlobalDeleteContext = inContext;
    }

    /** Initiates a delete session. See {@link PersistentBeanManager PersistentBeanManager}. */
    public DeleteSessionID delete(final IDResolvingTypedSet inObjectsToDelete)
        throws PersistenceManagerException, RPCException
    {
        // Unconfirmed and asynchronous.
        return delete(inObjectsToDelete,false,false);
    }

    /** Initiates a delete session. See {@link PersistentBeanManager PersistentBeanManager}. */
    public DeleteSessionID delete(final IDResolvingTypedSet inObjectsToDelete,
                                                          boolean inConfirmedDelete)
        throws PersistenceManagerException, RPCException
    {
        // Confirmation flag chosen by the caller; still asynchronous.
        return delete(inObjectsToDelete,inConfirmedDelete,false);
    }

    public DeleteSessionID deleteSynchronous(final IDResolvingTypedSet inObjectsToDelete)
        throws RPCException, PersistenceManagerException
    {
        // Confirmed and run on the calling thread before returning.
        return delete(inObjectsToDelete, true, true);
    }

    protected DeleteSessionID delete(final IDResolvingTypedSet inObjectsToDelete,
                                     boolean inConfirmedDelete,
                                     boolean inSynchronous)
        throws PersistenceManagerException, RPCException
    {
        DeleteSessionID id=null;
        // Tells the session whether it was started remotely through one of the three public delete
        // methods.
        boolean isRemote = isRemoteRPCInvocation(PersistenceManager.getInstance().
                                                    getApplication().getNetSubsystem().getRPC(),
                                                                SESSION_DELETE_METHODS);
        try{
            // The session is stored under its new ID before it runs, so confirmDelete,
            // cancelDelete and getDeleteCandidates can find it by ID once it starts. A removal
            // made while it runs also cannot come before the put.
            final DeleteSession session = new DeleteSession(
                    DeleteSessionID.generateDeleteSessionID(),
                    inObjectsToDelete,
                    getDeleteContext(),
                    inConfirmedDelete,
                    isRemote
                    );
                id = session.getID();
                mDeleteSessions.put(id,session);
            if(inSynchronous)
                session.safeRun();
            else
                PersistenceManager.getInstance().startSubsystemTask(session);
        } catch(Throwable t) {
            throw new PersistenceManagerException(t);
        }
        return id;
    }

    void removeDeleteSession(DeleteSessionID inSessionID) throws RPCException, PersistenceManagerException
    {
        // After removal, every lookup of this ID through getDeleteSession throws
        // DeleteSessionExpiredException.
        mDeleteSessions.remove(inSessionID);
    }




    /** Confirms a delete session. See {@link PersistentBeanManager PersistentBeanManager}. */
    public void confirmDelete(DeleteSessionID inSessionID)
        throws RPCException, PersistenceManagerException
    {
        // An unknown or removed ID throws DeleteSessionExpiredException before confirm is reached;
        // cancelDelete and getDeleteCandidates behave the same.
        getDeleteSession(inSessionID).confirm();
    }

    /** Cancels a delete session. See {@link PersistentBeanManager PersistentBeanManager}. */
    public void cancelDelete(DeleteSessionID inSessionID)
        throws RPCException, PersistenceManagerException
    {
        getDeleteSession(inSessionID).cancel();
    }

    /** Returns the confirmable delete candidates for a delete session ID. See {@link PersistentBeanManager PersistentBeanManager}. */
    public Vector getDeleteCandidates(DeleteSessionID inSessionID)
        throws RPCException, PersistenceManagerException
    {
        return getDeleteSession(inSessionID).getCandidates();
    }

    protected DeleteSession getDeleteSession(DeleteSessionID inSessionID)
        throws PersistenceManagerException
    {
        DeleteSession session = (DeleteSession)mDeleteSessions.get(inSessionID);
        if(null==session)
            throw new DeleteSessionExpiredException();

        return session;
    }




    /**
     * Checks whether the given object, slated for deletion, is the root of a
     * versioned family whose other members are not all going to be deleted
     * before it.
     * @param inObjectID the object to check
     * @param inContext the delete session context, which tells whether an
     * object will be deleted before another
     * @throws ObjectInUseException If the object is the root of a family
     * with members that are not deleted before it.
     */
    public void checkVersionedObjectInUse(ObjectID inObjectID, DeleteSessionContext inContext)
        throws PersistenceManagerException, RPCException
    {
        //get the object to do stuff with it
        if(Logger.isDebugEnabled("persist.objectdeletion"))
            Logger.debug("Checking "+inObjectID+" to see if it is versioned and in use",
                          "persist.objectdeletion");
        // Goes through retrieve(ObjectID), so read permission is checked and the cache may supply
        // the bean.
        PersistentBean bean = retrieve(inObjectID);

        try
        {
            //if the object is versioned, get its family and check it.
            if(bean instanceof VersionedPersistentBean)
            {
                if(Logger.isDebugEnabled("persist.objectdeletion"))
                    Logger.debug("object is a versionedpersistentbean",
                                  "persist.objectdeletion");

                //check out the object as a versioned persistent bean
                VersionedPersistentBean vbean = (VersionedPersistentBean)bean;
                // Only the root of a family is checked; a root's root ID equals its own ID.
                if(vbean.getRootObjectID().equals(vbean.getObjectID()))
                {
                    if(Logger.isDebugEnabled("persist.objectdeletion"))
                    Logger.debug("object is the root of the family",
                                  "persist.objectdeletion");

                    //if the object is the root of the family,
                    //get the entire family and figure out if everyone's dying
                    ClassMap theMap = getClassMap(vbean);
                    VersionedTable table = (VersionedTable)theMap.getTable();

                    // Loads every row sharing this root ID, newest version first, so the oldest
                    // member is last in the array.
                    PersistentBean[] familyMembers =
                        VersionedTable.executeMultiResult(
                            VersionedTable.select(
                                table.allColumns(),
                                VersionedTable.tList(table),
                                VersionedTable.where(
                                    VersionedTable.equals(table.RootID,
                                vbean.getRootObjectID())),
                                    VersionedTable.oList(VersionedTable.orderByDesc(table.Version))),
                            table);
                    if(Logger.isDebugEnabled("persist.objectdeletion"))
                        Logger.debug("family has "+familyMembers.length+" members",
                                      "persist.objectdeletion");

                    // A family of one is only the root, so nothing can still depend on it.
                    if(familyMembers.length > 1)
                    {
                        Hashtable objectMap = new Hashtable();
                        for(int i=0; i<familyMembers.length-1;i++) // skips the last (oldest) member, the root itself
                        {
                            // Collects members that will not be deleted before the root. Example:
                            // versions 3, 2, 1 (root) check versions 3 and 2; if either survives
                            // past the root, the map is non-empty.
                            if(!inContext.objectWillBeDeletedPriorTo(
                                familyMembers[i].getObjectID(),inObjectID))
                            {
                                objectMap.put(familyMembers[i].getObjectID(),
                                        familyMembers[i]);
                            }
                        }
                        //check to see if there are any objects still left in the table
                        if(objectMap.size()>0)
                        {
                            if(Logger.isDebugEnabled("persist.objectdeletion"))
                                Logger.debug("The list of objects to delete included the root but did not include all the members of the family",
                                              "persist.objectdeletion");

                            // A root that is also a UsingObject is attached to the exception;
                            // otherwise only the message is thrown.
                            if(vbean instanceof UsingObject)
                        {
                            throw new ObjectInUseException(
                                (ROXMessage)ROXMessageManager.message("pm.ROOT_VERSION_IN_USE"),
                                new UsingObject[]{(UsingObject)vbean});
                        }
                            throw new ObjectInUseException((ROXMessage)ROXMessageManager.message("pm.ROOT_VERSION_IN_USE"));
                        }
                    }
                }
            }
        } catch(ObjectInUseException oiue) {
            // ObjectInUseException passes through unchanged so the delete session sees it as is;
            // other CommandExceptions below are wrapped in a PersistenceManagerException.
            if(Logger.isDebugEnabled("persist.objectdeletion"))
                Logger.debug("Object is in use",
                              "persist.objectdeletion");
            //let any delete exceptions get let through
            throw oiue;
        } catch(CommandException ce) {
            if(Logger.isDebugEnabled("persist.objectdeletion"))
                Logger.debug("caught exception: "+ce,
                              "persist.objectdeletion");

            throw new PersistenceManagerException(ce);
        }
    }


    public DeleteSessionInfo getDeleteSessionInfo(DeleteSessionID inDeleteSessionID)
        throws PersistenceManagerException
    {
        // Unknown or removed session IDs throw DeleteSessionExpiredException through
        // getDeleteSession.
        return getDeleteSession(inDeleteSessionID).getSessionInfo();
    }

    /**
     * Increments the calling thread's counter and returns true only if it was 0 before, meaning
     * the outermost remote call. Example: an outer remote save goes 0→1 and returns true; a nested
     * one goes 1→2 and returns false. Each true or false must be matched by one postRPC.
     */
    boolean preRPC()
    {
        boolean returnValue = false;
        MutableInt value = (MutableInt) mRPCLocal.get();
        if(value==null)
        {
            value = new MutableInt();
            mRPCLocal.set(value);
        }
        if(value.mValue==0)
            returnValue = true;
        value.mValue++;

        if(Logger.isDebugEnabled(this))
            Logger.debug("preRPC returning "+returnValue+
                            ":"+value.mValue,
                            this);
        return returnValue;
    }

    void postRPC()
    {
        MutableInt value = (MutableInt)mRPCLocal.get();
        // postRPC without a matching preRPC on the same thread finds a null or zero counter and
        // throws IllegalStateException instead of going negative.
        if(value==null || value.mValue==0)
            throw new IllegalStateException("Error in postRPC");
        value.mValue--;
    }

    private boolean isRemoteRPCInvocation(RPCManager inRPC, HashSet inMethodSigList)
    {
        // Local invocations return false at once. Remote ones also need the invoked interface name
        // to equal INF_NAME and the invoked signature to be in the given set; a null name or
        // signature gives false.
        boolean isRemote = !inRPC.getInvokerTransportInfo().isLocal();
        if(isRemote)
        {
           boolean isCorrectInterfaceName = inRPC.getInvokedInterfaceName()!=null &&
                                                 inRPC.getInvokedInterfaceName().equals(INF_NAME);
           boolean isCorrectMethodName = (inRPC.getInvokedMethodSignature() != null)
                                                && inMethodSigList.contains(inRPC.getInvokedMethodSignature());

           if(Logger.isDebugEnabled(this))
               Logger.debug("Returning:"+"is Remote="+isRemote+", interface name="+isCorrectInterfaceName+
                                           ", method name="+isCorrectMethodName,this);

           return isRemote && isCorrectInterfaceName && isCorrectMethodName;
        }
        return false;
    }

}
