package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

/**
 * Encapsulates the information used during TargetedConfigSpec parsing.
 * Provides some memoization of parsing results, as well as utility
 * methods.
 */
public class TargetedConfigContext {
    /**
     * A table mapping HostIDs to Hosts, to prevent repeated queries.
     */
    private Hashtable mIDMap = new Hashtable();

    /**
     * A table mapping Host names to Hosts, to prevent repeated queries.
     */
    private Hashtable mNameMap = new Hashtable();

    /**
     * The Host on which Targeted components are being
     * generated.
     */
    private Host mTargetHost;

    /**
     * Create a memoization table.
     *
     * @param targetHost The host for which Targeted components are
     * being generated.
     */
    public TargetedConfigContext(Host targetHost) {
        // The target host is cached under both its ID and its name, so lookups of it need no
        // query.
        addHost(targetHost);
        mTargetHost = targetHost;
    }

    /**
     * Get a host by HostID.
     *
     * @param hostID The ID of the host to retrieve.
     */
    public Host getHost(HostID hostID)
        throws PersistenceManagerException, RPCException {
        Host result = (Host)mIDMap.get(hostID);
        if (result == null) {
            // The queried host is cached under both ID and name, so a later lookup by either key
            // avoids the query.
            result = hostID.getByIDQuery().select();
            addHost(result);
        }
        // A clone is returned, so callers can modify the Host without changing the cached entry.
        return (Host)result.clone();
    }

    /**
     * Get a host by host name.
     *
     * @param hostName The name of the host to retrieve.
     */
    public Host getHost(String hostName) 
        throws PersistenceManagerException, RPCException {

        Host result = (Host)mNameMap.get(hostName);
        if (result == null) {
            result = SingleHostQuery.byName(hostName).select();
            addHost(result);
        }
        return (Host)result.clone();
    }

    /**
     * Resolve the given host name as a host, using the memoization
     * table.
     *
     * @param hostRef The host name to resolve.
     *
     * @return The {@link Host} object for the named host.
     *
     * @throws PersistenceManagerException If the query fails.
     * @throws ConfigGenException If the host does not exist.
     */
    public Host resolveHost(String hostRef) 
        throws PersistenceManagerException, RPCException, 
               ConfigGenException {
        if (hostRef == null) {
            return getTargetHost();
        } else {
            try {
                // NestedConfigTemplate expects the name of the token
                // when parsing a token stream.
                int bufLen = hostRef.length() + 9 +
                    "target".length();
                StringBuffer buf = new StringBuffer(bufLen);
                buf.append(":[");
                buf.append("target");
                buf.append("(");
                buf.append(hostRef);
                buf.append("):var]");
                NestedConfigTemplate template =
                    new NestedConfigTemplate(new StringReader(
                        buf.toString()));
                HostVarToken hostVar = 
                    (HostVarToken)template.getFirstToken();
                HostRedirectData hostToken = hostVar.getTargetRedirect();
                
                // A parse failure is reported as invalidHostRef with the original reference, and
                // I/O failures are reported as ioError.
                return resolveHost(hostToken, ConfigGenerator.NO_OP_GENERATOR);
            } catch (ConfigGenException e) {
                throw ConfigGenException.invalidHostRef(hostRef, e);
            } catch (IOException e) {
                throw ConfigGenException.ioError(e);
            }
        }
    }

    /**
     * A null redirect means the target host. A root redirect replaces any parent count. Climbing
     * parents stops quietly at a host with no parent; for example, asking for 3 parents from a
     * host with only one parent returns that parent.
     */
    Host resolveHost(HostRedirectData targetRedirect,
                       ConfigGenerator callbackScope) 
        throws PersistenceManagerException, RPCException, ConfigGenException, 
               IOException {
        
        Host target;
        if (targetRedirect == null) {
            target = getTargetHost();
        } else {
            Token targetNameToken = targetRedirect.getTargetName();
            if (targetNameToken != null) {
                String hostName = targetNameToken.toString(callbackScope);
                target = getHost(hostName);
            } else {
                target = getTargetHost();
            }
            if (targetRedirect.isRootRedirect()) {
                target = getRootHost(target);
            } else {
                int numParents = targetRedirect.getNumParentRedirects();
                while (numParents > 0) {
                    HostID parentID = target.getParentHostID();
                    if (parentID != null) {
                        target = getHost(parentID);
                        numParents --;
                    } else {
                        break;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Walks up until a host has no parent. Each step goes through getHost, so every parent visited
     * is cached.
     */
    Host getRootHost(Host target) throws PersistenceManagerException,
        RPCException {

        while (true) {
            HostID parentID = target.getParentHostID();
            
            if (parentID != null) {
                target = getHost(parentID);
            } else {
                break;
            }
        }

        return target;
    }

    /**
     * Get the {@link Host} of the current host.
     *
     * @return The current host to which relative resolution should
     * be performed.
     */
    public Host getTargetHost() {
        // A clone is returned, so callers cannot change the stored target host.
        return (Host)mTargetHost.clone();
    }

    private void addHost(Host host) {
        // A later host with the same ID or name replaces the earlier cache entry.
        mIDMap.put(host.getID(), host);
        mNameMap.put(host.getName(), host);
    }
}
