package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria;
import com.ellebex.util.logger.Logger;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * RouteNode tree representation.  Stores map of RoxAddresses to RouteNodes and
 * of AppInstanceIDs to RouteNodes.  Encapsulates construction and traversal of
 * tree.
 */
final class HostDbRouteTree {

  /**
   * Root of route tree.
   */
  private RouteNode       rootNode;

  /**
   * Map of HostDb ids to RouteNode objects.
   */
  private Hashtable hostNodeMap;

  /**
   * Map of RoxAddress(s) to RouteNode objects.
   */
  private Hashtable roxNodeMap;

  /**
   * Create a new HostDbRouteTree.  Fetch route information from the HostDB
   * creating a tree representation.
   */
  HostDbRouteTree() throws RouteTranslationException {
    // Both maps must exist before fetchRouteTree, which fills them while building the tree.
    hostNodeMap = new Hashtable();
    roxNodeMap = new Hashtable();
    rootNode = fetchRouteTree(hostNodeMap, roxNodeMap);

    // The guard avoids turning the whole tree into a string when debug logging is off.
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Tree:" + rootNode, this);
    }
  }


  /**
   * Find RouteNode object associated with given AppInstanceID.  Search
   * is done by consulting hostNodeMap.
   */
  public RouteNode getNodeForApp(AppInstanceID appId) {
    RouteNode rn;
    
    // Returns null when no node is registered for the id.
    rn = (RouteNode)hostNodeMap.get(appId);
    return rn;
  }


  /**
   * Find RouteNode object associated with given RoxAddress.  Search
   * is done by consulting roxNodeMap.
   */
  public RouteNode getNodeForAddress(RoxAddress rox) {
    RouteNode rn;

    rn = (RouteNode)roxNodeMap.get(rox);
    return rn;
  }


  /**
   * Return the root node of this tree.
   */
  public RouteNode getRootNode() {
    return rootNode;
  }


  /**
   * Add parent->child route to tree relationship.  This involves updating
   * the nodeMap as well as the tree structure.
   */
  public void addNode(RouteNode parent,
                      RouteNode child) {
    // Both maps are keyed by the child's address and app id. An existing entry under either key is
    // replaced.
    parent.addChild(child);
    roxNodeMap.put(child.getRoxAddress(),
                   child);
    hostNodeMap.put(child.getAppId(),
                    child);
  }


  /**
   * Remove parent>child route relationship from the tree.  This involves
   * updating both the tree structure as well as the nodeMap
   */
  public void deleteNode(RouteNode node) {
    // Only this node's own entries leave the maps. Entries of its descendants are kept.
    node.getParent().removeChild(node);
    roxNodeMap.remove(node.getRoxAddress());
    hostNodeMap.remove(node.getAppId());
  }


  /**
   * Fetch the route information from the host DB and create the internal
   * Tree representation.
   */
  static RouteNode fetchRouteTree(Hashtable hostNodeMap,
                                  Hashtable roxNodeMap)
                                                       throws RouteTranslationException {
    try {
      RouteNode root = null;

      PhysicalCriteria physCriteria = new PhysicalCriteria();
      // Physical hosts are included, and the cleared visibility filter keeps the query from
      // narrowing the host set.
      physCriteria.setIncludePhysical(true);

      HostSearchCriteria hostSrchCriteria = new HostSearchCriteria();
      hostSrchCriteria.setPhysicalCriteria(physCriteria);

      MultiHostQuery mhq = hostSrchCriteria.getAllHostsQuery();
      mhq.setVisibilityFilter(null);

      Host[] hosts = mhq.select();

      // Key is parents id, mapped to set of RouteNodes
      Hashtable childMap = new Hashtable();

      // First pass: one RouteNode per app instance. Children are grouped by parent id, because a
      // parent may appear later in the host order than its children.
      for (int i = 0; i < hosts.length; i++) {
        Host host = hosts[i];
        AppInstance[] appInstances = host.getAppInstances();
        for (int j = 0; j < appInstances.length; j++) {
          AppInstance appInstance = appInstances[j];
          ConnectionSetupAttribute csa = createSetupAttribute(appInstance);
          RouteNode routeNode = new RouteNode(appInstance.getID(),
                                              csa);
          
          RoxAddress address = routeNode.getRoxAddress();

          Set children;
          Object obj;

          // An app with no parent becomes the root. If several have none, the last one seen wins,
          // and the others are later reported as orphaned because nothing links to them.
          if (appInstance.getParentID() != null) {
            if ( (obj = childMap.get(appInstance.getParentID())) == null) {
              children = new HashSet();
              childMap.put(appInstance.getParentID(), children);
            } else {
              children = (Set)obj;
            }
            children.add(routeNode);
          } else {
            // No parent indicates root node
            root = routeNode;
          }

          // A repeated address across all hosts aborts the whole build, not just the entry.
          if ( (obj = roxNodeMap.get(address)) != null) {
            throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_DUPLICATE_ADDR,
                                                new String[] { obj.toString(),
                                                               routeNode.toString()} );
          } else {
            roxNodeMap.put(address,
                           routeNode);
          }
          
          // A repeated app id also aborts the build.
          if ( (obj = hostNodeMap.get(appInstance.getID())) != null) {
            throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_DUPLICATE_APP,
                                                new String[] { obj.toString(),
                                                               routeNode.toString() } );
          } else {
            hostNodeMap.put(appInstance.getID(),
                            routeNode);
          }
        }
      }

      // Link the nodes together in the tree.
      Enumeration keys = childMap.keys();
      // Second pass: link each grouped child to its parent. A parent id with no node of its own
      // fails with TRNS_HOSTDB_NO_PARENT.
      while (keys.hasMoreElements()) {
        AppInstanceID parentId = (AppInstanceID)keys.nextElement();
          
        RouteNode parent = (RouteNode)hostNodeMap.get(parentId);

        if (parent == null) {
          throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_NO_PARENT,
                                              new String[] { parentId.toString() } );
        }

        if (Logger.isDebugEnabled(HostDbRouteTree.class)) {
          Logger.debug("Handling node:" + parent, HostDbRouteTree.class);
        }
          
        Set children = (Set)childMap.get(parentId);
                  
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
          RouteNode routeNode = (RouteNode)iter.next();
          parent.addChild(routeNode);
        }
      }

      if (root == null) {
        throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_NO_ROOT_NODE,
                                            new String[] { roxNodeMap.toString() } );
      }

      // Take a copy of the list of nodes and remove the navigated nodes.
      Hashtable nodes = (Hashtable)roxNodeMap.clone();

      // The traversal removes every node reachable from the root from the copy. Anything left is
      // unreachable, for example a pair of apps naming each other as parent.
      traverseTree(root, nodes);

      if (nodes.size() > 0) {
        // Found nodes that weren't in the route tree.
        throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_ORPHANED_NODES,
                                            new String[] { nodes.toString() } );
      }

      return root;
    } catch (TransportException te) {
      throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_TRANSPORT_ERROR,
                                          te);
    } catch (PersistenceManagerException pme) {
      throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_ACCESS_ERROR,
                                          pme);
    } catch (RPCException rpc) {
      throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_ACCESS_RPC_ERROR,
                                          rpc);
    }
  }
    

  /**
   * For SSH connections, the app type is appended to the parameters. For example, "x=1" on an LD
   * app becomes "x=1,appType=ld", and empty parameters give ",appType=ld". SSH apps of other types
   * fail. getParameters must be non-null for the StringBuffer constructor.
   */
  static ConnectionSetupAttribute createSetupAttribute(AppInstance app)
                                                                       throws RouteTranslationException {
    StringBuffer parameters = new StringBuffer(app.getParameters());

    if (app.getConnectionType().equals(ConnectionType.SSH)) {
      parameters.append(",");
      parameters.append("appType");
      parameters.append("=");

      if (app.getType().equals(AppType.LD)) {
        parameters.append("ld");
      } else if (app.getType().equals(AppType.RA)) {
        parameters.append("ra");
      } else {
        throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_INVALID_CONNECTION,
                                            new String[] { app.getType().toString() } );
      }
    }

    return new ConnectionSetupAttribute(app.getIPAddress(),
                                        app.getPort(),
                                        app.getConnectionType(),
                                        parameters.toString());
  }


  /**
   * Removed the node from nodes, and recurse it's children, removing them from
   * nodes as well.  If recursion fails (child not in nodes) or node is not in
   * nodes, raise exception.
   */
  private static void traverseTree(RouteNode n,
                                   Hashtable nodes)
                                                   throws RouteTranslationException,
                                                   TransportException {
    RoxAddress address = n.getRoxAddress();
    
    // Using remove rather than get makes a second visit to the same address fail.
    Object obj = nodes.remove(address);

    if (obj == null) {
      throw new RouteTranslationException(NetMessageCode.TRNS_HOSTDB_TREE_TRAVERSAL,
                                          new String[] { n.toString() } );
    }

    RouteNode[] children = n.getChildren();

    // A null children array means the node is a leaf.
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        RouteNode cni = children[i];
        traverseTree(cni, nodes);
      }
    }
  }


  public String toString() {
    return new StringBuffer().
      append(getClass().getName()).
      append(":nodeMap:").
      append(roxNodeMap).
      append("\nhostNodeMap:").
      append(hostNodeMap).
      toString();
  }
}
