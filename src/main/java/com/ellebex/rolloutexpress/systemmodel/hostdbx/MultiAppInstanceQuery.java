package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class MultiAppInstanceQuery extends MultiObjectQueryImpl {

    /**
     * All queries share one table object with the alias "appT". Conditions built from it refer to
     * that alias.
     */
    private static final AppInstanceSQLOps TABLE =
        new AppInstanceSQLOps("appT");

    public static MultiAppInstanceQuery all() {
        // A null condition means no filter, so every app instance is returned. The cast is needed
        // because a bare null would match both private constructors.
        return new MultiAppInstanceQuery((ConditionalExpression) null);
    }

    static MultiAppInstanceQuery byIDs(AppInstanceID[] IDs) {
        return new MultiAppInstanceQuery(IDs);
    }

    static MultiAppInstanceQuery byHosts(HostID[] hostIDs) {
        MultiAppInstanceQuery result =
            new MultiAppInstanceQuery(TABLE.isInHosts(hostIDs));
        // Results come back ordered by host ID, so callers can group consecutive entries by host.
        result.setObjectOrder(AppInstanceOrder.BY_HOST_ID_ASC);
        return result;
    }

    /** returns the apps in the host specified by <code>hostID</code> */
    static MultiAppInstanceQuery byHost(HostID hostID) {
        // No order is set, so the order of results is left to the default.
        return new MultiAppInstanceQuery(TABLE.isInHost(hostID));
    }

    /** returns the apps that are not in the host specified by <code>hostID</code>,
     * but which have the ip address <code>ip</code> */
    static MultiAppInstanceQuery byIPNotHost(HostID hostID, String ip) {
        return new MultiAppInstanceQuery(TABLE.isIPNotHost(hostID, ip));
    }

    /**
     * This matches app instances whose IP address also appears on another app instance.
     */
    static MultiAppInstanceQuery byDuplicateIP() {
        return new MultiAppInstanceQuery(TABLE.isDuplicateIP());
    }

    private MultiAppInstanceQuery(ConditionalExpression condition) {
        super(TABLE, condition,
              AppInstanceOrder.FACTORY);
    }

    private MultiAppInstanceQuery(AppInstanceID[] IDs) {
        super(TABLE, IDs,
              AppInstanceOrder.FACTORY);
    }

    /**
     * Only AppInstanceOrder is accepted. Any other ObjectOrder throws ClassCastException.
     */
    public void setObjectOrder(ObjectOrder objectOrder) {
        super.setObjectOrder((AppInstanceOrder) objectOrder);
    }

    /**
     * Returns the app instances matched by this query.
     * @exception PersistenceManagerException There was an error with the
     * technical architecture.
     * @exception RPCException There was an error communicating with the server.
     */
    public AppInstance[] select() throws RPCException, PersistenceManagerException {
        CompleteAppInstanceProcessor processor =
            new CompleteAppInstanceProcessor(getTable(), false);

        // The result array is typed AppInstance[] so the cast on the returned value holds.
        return (AppInstance[]) select(processor, AppInstance.class);
    }
}
