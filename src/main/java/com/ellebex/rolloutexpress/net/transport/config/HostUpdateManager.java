package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.ConnectionManager;
import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;
import com.ellebex.rolloutexpress.net.transport.RouteTable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostUpdateListener;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.UpdateIncompleteException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.UpdateNotAcceptedException;
import com.ellebex.util.logger.Logger;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A class which listens for changes to the HostDB, and manages the route config 
 * information accordingly, in all of the nodes of the agent network.  In the
 * event that a host change causes a network update failure, an exception will
 * be thrown notifying the host updater to reverse the changes made to the DB.
 * 
 * On transport initialization, the HostUpdateManager registers itself as a
 * HostUpdateListener, and creates the local config information for the node
 * for which it is running. HostUpdateManager is responsible for 
 * distributing its routing information to the rest of the network.
 */
public class HostUpdateManager implements HostUpdateListener {

    private NetSubsystem netSubsystem;
    // the route tree being managed
    private HostDbRouteTree routeTree;
    
    // as part of creating local connection and routing records, we
    // require direct access to the connection and route managers
    private RouteTable rTable;
    /**
     * rTable and cManager are set only in initTransport. The local route and connection helpers
     * need that call first, and both fields stay unset after
     * postInitWithoutListeningForHostDbChanges.
     */
    private ConnectionManager cManager;
    
    public HostUpdateManager(NetSubsystem nss) {
        netSubsystem = nss;
    }
    
    /**
     * Initializes this instance without registering as a listener for changes
     * to the hostDb, for use from standalone command line tools
     */
    public void postInitWithoutListeningForHostDbChanges()
    throws UnsupportedSubsystemException, RouteTranslationException {
        postInit(false);        
    }
    
    /**
     * Each call builds a fresh route tree, replacing any earlier one. Registration with the hostDb
     * happens only when requested.
     */
    private void postInit(boolean registerWithHostDb)
    throws UnsupportedSubsystemException, RouteTranslationException {
        HostDBSubsystem hostdb =
            netSubsystem.getApplication().getHostDBSubsystem();
        routeTree = new HostDbRouteTree();
        if (registerWithHostDb)
            hostdb.registerHostUpdateListener(this);        
    }

    /**
     * Gets a transport configuration for the root nodes.
     * 
     * @return a TransportConfig object.
     */  
    private TransportConfig getRootTransportConfig()
    throws TransportConfigException, TransportException {
        return createTransportConfigForNode(routeTree.getRootNode());
    }
    
    /**
     * Retrieves the <code>AppInstanceID</code> associated with the specified 
     * rox address, if the AppInstance is managed by this network management 
     * tool. The return value <code>null</code> indicates that none of the 
     * managed AppInstances is associated with the RoxAddress.
     * 
     * @param address a <code>RoxAddress</code> for which the associated 
     * instance of the <code>AppInstanceID</code> is to be retrieved.
     * @return the associated AppInstanceID of the AppInstance associated with
     * the <code>address</code>.
     */
    public AppInstanceID getAppInstanceID(RoxAddress address) {
        RouteNode node = routeTree.getNodeForAddress(address);
        if (node != null) return node.getAppId();
        return null;
    }
    
    /**
     * Gets a transport configuration for the specified <code>appInstance</code> 
     * from the transport hierarchy of nodes, if it exists.
     * 
     * @param appInstance the <code>AppInstance</code> for which the transport
     * configuration is to be retrieved.
     * @return an object <code>TransportConfig</code> containing connection
     * setup and routing information
     */
    public TransportConfig createTransportConfigFor(AppInstance appInstance)
        throws TransportConfigException, TransportException
    {
        return createTransportConfigFor(appInstance.getID());
    }
    
    /**
     * Gets a transport configuration for the specified <code>appInstanceID</code> 
     * from the transport hierarchy of nodes, if it exists.
     * 
     * @param appInstanceID the <code>AppInstance</code> for which the transport
     * configuration is to be retrieved.
     * @return an object <code>TransportConfig</code> containing connection
     * setup and routing information
     */
    public TransportConfig createTransportConfigFor(AppInstanceID appInstanceID)
        throws TransportConfigException, TransportException
    {
        // An unknown ID raises TransportConfigException instead of returning null.
        RouteNode rn = routeTree.getNodeForApp(appInstanceID);
        if (rn == null) throw new TransportConfigException(
            NetMessageCode.TRNS_CONFIG_APP_NOT_FOUND,
            new String[] { appInstanceID.toString() } );

        return createTransportConfigForNode(rn);
    }
    
    private TransportConfig createTransportConfigForNode(RouteNode rn)
        throws TransportConfigException, TransportException
    {
        TransportConfig tConfig = new TransportConfig();
        // The node gets a client connection to each direct child, a route through that child for
        // every deeper descendant, and its own setup as the server connection. Example: R has
        // child A, and A has B and C, with D under B. R gets client A plus routes B via A, C via A
        // and D via A. A needs no route because it is directly connected.
        RouteNode[] children = rn.getChildren();
        for (int i = 0; i < children.length; ++i)
        {
            RouteNode child = children[i];
            tConfig.addClientConnectionAttribute(child.getConnectionDetails());
        }
        for (int i = 0; i < children.length; ++i)
        {  
            RouteNode child = children[i];
            ConfigAddress next = child.getAddress();
            addRouteRecursively(next, child, tConfig);
        }
        ConnectionSetupAttribute csa = rn.getConnectionDetails();
        tConfig.addServerConnectionAttribute(csa);
        return tConfig;
    }
    
    private void addRouteRecursively(ConfigAddress next, RouteNode rn,
        TransportConfig tConfig)
    throws TransportException
    {
        RouteNode[] children = rn.getChildren();
        if ( children != null )
            for ( int i = 0; i < children.length; i++ )
            {
                // next stays the address of the top-level child through the whole recursion, so
                // every descendant of that child routes through it.
                tConfig.addRoute(children[i].getAddress(), next);
                addRouteRecursively(next, children[i], tConfig);
            }
    }
        
    //
    // HostUpdateListener Methods
    //
    /**
     * Notifies the listener that a host has been added. Does all of the work
     * necessary to add the appropriate route table, and connection entries.
     */
    public void hostAdded(Host host) throws UpdateIncompleteException {
        if (Logger.isDebugEnabled(this))
            Logger.debug("host added: "+host, this);
        try {
            // Remote failures are collected rather than thrown, and they are checked once after
            // all apps are processed.
            FailedNodeSet failedNodes = new FailedNodeSet();
            FailedNodeSet addNodes = new FailedNodeSet();
            AppInstance[] appInstances = host.getAppInstances();
            // Apps are added in array order, so a parent must come before its child to be found.
            // An exception stops the loop, and apps added earlier in this call stay in the route
            // tree.
            for (int i = 0; i < appInstances.length; ++i) {
            	addAppInstance(failedNodes, addNodes, appInstances[i]);
            }
            checkFailedNodes(failedNodes, addNodes);
        } catch (TransportException te) {
            throw new UpdateIncompleteException(
                NetMessageCode.TRNS_HOSTDB_ADDHOST_ERROR_TRANSPORT.roxMessage(
                new String[] { host.toString() }), te);
        } catch (HostNotificationValidationFailure hnvf) {
            throw new UpdateIncompleteException(
                NetMessageCode.TRNS_HOSTDB_ADDHOST_ERROR_CONF_UPD.roxMessage(
                new String[] { host.toString() }), hnvf);
        }            
    }

    /**
     * Notifies the listener that a host is about to be deleted. Does all of 
     * the work necessary to remove the appropriate route table, and 
     * connection entries.
     */
    public void hostDeleted(Host host) throws UpdateIncompleteException {
        if (Logger.isDebugEnabled(this))
            Logger.debug("host deleted: "+host, this);  
        try {          
            FailedNodeSet failedNodes = new FailedNodeSet();
            AppInstance[] appInstances = host.getAppInstances();
            for (int i = 0; i < appInstances.length; ++i) {
            	// Apps are deleted in array order, and deleteAppInstance does not check for
            	// remaining children.
            	deleteAppInstance(failedNodes, appInstances[i]);
            }
            checkFailedNodes(failedNodes, null);
        } catch (HostNotificationValidationFailure hnvf) {
            throw new UpdateIncompleteException(
                NetMessageCode.TRNS_HOSTDB_DELHOST_ERROR_CONF_UPD.roxMessage(
                new String[] { host.toString() }), hnvf);
        } catch (TransportException te) {
            throw new UpdateIncompleteException(
                NetMessageCode.TRNS_HOSTDB_DELHOST_ERROR_TRANSPORT.roxMessage(
                new String[] { host.toString() }), te);
        }
    }

    /**
     * Notifies the listener that a host is about to have one of its associated
     * AppInstances updated. Does all of the work necessary to make the
     * appropriate updates to the route table and connection entries managed
     * by this node.
     */
    public void hostUpdated(Host newHost, Host oldHost)
        throws UpdateIncompleteException {
        // Steps run in a fixed order, removals before additions. A removed or modified RA is
        // deleted first, so an RA that hung under a removed LD no longer counts as its child when
        // hasChildren is checked. A modified RA or LD always leaves an entry in failedNodes, so
        // such an update always ends in an UpdateIncompleteException.
        try {
            if (Logger.isDebugEnabled(this))
                Logger.debug("Host Updated:"+newHost, this);
            // need to determine if anything important changed
            FailedNodeSet failedNodes = new FailedNodeSet();
            // addNodes collects nodes newly placed in the tree; only failedNodes decides whether
            // the update is reported as failed.
            FailedNodeSet addNodes = new FailedNodeSet();
            AppInstance oldRA = oldHost.getAppRA();
            AppInstance oldLD = oldHost.getAppLD();
            AppInstance newRA = newHost.getAppRA();
            AppInstance newLD = newHost.getAppLD();
            // look for removed App Instances
            // remove RA
            if ((oldRA != null && newRA == null)
            || (oldRA != null && newRA != null && checkModifiedAppInstance(oldRA, newRA)))
                deleteAppInstance(failedNodes, oldRA);
            // remove LD
            if (oldLD != null && newLD == null) {
                RouteNode node = routeTree.getNodeForApp(oldLD.getID());
                if (node == null) throw new HostNotificationValidationFailure(
                    NetMessageCode.TRNS_CONFIG_DEL_APP_NOT_FOUND,
                    new String [] { oldLD.toString() });
                // Removal is refused while any node still hangs under the LD; deleteAppInstance
                // itself makes no such check.
                if (node.hasChildren()) throw new HostNotificationValidationFailure(
                    NetMessageCode.TRNS_CONFIG_NODE_HAS_CHILDREN,
                    new String [] { oldLD.getID().toString() });
                deleteAppInstance(failedNodes, oldLD);
            }
            // update LD
            if (oldLD != null && newLD != null && checkModifiedAppInstance(oldLD, newLD))
                updateLD(failedNodes, oldLD, newLD);
            // add LD
            if (oldLD == null && newLD != null) addAppInstance(failedNodes, addNodes, newLD);
            // add RA
            if ((oldRA == null && newRA != null) 
            || (oldRA != null && newRA != null && checkModifiedAppInstance(oldRA, newRA))) {
                // A modified RA was removed above and is added again here with null addNodes. Its
                // new node is then recorded by hand: as a failure when an old RA existed, as an
                // addition otherwise.
                addAppInstance(failedNodes, null, newRA);
                RouteNode node = routeTree.getNodeForApp(newRA.getID());
                if (node != null)
                    // if old record exists, then this add needs to be reversed.
                	if (oldRA != null)
                		failedNodes.add(node);
                	else
                		addNodes.add(node);
            }
            checkFailedNodes(failedNodes, addNodes);
        } catch (TransportException te) {
            throw new UpdateIncompleteException(
                NetMessageCode.TRNS_HOSTDB_UPDHOST_ERROR_TRANSPORT.roxMessage(
                new String[] { newHost.toString() }), te);
        } catch (HostNotificationValidationFailure hnvf) {
            throw new UpdateIncompleteException(
                NetMessageCode.TRNS_HOSTDB_UPDHOST_ERROR_CONF_UPD.roxMessage(
                new String[] { newHost.toString() }), hnvf);
        }
    }

    
    private boolean checkModifiedAppInstance(AppInstance oldApp, AppInstance newApp) {
    	// A change of IP address, port, connection type, parameters or parent counts as a
    	// modification. A parent change is seen only when the old parent is non-null. The old IP
    	// address, connection type and parameters must be non-null, since equals is called on
    	// them. A new ID, where another application of the type replaced this one, counts as well.
    	return (!oldApp.getID().equals(newApp.getID())
    		|| !oldApp.getIPAddress().equals(newApp.getIPAddress())
    		|| oldApp.getPort() != newApp.getPort()
    		|| !oldApp.getConnectionType().equals(newApp.getConnectionType())
    		|| !oldApp.getParameters().equals(newApp.getParameters())
    		|| (oldApp.getParentID() != null && !oldApp.getParentID().equals(newApp.getParentID())));   	 
    }
    /**
     * Auxiliary method to add an app instance to the config information,
     * which makes the appropriate updates to the local, network and transport
     * configuration.
     */
    private void addAppInstance(FailedNodeSet failedNodes, FailedNodeSet addNodes, AppInstance app) 
        throws TransportException, HostNotificationValidationFailure
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Adding app"+app, this);
        AppInstanceID parentId = app.getParentID();
        RouteNode parentNode = routeTree.getNodeForApp(parentId);
        RouteNode node;
        try {
            // The node is built before the parent check, so bad connection info is reported ahead
            // of a missing parent.
            node = new RouteNode(app.getID(),
                HostDbRouteTree.createSetupAttribute(app));
        } catch (RouteTranslationException rte) {
            throw new HostNotificationValidationFailure(
                NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_INFO, rte);
        }
        if (parentNode == null) throw new HostNotificationValidationFailure(
            NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_PARENT,
            new String[] { parentId.toString() });                            
        // When the parent is the root, the client connection is made on this local node, and any
        // other parent is reached through its ConfigServices. An RPC failure is recorded in
        // failedNodes and the walk goes on, while a TransportException from a local call
        // propagates at once.
        if (parentNode.getParent() != null) {
            try{
                ConfigServices cs = (ConfigServices)
                    netSubsystem.getRPC().getService(parentNode.getRoxAddress(),
                    ConfigServices.class);
                cs.addClientConnection(node.getConnectionDetails());
            } catch (RPCException rpce) {
                failedNodes.add(parentNode);
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error updating Client Connection Record at:" + parentNode.getRoxAddress(), rpce, this);
            } catch (ConfigUpdateFailed cuf) {
                failedNodes.add(parentNode);
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error updating Client Connection Record at:" + parentNode.getRoxAddress(), cuf, this);
            }
        } else addClientConnection(node.getConnectionDetails());
        RouteNode tmp = parentNode;
        // Walks up from the new node's parent. tmp is the ancestor being updated, and tmpParent is
        // the node one step below it on the path to the new node, which is the next hop. Example:
        // root R, A under R, B under A, and N added under B. A gets the remote route N via B, then
        // R gets N via A, and the walk stops past R. B gets no route because it holds a direct
        // client connection to N.
        for (RouteNode tmpParent;
            (tmpParent = tmp) != null
                && (tmp = tmp.getParent()) != null;) {
            // A node with no parent is the root, whose config initTransport installs on this local
            // node, so its route goes into rTable instead of over RPC.
            if (tmp.getParent() == null)
                addRoute(node.getRoxAddress(), tmpParent.getRoxAddress());
            else {
                try {
                    ConfigServices cs = (ConfigServices)
                        netSubsystem.getRPC().getService(tmp.getRoxAddress(),
                        ConfigServices.class);
                    cs.addRoute(node.getAddress(), tmpParent.getAddress());
                } catch (RPCException rpce) {
                    failedNodes.add(tmp);
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Error updating Routing Record at:" + tmp.getRoxAddress(), rpce, this);
                } catch (ConfigUpdateFailed cuf) {
                    failedNodes.add(tmp);
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Error updating Routing Record at:" + tmp.getRoxAddress(), cuf, this);
                }
            }
        }
        // The node enters the route tree even when some remote updates failed; those failures
        // surface later through checkFailedNodes.
        routeTree.addNode(parentNode, node);
        
        if (addNodes != null) {
        	addNodes.add(node);
        }
    }
    
    /**
     * Auxiliary method to delete an app instance from the config information,
     * which makes the appropriate updates to the local, network and transport
     * configuration.
     * 
     * Note, that the validation done in this routine is to insure that
     * the information passed into this routine is valid, even if these
     * checks should have already been made.
     */
    private void deleteAppInstance(FailedNodeSet failedNodes, AppInstance app)
        throws TransportException, HostNotificationValidationFailure
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Deleting app"+app, this);
        app.getParentID();
        RouteNode node = routeTree.getNodeForApp(app.getID());
        // A node without a parent is the root and is refused.
        if (node == null) throw new HostNotificationValidationFailure(
            NetMessageCode.TRNS_CONFIG_DEL_APP_NOT_FOUND,
            new String[] { app.toString() });
        RouteNode parentNode = node.getParent();
        if (parentNode == null) throw new HostNotificationValidationFailure(
            NetMessageCode.TRNS_CONFIG_DEL_APP_NO_PARENT,
            new String[] { node.toString() });
        if (parentNode.getParent() != null) {
            try{
                ConfigServices cs = (ConfigServices)
                    netSubsystem.getRPC().getService(parentNode.getRoxAddress(),
                    ConfigServices.class);
                cs.removeClientConnection(node.getConnectionDetails());
            } catch (RPCException rpce) {
                failedNodes.add(parentNode);
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error updating Client Connection Record at:" + parentNode.getRoxAddress(), rpce, this);
            } catch (ConfigUpdateFailed cuf) {
                failedNodes.add(parentNode);
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error updating Client Connection Record at:" + parentNode.getRoxAddress(), cuf, this);
            }
        } else removeClientConnection(node.getConnectionDetails());
        // Same ancestor walk as in addAppInstance. Routes are removed by destination only, so the
        // next hop plays no part.
        RouteNode tmp = parentNode;
        for (RouteNode tmpParent;
            (tmpParent = tmp) != null
                && (tmp = tmp.getParent()) != null;) {
            if (tmp.getParent() == null)
                removeRoute(node.getRoxAddress());
            else {
                try {
                    ConfigServices cs = (ConfigServices)
                        netSubsystem.getRPC().getService(tmp.getRoxAddress(),
                        ConfigServices.class);
                    cs.removeRoute(node.getAddress());
                } catch (RPCException rpce) {
                    failedNodes.add(tmp);
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Error updating Routing Record at:" + tmp.getRoxAddress(), rpce, this);
                } catch (ConfigUpdateFailed cuf) {
                    failedNodes.add(tmp);
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Error updating Routing Record at:" + tmp.getRoxAddress(), cuf, this);
                }
            }
        }
        // As with adding, the node leaves the route tree even when some remote removals failed.
        routeTree.deleteNode(node);
    }
    
    /**
     * Auxiliary method to update an LD app instance in the config information,
     * which makes the appropriate updates to the local, network and transport
     * configuration.
     */
    private void updateLD(FailedNodeSet failedNodes, AppInstance oldLD, AppInstance newLD)
        throws TransportException, HostNotificationValidationFailure
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Updating LD, OLD:"+oldLD+":NEW:"+newLD, this);
        
        // get old RouteNode, and old parent nodes
        RouteNode oldNode = routeTree.getNodeForApp(oldLD.getID());
        if (oldNode == null) throw new HostNotificationValidationFailure(
            NetMessageCode.TRNS_CONFIG_DEL_APP_NOT_FOUND,
            new String[] { oldLD.toString() });
        RouteNode oldParentNode = oldNode.getParent();
        if (oldParentNode == null) throw new HostNotificationValidationFailure(
            NetMessageCode.TRNS_CONFIG_DEL_APP_NO_PARENT,
            new String[] { oldNode.toString() });
        
        // get new node and parent node
        RouteNode newNode;
        try {
            newNode = new RouteNode(newLD.getID(),
                HostDbRouteTree.createSetupAttribute(newLD));
        } catch (RouteTranslationException rte) {
            throw new HostNotificationValidationFailure(
                NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_INFO, rte);
        }
        RouteNode newParentNode =
            routeTree.getNodeForApp(newLD.getParentID());
        if (newParentNode == null) throw new HostNotificationValidationFailure(
            NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_PARENT,
            new String[] { newLD.getParentID().toString() });
            
        // begin removing all old config
        // vector used to store addresses in several of the next steps
        Vector addresses = new Vector();
        Enumeration eRoutes;
        // Each try block talks to one node. The first failing call there skips the remaining calls
        // to that node, and the node is recorded once in failedNodes.
        if (oldParentNode.getParent() != null) {
            try{
                ConfigServices cs = (ConfigServices)
                    netSubsystem.getRPC().getService(
                    oldParentNode.getRoxAddress(), ConfigServices.class);
                // remove old client connection information
                cs.removeClientConnection(oldNode.getConnectionDetails());
                // remove static routes to the node's descendants
                addresses.clear();
                getChildConfigAddresses(addresses, oldNode);
                for (eRoutes = addresses.elements();
                eRoutes.hasMoreElements();)
                    cs.removeRoute((ConfigAddress) eRoutes.nextElement());
            } catch (RPCException rpce) {
                failedNodes.add(oldParentNode);
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error updating Transport Config information at:" + oldParentNode.getRoxAddress(), rpce, this);
            } catch (ConfigUpdateFailed cuf) {
                failedNodes.add(oldParentNode);
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error updating Transport Config information at:" + oldParentNode.getRoxAddress(), cuf, this);
            }
        } else {
            removeClientConnection(oldNode.getConnectionDetails());
            // remove static routes to the node's descendants
            addresses.clear();
            // The local table takes RoxAddress values while ConfigServices takes ConfigAddress
            // values, so the local and remote branches collect different address kinds from the
            // same descendants.
            getChildRoxAddresses(addresses, oldNode);
            for (eRoutes = addresses.elements(); eRoutes.hasMoreElements();)
                removeRoute((RoxAddress) eRoutes.nextElement());
        }
        // remove static routes to this node, previously having old as parent
        RouteNode tmp = oldParentNode;
        // Same ancestor walk as in addAppInstance: every ancestor above the old parent drops its
        // routes to the node and to all of its descendants.
        for (RouteNode tmpParent;
            (tmpParent = tmp) != null
                && (tmp = tmp.getParent()) != null;) {
            if (tmp.getParent() == null) {
                removeRoute(oldNode.getRoxAddress());
                // remove static routes to the node's descendants
                addresses.clear();
                getChildRoxAddresses(addresses, oldNode);
                for (eRoutes = addresses.elements();
                eRoutes.hasMoreElements();)
                    removeRoute((RoxAddress) eRoutes.nextElement());
            } else {
                try {
                    ConfigServices cs = (ConfigServices)
                        netSubsystem.getRPC().getService(tmp.getRoxAddress(),
                        ConfigServices.class);
                    // remove all static routes to the node itself
                    cs.removeRoute(oldNode.getAddress());
                    // remove static routes to the node's descendants
                    addresses.clear();
                    getChildConfigAddresses(addresses, oldNode);
                    for (eRoutes = addresses.elements();
                    eRoutes.hasMoreElements();)
                        cs.removeRoute((ConfigAddress) eRoutes.nextElement());
                } catch (RPCException rpce) {
                    failedNodes.add(tmp);
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Error updating Routing Record at:" + tmp.getRoxAddress(), rpce, this);
                } catch (ConfigUpdateFailed cuf) {
                    failedNodes.add(tmp);
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Error updating Routing Record at:" + tmp.getRoxAddress(), cuf, this);
                }
            }
        }
        // finished removing old config, now add new config
        // start with ancestors
        if (newParentNode.getParent() != null) {
            // notify parent of nodes child connection
            try {
                ConfigServices cs = (ConfigServices)
                    netSubsystem.getRPC().getService(
                    newParentNode.getRoxAddress(), ConfigServices.class);
                cs.addClientConnection(newNode.getConnectionDetails());
                // add static routes to the node's descendants
                addresses.clear();
                // Descendant addresses are still taken from oldNode because its children move to
                // newNode only at the end, after all remote updates.
                getChildConfigAddresses(addresses, oldNode);
                for (eRoutes = addresses.elements(); eRoutes.hasMoreElements();)
                    cs.addRoute((ConfigAddress) eRoutes.nextElement(),
                        newNode.getAddress());
            } catch (RPCException rpce) {
                failedNodes.add(newParentNode);
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error updating Transport Config information at:" + newParentNode.getRoxAddress(), rpce, this);
            } catch (ConfigUpdateFailed cuf) {
                failedNodes.add(newParentNode);
                if (Logger.isErrorEnabled(this))
                    Logger.error("Error updating Transport Config information at:" + newParentNode.getRoxAddress(), cuf, this);
            }
        } else {
            // notify parent of nodes child connection
            addClientConnection(newNode.getConnectionDetails());
            // add static routes to the node's descendants
            addresses.clear();
            getChildRoxAddresses(addresses, oldNode);
            for (eRoutes = addresses.elements(); eRoutes.hasMoreElements();)
                addRoute((RoxAddress) eRoutes.nextElement(),
                    newNode.getRoxAddress());
        }
         
        // Mirrors the removal walk for the new position: every ancestor above the new parent
        // routes the node and its descendants through tmpParent.
        tmp = newParentNode;
        for (RouteNode tmpParent;
            (tmpParent = tmp) != null
                && (tmp = tmp.getParent()) != null;) {
            if (tmp.getParent() == null) {
                addRoute(oldNode.getRoxAddress(), tmpParent.getRoxAddress());
                // add static routes to the node's descendants
                addresses.clear();
                getChildRoxAddresses(addresses, oldNode);
                for (eRoutes = addresses.elements(); eRoutes.hasMoreElements();)
                    addRoute((RoxAddress) eRoutes.nextElement(),
                        tmpParent.getRoxAddress());
            } else {
                try {
                    ConfigServices cs = (ConfigServices)
                        netSubsystem.getRPC().getService(tmp.getRoxAddress(),
                        ConfigServices.class);
                    // add static routes to the node itself
                    cs.addRoute(oldNode.getAddress(), tmpParent.getAddress());
                    // add static routes to the node's descendants
                    addresses.clear();
                    getChildConfigAddresses(addresses, oldNode);
                    for (eRoutes = addresses.elements();
                    eRoutes.hasMoreElements();)
                        cs.addRoute((ConfigAddress) eRoutes.nextElement(),
                            tmpParent.getAddress());
                } catch (RPCException rpce) {
                    failedNodes.add(tmp);
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Error updating Routing Record at:" + tmp.getRoxAddress(), rpce, this);
                } catch (ConfigUpdateFailed cuf) {
                    failedNodes.add(tmp);
                    if (Logger.isErrorEnabled(this))
                        Logger.error("Error updating Routing Record at:" + tmp.getRoxAddress(), cuf, this);
                }
            }
        }
        // replace the ldNode with one containing updated info
        // make changes to local config before finishing
        routeTree.deleteNode(oldNode);
        // migrate children to new node
        RouteNode[] children = oldNode.getChildren();
        // Children are read from oldNode after deleteNode and attached to newNode before newNode
        // enters the tree under its new parent.
        for (int i = 0; i < children.length; ++i)
            newNode.addChild(children[i]);
        routeTree.addNode(newParentNode, newNode);
        
        // add a failure entry to cause this update to be reversed.
        failedNodes.add(oldNode);
    }
    
    /**
     * Auxiliary method to retrieve the RoxAddresses of the children nodes
     * of a given node.
     */
    private void getChildRoxAddresses(Vector addresses, RouteNode node) {
        // Depth-first, each child before its own descendants. The node itself is not included, and
        // a leaf adds nothing.
        RouteNode[] kids = node.getChildren();
        for (int i = 0; i < kids.length; ++i) {
            addresses.add(kids[i].getRoxAddress());
            getChildRoxAddresses(addresses, kids[i]);
        }
    }
    
    /**
     * Auxiliary method to retrieve the ConfigAddresses of the children nodes
     * of a given node.
     */
    private void getChildConfigAddresses(Vector addresses, RouteNode node) {
        RouteNode[] kids = node.getChildren();
        for (int i = 0; i < kids.length; ++i) {
            addresses.add(kids[i].getAddress());
            getChildConfigAddresses(addresses, kids[i]);
        }
    }
    
    /**
     * Retrieves the route, if it exists, from the root node to the <code>dest</code>.
     * 
     * @return an array of <code>RoxAddress</code> objects representing the
     * route to the destination.
     */
    public RoxAddress[] getRouteTo(RoxAddress dest)
        throws TransportConfigException
    {
        // Collects dest and then each ancestor up to the root, then reverses the list, so the
        // result starts at the root and ends at dest. Example: D under B under A under root R
        // gives [D, B, A, R], reversed to [R, A, B, D]. Both ends are included, and an unknown
        // dest throws instead of returning an empty array.
        Vector route = new Vector();
        RouteNode node = routeTree.getNodeForAddress(dest);
        if (node == null) throw new TransportConfigException(
            NetMessageCode.TRNS_GET_ROUTE_NODE_NOT_FOUND,
            new String[] { dest.toString() });
        RouteNode parent = node;
        route.add(node.getRoxAddress());
        while((parent = parent.getParent()) != null)
            route.add(parent.getRoxAddress());
        RoxAddress[] routeArray = (RoxAddress[])
            route.toArray(new RoxAddress[route.size()]);
        // reverse the order of the array
        for (int i = 0, j = routeArray.length - 1; i < j; ++i, --j) {
            // swap routeArray[i] and routeArray[j]
            RoxAddress tmp = routeArray[i];
            // With an odd length the middle element stays put, because the loop stops when i meets
            // j.
            routeArray[i] = routeArray[j];
            routeArray[j] = tmp;
        }
        return routeArray;
    }
    
    /**
     * A convenience method for adding a static route to this local node.
     */
    private void addRoute(RoxAddress destination, RoxAddress nextHop) {
        rTable.addStaticRoute(destination, nextHop); 
    }
    
    /**
     * A convenience method for removing a static route from the local node.
     */
    private void removeRoute(RoxAddress destination)
        throws TransportException
    {
        rTable.removeStaticRoute(destination);
    }
    
    /**
     * A convenience method for adding a client connection to the local node
     */
    private void addClientConnection(ConnectionSetupAttribute csa)
        throws TransportException
    {
        cManager.addClientConnection(csa);
    }
    
    /**
     * A convenience method for removing a client conenction from the local node    
     */
    private void removeClientConnection(ConnectionSetupAttribute csa)
        throws TransportException
    {
        cManager.removeClientConnection(csa);
    }
    
    /**
     * Add the static routes and the client connections to the network topology.
     *  
     * @return The rox address that this node should use to advertise itself to
     *          others, or <code>null</code> if none is known.
     */
    public RoxAddress initTransport(RouteTable rTable,
        ConnectionManager cManager)
        throws TransportException, TransportConfigException,
        RouteTranslationException, UnsupportedSubsystemException
    {
        // postInit must run first so routeTree exists for getRootTransportConfig, and it also
        // registers this object for hostDb changes. The root node's config is what this local node
        // installs.
        postInit(true);
        
        this.rTable = rTable;
        this.cManager = cManager;
        TransportConfig tConfig = getRootTransportConfig();
        Hashtable routes = tConfig.getRoutes();
        // Route keys and values are ConfigAddresses, translated to RoxAddresses for rTable.
        for (Enumeration enu = routes.keys(); enu.hasMoreElements();) {
            Object key = enu.nextElement();
            rTable.addStaticRoute(((ConfigAddress) key).getRoxAddress(),
                ((ConfigAddress)routes.get(key)).getRoxAddress());
        }
        ConnectionSetupAttribute [] setupAttrib =
            tConfig.getClientConnectionAttributes();
        for (int i = 0; i < setupAttrib.length; ++i)
            cManager.addClientConnection(setupAttrib[i]);
        setupAttrib = tConfig.getServerConnectionAttributes();
        for (int i = 0; i < setupAttrib.length; ++i)
            cManager.addServerConnection(setupAttrib[i]);

        RoxAddress address = null;
        // setupAttrib now holds the server attributes. createTransportConfigForNode adds only the
        // root's own, so the advertised address comes from it, and null is returned only when none
        // exists.
        if(setupAttrib.length > 0)
        {
            address = new RoxAddress(setupAttrib[0].getAddress(), setupAttrib[0].getPort());
        }
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("LocalAddr:" + address + ":routes:" + routes, this);
        }
        return address; 
    }
    
    /**
     * A subroutine used only by Host Update methods, which should be called
     * to insure that all network updates have been successful. If the
     * update was not successful, an appropriate exception is thrown
     * to indicate the failed network nodes. The hostDb can use this information
     * to back out changes it has made, and notify client applications of the
     * failure.
     */
    private void checkFailedNodes(FailedNodeSet updateNodes, FailedNodeSet addNodes)
        throws TransportConfigUpdateFailure
    {
        // Throws only when updateNodes is non-null and non-empty; a null set counts as no
        // failures.
        if (updateNodes != null && !updateNodes.isEmpty()) {
            TransportConfigUpdateFailure tcuf =
                new TransportConfigUpdateFailure(updateNodes, addNodes);
            if (Logger.isDebugEnabled(this))
                Logger.debug("Throwing update failure", tcuf, this);
            throw tcuf;
        }
    }
    
    /**
     * Logs all of the current routes.
     */
    public void logRouteTree() {
       if (Logger.isInfoEnabled(this))
           Logger.info("RouteTree:"+routeTree, this);
    }
    
    //
    // validation methods
    //
    /**
     * A method intended to be used during a host notification transaction, 
     * which asks the listener only to validate that a host can be added
     * successfully to the database. Implementors of this method should
     * attempt to determine whether the change to the database would be made
     * successfully, but should not affect the actual database. If this method
     * returns, it is implied that the notification was successful.
     */
    public void validateHostAdded(Host host) throws UpdateNotAcceptedException {
        // Each app is checked against the current tree alone. An app whose parent is another app
        // of the same new host is rejected unless that parent is already in the tree.
        AppInstance[] appInstances = host.getAppInstances();
        for (int i = 0; i < appInstances.length; ++i) {
            validateAppInstanceAdd(appInstances[i]);
        }
    }

    /**
     * A method intended to be used  during a host notification transaction,
     * which asks the listening hostdb subsystem to validate that a host
     * can be successfully updated in the database. Implementors of this
     * method should attempt to determine whether the change to the database
     * would be made successfully, but should not affect the actual database.
     * If this method returns, it is implied that the notification was
     * successful.
     */
    public void validateHostUpdated(Host newHost, Host oldHost)
        throws UpdateNotAcceptedException
    {
        // Validation follows the order of hostUpdated but only reads the current tree. A parent
        // that this same update would add, such as a new LD, is not found when checking an RA
        // placed under it.
        if (Logger.isDebugEnabled(this))
            Logger.debug("Host Updated:"+newHost, this);
        AppInstance oldRA = oldHost.getAppRA();
        AppInstance oldLD = oldHost.getAppLD();
        AppInstance newRA = newHost.getAppRA();
        AppInstance newLD = newHost.getAppLD();
        // look for removed App Instances
        // remove RA
        boolean raDeleted = false;
        if ((oldRA != null && newRA == null)
        || (oldRA != null && newRA != null && checkModifiedAppInstance(oldRA, newRA))) {
            validateAppInstanceDelete(oldRA);
            raDeleted = true;
        }
        // remove LD
        if (oldLD != null && newLD == null) {
            validateAppInstanceDelete(oldLD);
        }
        // update LD
        boolean ldModified = false;
        
        if (oldLD != null && newLD != null && checkModifiedAppInstance(oldLD, newLD)) {
            validateUpdateLD(oldLD, newLD);
            ldModified = true;
        }
        // add LD
        if (oldLD == null && newLD != null) validateAppInstanceAdd(newLD);
        // add RA
        if ((oldRA == null && newRA != null) 
        || (oldRA != null && newRA != null && checkModifiedAppInstance(oldRA, newRA))) {
            // After the RA add check, the update is refused if the LD is modified in the same
            // update and the RA hangs under it: the new RA under the new LD, or the old RA under
            // the old LD.
            validateAppInstanceAdd(newRA);
            // see if either RA or LD are being added or updated (one being added and LD being moved)
            if (ldModified 
                && (newRA.getParentID().equals(newLD.getID()) 
                    || (oldRA != null && oldRA.getParentID().equals(oldLD.getID()))))
                throw new UpdateNotAcceptedException(NetMessageCode.TRNS_HOSTDB_UPDHOST_INV_RA_LD_MOD.roxMessage());
        }
    }
    
    /**
     * Asks the listener only to validate that a host can be deleted
     * successfully from the database. Implementors of this method should
     * attempt to determine whether the change to the database would be made
     * successfully, but should not affect the actual database. If this method
     * returns, it is implied that the notification was successful.
     */
    public void validateHostDeleted(Host host) throws UpdateNotAcceptedException {
        AppInstance[] appInstances = host.getAppInstances();
        for (int i = 0; i < appInstances.length; ++i) {
            validateAppInstanceDelete(appInstances[i]);
        }
    }
    
    
    private void validateAppInstanceAdd(AppInstance appInstance)
        throws UpdateNotAcceptedException
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Validating add app:"+appInstance, this);
        AppInstanceID parentId = appInstance.getParentID();
        RouteNode parentNode = routeTree.getNodeForApp(parentId);
        RouteNode node;
        // TransportException is caught too, so any failure to build the setup attribute becomes a
        // rejection rather than escaping validation.
        try {
            node = new RouteNode(appInstance.getID(),
                HostDbRouteTree.createSetupAttribute(appInstance));
        } catch (RouteTranslationException rte) {
            throw new UpdateNotAcceptedException(
                NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_INFO.roxMessage(),
                rte);
        } catch (TransportException tex) {
            throw new UpdateNotAcceptedException(
                NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_INFO.roxMessage(),
                tex);
        }
        if (parentNode == null) throw new UpdateNotAcceptedException(
            NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_PARENT.roxMessage(
            new String[] { parentId.toString() }));
        validateNetworkCycle(parentNode, node);
    }
    
    /**
     * Same lookups as deleteAppInstance, with no children check. Only the LD removal in
     * hostUpdated refuses a node with children.
     */
    private void validateAppInstanceDelete(AppInstance appInstance)
        throws UpdateNotAcceptedException
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Validating delete app:"+appInstance, this);
        appInstance.getParentID();
        RouteNode node = routeTree.getNodeForApp(appInstance.getID());
        if (node == null) throw new UpdateNotAcceptedException(
            NetMessageCode.TRNS_CONFIG_DEL_APP_NOT_FOUND.roxMessage(
            new String[] { appInstance.toString() }));
        RouteNode parentNode = node.getParent();
        if (parentNode == null) throw new UpdateNotAcceptedException(
            NetMessageCode.TRNS_CONFIG_DEL_APP_NO_PARENT.roxMessage(
            new String[] { node.toString() }));
    }
    
    private void validateUpdateLD(AppInstance oldLD, AppInstance newLD)
        throws UpdateNotAcceptedException
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Validating update LD, OLD:"+oldLD+":NEW:"+newLD, this);
        
        // get old RouteNode, and old parent nodes
        RouteNode oldNode = routeTree.getNodeForApp(oldLD.getID());
        if (oldNode == null) throw new UpdateNotAcceptedException(
            NetMessageCode.TRNS_CONFIG_DEL_APP_NOT_FOUND.roxMessage(
            new String[] { oldLD.toString() }));
        RouteNode oldParentNode = oldNode.getParent();
        if (oldParentNode == null) throw new UpdateNotAcceptedException(
            NetMessageCode.TRNS_CONFIG_DEL_APP_NO_PARENT.roxMessage(
            new String[] { oldNode.toString() }));
        
        // get new node and parent node
        RouteNode newNode;
        try {
            newNode = new RouteNode(newLD.getID(),
                HostDbRouteTree.createSetupAttribute(newLD));
        } catch (RouteTranslationException rte) {
            throw new UpdateNotAcceptedException(
                NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_INFO.roxMessage(),
                rte);
        } catch (TransportException tex) {
            throw new UpdateNotAcceptedException(
                NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_INFO.roxMessage(),
                tex);
        }
        RouteNode newParentNode =
            routeTree.getNodeForApp(newLD.getParentID());
        if (newParentNode == null) throw new UpdateNotAcceptedException(
            NetMessageCode.TRNS_CONFIG_ADD_APP_INVALID_PARENT.roxMessage(
            new String[] { newLD.getParentID().toString() }));
        validateNetworkCycle(newParentNode, newNode);
    }
    
    
    
    /**
     * Check to see if the node being added under the given parent creates a
     * cycle in the network.
     */
    private void validateNetworkCycle(RouteNode parent, RouteNode node)
        throws UpdateNotAcceptedException
    {
        // Collects app IDs from the new node up to the root. Meeting an ID already in the set
        // means either the node would become its own ancestor, as when an LD is moved under one of
        // its own descendants, or the parent chain already loops. Stopping there also keeps the
        // walk from running forever. For an ID not yet in the tree only the second case can occur.
        HashSet nodeSet = new HashSet();
        nodeSet.add(node.getAppId());
        for (RouteNode tmp = parent; tmp != null; tmp = tmp.getParent()) {
            if (nodeSet.contains(tmp.getAppId())) {
                throw new UpdateNotAcceptedException(
                    NetMessageCode.TRNS_CONFIG_ADD_APP_NET_CYCLE.roxMessage(
                    new String[] { tmp.getRoxAddress().toString() }));
            }
            nodeSet.add(tmp.getAppId());
        }
    }
    
    /**
     * Encaspsualate FailedNode information in a class, to more efficiently 
     * keep track of the App instance information and roxAddresses of the 
     * various nodes of the agent network.
     */
    private static class FailedNode {
        private RoxAddress addr;
        private AppInstanceID appID;
        FailedNode(RouteNode node) {
            addr = node.getRoxAddress();
            appID = node.getAppId();
        }
        public AppInstanceID getAppInstanceID() {
            return appID;
        }
        public String toString() {
            return addr + "{ID=" + appID + "}";
        }
        /**
         * Hashes on addr only. This agrees with equals, because equal nodes share addr, and nodes
         * at one address with different app IDs stay distinct entries.
         */
        public int hashCode() {
            return addr.hashCode();
        }
        
        public boolean equals(Object obj) {
            FailedNode node;
            return (obj instanceof FailedNode
                && (node = (FailedNode) obj) != null
                && (addr == null ? node.addr == null : addr.equals(node.addr))
                && (appID == null ? node.appID == null : appID.equals(node.appID))
            );
        }
    }
    
    /**
     * Auxiliary class to mange sets of FailedNodes
     */
    static class FailedNodeSet {
        /**
         * Because this is a set, a node that fails several calls in one update is recorded once.
         */
        private HashSet nodeSet = new HashSet();
        void add(RouteNode node) {
            nodeSet.add(new FailedNode(node));
        }
        boolean isEmpty() {
            return nodeSet.isEmpty();
        }
        
        Vector getFailedAppIDs() {
            Vector v = new Vector();
            
            // Iteration follows HashSet order, so the returned IDs come in no defined order.
            Iterator iter = nodeSet.iterator();
            while (iter.hasNext())
            {
                FailedNode node = (FailedNode) iter.next();
                v.add(node.getAppInstanceID());
            }
        	
            return v;
        }
        
        public String toString() {
            return nodeSet.toString();
        }
    }
    
}
