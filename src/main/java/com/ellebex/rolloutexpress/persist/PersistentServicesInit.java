/*
 * Keeps one swappable, process-wide Initializer that supplies the PersistentBeanManager service,
 * and offers static helpers that forward queries, ID fetches and transactions to that service.
 * Each helper goes through getServices to the initializer's getPBMService, which calls the
 * subclass's getServices hook and may keep the result. The service cache lives inside the
 * initializer instance, so it is shared state for every caller in the process. initializeForMS
 * installs an initializer that resolves the service locally through an RPCManager.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.ResultProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 *  Initialize the services necessary for performing queries and
 *  other persistence calls.
 **/
public final class PersistentServicesInit implements Messages {


    /**
     * Must be set through setInitializer or initializeForMS before getServices is called. Until
     * then it is null, and getServices fails with NullPointerException.
     */
    static private Initializer initializer;
    /**
     * Replacing the initializer also discards any service the old one had cached, so the next
     * getServices call performs a fresh lookup through the new one.
     */
    public static void setInitializer(Initializer newInitializer) {
        initializer = newInitializer;
    }
    public static Initializer getInitializer() {
        return initializer;
    }


    /**
     * The MSInitializer uses the single-argument constructor, so after its first lookup it keeps
     * returning the same local service.
     */
    public static void initializeForMS(RPCManager rpc) {
        setInitializer(new MSInitializer(rpc));
    }

    public static PersistentBeanManager getServices()
        throws RPCException, PersistenceManagerException
    {
        // Every static helper below goes through this lookup.
        return initializer.getPBMService();
    }

	/**
	 * Execute the given query
	 */
    public static Vector executeQuery(Select query, ResultProcessor processor)
        throws RPCException, PersistenceManagerException
    {
		// Like the other helpers, this adds nothing beyond the service lookup and the delegation,
		// and exceptions from either pass straight to the caller.
		return getServices().executeQuery(query, processor);
	}

    public static Vector executeSingleQuery(Select query, BeanProcessor bp, 
                                            String cacheKey,
                                            CacheKey cacheEntryKey)
        throws PersistenceManagerException, RPCException
    {
        return getServices().executeSingleQuery(query, bp, 
                                                cacheKey, cacheEntryKey);
    }

    public static boolean executeSingleExists(Select query, Table t1,
                                              String cacheKey,
                                              CacheKey cacheEntryKey)
        throws PersistenceManagerException, RPCException
    {
        return getServices().executeSingleExists(query, t1, 
                                                 cacheKey, cacheEntryKey);
    }

    public static Vector fetchByIDs(Table table, ObjectID[] ids,
                                    BeanProcessor processor)
        throws RPCException, PersistenceManagerException
    {
        return getServices().fetchByIDs(table, ids, processor);
    }

    public static PersistContext transact(RPCTransaction transaction)
        throws RPCException, PersistenceManagerException
    {
        // Returns whatever PersistContext the service's transact produces for this transaction.
        return getServices().transact(transaction);
    }

    /**
     * The private constructor means the class is used only through its static members.
     */
    private PersistentServicesInit() {
    }

        /**
         * Subclasses supply only the getServices lookup. getPBMService adds the cast to
         * PersistentBeanManager and the optional caching, and the stored rpcManager serves the two
         * lookup helpers.
         */
        public abstract static class Initializer {
                private RPCManager rpcManager;

                protected Initializer(RPCManager inMgr) {
                    rpcManager = inMgr;
                }
                protected Initializer(RPCManager inMgr, boolean inCacheServices) {
                    rpcManager = inMgr;
                    // Passing false makes getPBMService look the service up again on every call.
                    mCacheServices = inCacheServices;
                }

                /**
                 * Defaults to true, so an initializer built with the single-argument constructor
                 * caches the service.
                 */
                private boolean mCacheServices = true;

                /**
                 * Stays null while caching is off, so every getPBMService call then takes the
                 * first branch and looks the service up again.
                 */
                private PersistentBeanManager rpcServices = null;

                public final PersistentBeanManager getPBMService()
                    throws RPCException, PersistenceManagerException {
                    PersistentBeanManager beanServices = null;
                    // The first lookup is returned whether or not it is cached.
                    if (rpcServices == null) {
                        // The cast throws ClassCastException if the subclass hook returns a
                        // service that does not implement PersistentBeanManager.
                        beanServices = (PersistentBeanManager)getServices();
                        if (mCacheServices) {
                            rpcServices = beanServices;
                        }
                        return beanServices;
                    }
                    return rpcServices;
                }

                /**
                 * This hook runs once when caching is on and on every getPBMService call when it
                 * is off.
                 */
                protected abstract RPCInterface getServices()
                    throws RPCException, PersistenceManagerException;

                protected RPCInterface getLocalPersistService(RoxAddress address) 
                    throws RPCException
                {
                    // Both lookups are keyed by the PersistentBeanManager interface class.
                    return rpcManager.getLocalService(address, PersistentBeanManager.class);
                }
                /**
                 * Differs from getLocalPersistService only in calling rpcManager.getService
                 * instead of getLocalService.
                 */
                protected RPCInterface getPersistService(RoxAddress address) 
                    throws RPCException
                {
                    return rpcManager.getService(address, PersistentBeanManager.class);
                }
        }
    private static class MSInitializer extends Initializer {
        public MSInitializer(RPCManager rpc) {
            super(rpc);
        }
        protected RPCInterface getServices()
            throws RPCException, PersistenceManagerException
        {
            // The middle tier takes the local service at RoxAddress.local rather than doing a
            // remote lookup.
            return getLocalPersistService(RoxAddress.local);
        }
    }
    
}
