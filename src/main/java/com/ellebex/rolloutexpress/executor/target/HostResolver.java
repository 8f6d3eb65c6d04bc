package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is responsible for hiding from users of the {@link Target}
 * class the implementation details of how {@link Target}'s work.
 *
 */
public class HostResolver {

    /**
     * A map of hosts keyed by their host IDs.
     */
    private Hashtable mIDMap;

    /**
     * A map of hosts keyed by their names.
     */
    private Hashtable mNameMap;


    public HostResolver() {
        mIDMap = new Hashtable();
        mNameMap = new Hashtable();
    }


    /**
     * This will look to see if the host requested is in the cache, and then
     * hit the DB if necessary.  This will be a clone, so that consumers
     * won't be able to change the object by mistake.
     */
    public Host getHost(HostID inID)
        throws PersistenceManagerException, RPCException {
        // The ID map and name map share one Host instance per host, so the cached object itself
        // must never be handed out.
        Host answer = (Host) mIDMap.get(inID);
        if (answer == null) {
            answer = inID.getByIDQuery().select();
            addHost(answer);
        }
        return (Host) answer.clone();
    }


    /**
     * This will look to see if the host requested is in the cache, and then
     * hit the DB if necessary.  This will be a clone, so that consumers
     * won't be able to change the object by mistake.
     */
    public Host getHost(String inName)
        throws PersistenceManagerException, RPCException {
        Host answer = (Host) mNameMap.get(inName);
        if (answer == null) {
            answer = SingleHostQuery.byName(inName).select();
            addHost(answer);
        }
        return (Host) answer.clone();
    }


    /**
     * Drops the cached entry and fetches the host again, so later lookups by ID or name see fresh
     * data.
     */
    public void reloadHost(HostID inHostID)
        throws PlanExecutionException {
        try {
            Host oldHost = (Host) mIDMap.remove(inHostID);
            if (oldHost != null) {
                // The name comes from the old host because the reloaded one may have a different
                // name. Without this, the name map would keep the stale entry.
                mNameMap.remove(oldHost.getName());
            }
            // The result is discarded; the call is made only to repopulate both maps.
            getHost(inHostID);
        } catch (CommandException e) {
            // A CommandException from the lookup reaches callers as a PlanExecutionException.
            throw new PlanExecutionException(e);
        }
    }


    /**
     * Both maps point at the same instance. A host with the same name as an earlier one replaces
     * that name entry.
     */
    private void addHost(Host inHost) {
        mIDMap.put(inHost.getID(), inHost);
        mNameMap.put(inHost.getName(), inHost);
    }


    /**
     * If there are hosts from this enumeration which are not in the cache, we
     * will do a single query to get them all at once, rather than asking for
     * them one by one.
     */
    void resolveHostsForTargets(Enumeration inTargets)
        throws PersistenceManagerException, RPCException {
        HostIDSet unresHostIDs = new HostIDSet();
        SummaryTarget t;
        while (inTargets.hasMoreElements()) {
            t = (SummaryTarget) inTargets.nextElement();
            addIfUnres(t.getInitialHostID(), unresHostIDs);
            addIfUnres(t.getCurrentHostID(),  unresHostIDs);
            addIfUnres(t.getPhysicalHostID(), unresHostIDs);
        }
        // When every ID is already cached, no query is issued.
        if (unresHostIDs.size() > 0) {
            MultiHostQuery q = unresHostIDs.getByIDsQuery();
            // Results also go into the query layer's cache, not only into this resolver's maps.
            q.setAddResultsToCache( true );
            Host[] hosts = q.select();
            for (int i = 0; i < hosts.length; i++) {
                addHost(hosts[i]);
            }
        }
    }


    private void addIfUnres(HostID inID, HostIDSet inSet) {
        // Only the ID map is checked, because targets refer to hosts by ID.
        if (!mIDMap.containsKey(inID)) {
            inSet.add(inID);
        }
    }

}
