/*
 * Looks up one target, either by its target ID or by the exact triple of initial, current and
 * physical host IDs. The host-triple form passes the name of SingleTargetByHostsCache and a key
 * built from the triple to the base query. select yields a full Target built by a TargetProcessor,
 * and selectSummaryView yields the SummaryTarget bean that selectBean returns.
 */
package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public class SingleTargetQuery
    extends SingleObjectQueryImpl {

    private static final TargetSQLOps TABLE = new TargetSQLOps("targetT");

    /**
     * Package-private, so only code in this package can look up a target by its ID.
     */
    SingleTargetQuery(TargetID inObjectID) {
        super(TABLE, inObjectID);
    }

    /**
     * For the SingleTargetByHostsCache
     */
    static SingleTargetQuery byHosts(HostID inInitialHostID,
                                     HostID inCurrentHostID,
                                     HostID inPhysicalHostID) {
        // The key is built from the same three IDs as the condition below, so the key and the
        // condition always describe the same host triple.
        CacheKey cacheKey =
            SingleTargetByHostsCache.createKey(
                inInitialHostID, inCurrentHostID, inPhysicalHostID);

        return new SingleTargetQuery(
            TABLE.equalsHosts(
                inInitialHostID, inCurrentHostID, inPhysicalHostID),
            SingleTargetByHostsCache.NAME,
            cacheKey,
            SingleObjectErrorMapper.DEFAULT);
    }


    /**
     * For the SingleTargetByHostsCache
     */
    private SingleTargetQuery(ConditionalExpression inCondition,
                              String inCacheName,
                              CacheKey inCacheKey,
                              SingleObjectErrorMapper inMapper) {
        super(TABLE, inCondition, inCacheName 	, inCacheKey, inMapper);
    }


    public Target select() throws RPCException, PersistenceManagerException {
      return (Target) select(new TargetProcessor(TABLE, true));
    }

    public SummaryTarget selectSummaryView() throws RPCException, PersistenceManagerException {
        return (SummaryTarget) selectBean();
    }

}
