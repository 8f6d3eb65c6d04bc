/*
 * Maps each destination RoxAddress to a next-hop entry tagged as static, connection or packet, and
 * falls back to a default hop when a lookup finds no entry. A packet route rides on an existing
 * connection, so addPacketRoute also records the destination in connectionPacketRoutes under that
 * connection's remote address. removeConnectionRoute then uses that record to drop those packet
 * routes along with the connection route. The connection and packet methods lock routes so the two
 * maps change together. Removing a static route throws on an unknown or differently typed entry,
 * while removing a connection route only logs.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.logger.Logger;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class RouteTable
{

    /**
     * These type codes are stored in RouteEntry.type and also index routeTypes, so 1 prints as
     * "Static".
     */
    private static final int ROUTE_TYPE_STATIC = 1;
    private static final int ROUTE_TYPE_CONNECTION = 2;
    private static final int ROUTE_TYPE_PACKET = 3;

    /**
     * Index 0 is not used as a type by any entry created here.
     */
    private static final String[] routeTypes = {"none","Static","Connection","Packet"};

    public static final int PACKET_ROUTE_COUNTER_INIT=3;
    public static final int PACKET_ROUTE_TIMEOUT_FREQ=5;
    
    /**
     * Package-private, so only code in this package can build a table.
     */
    RouteTable()
    {
    }

    /**
     * Add a static route.
     * @param destination The destination address.
     * @param nextHop The next hop.
     */
    public void addStaticRoute(RoxAddress destination,
                               RoxAddress nextHop)
    {
        // put replaces any existing entry for the destination whatever its type, including a
        // connection or packet route.
        routes.put(destination,new RouteEntry(nextHop,ROUTE_TYPE_STATIC));
    }

    /**
     * Remove a static route
     * @param destination the destination address.
     */
    public void removeStaticRoute(RoxAddress destination) throws TransportException
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("remove static route:"+destination,this);
        }
        RouteEntry re = null;
        if ((re = (RouteEntry)routes.get(destination)) == null)
        {
            throw new TransportException(NetMessageCode.TRNS_STATIC_ROUTE_REMOVE_DEST_UNKNOWN,
                                         new String[] {destination.toString(),
                                                       toString()});
        }
        // Connection and packet routes can't be removed through this public call, which keeps them
        // tied to their connection.
        if (re.type != ROUTE_TYPE_STATIC)
        {
            throw new TransportException(NetMessageCode.TRNS_STATIC_ROUTE_REMOVE_DIFF_TYPE,
                                         new String[] {destination.toString(),
                                                       re.toString(),
                                                       toString()});
        }
        routes.remove(destination);
    }
    
    /**
     * Return the next hop address for a destination.
     * @param destination The destination address.
     * @return The next hop.
     */
    RoxAddress getNextHop(RoxAddress destination) throws NoRouteToHost
    {
        // The exact entry wins; the default is used only when the destination has no entry of any
        // type.
        RouteEntry hop = (RouteEntry)routes.get(destination);
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("dest:"+destination+":hop:"+hop+":routes:"+this,this);
        }
        if (hop == null)
        {
            // A null default, as set by setDefaultRoute(null), means there is no fallback.
            if (defaultRoute == null)
            {
                throw new NoRouteToHost(NetMessageCode.TRNS_NO_ROUTE_FOUND,
                                        new String[] {destination.toString()});
            }
            else
            {
                return defaultRoute;
            }
        }
        
        return hop.hop;
    }

    void addConnectionRoute(RoxAddress destination,RoxAddress nextHop)
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Adding connection route:"+destination+":next:"+nextHop,this);
        }
        // Overwrites any earlier entry for the destination, including a static one.
        routes.put(destination,new RouteEntry(nextHop,ROUTE_TYPE_CONNECTION));
    }

    /**
     * Remove a route from this object.
     * @param destination The destination address.
     */
    void removeConnectionRoute(RoxAddress destination)
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("remove connection route:"+destination,this);
        }
        RouteEntry re = null;
        // Locking routes keeps this removal atomic with respect to addPacketRoute, which locks the
        // same object, so a packet route can't be attached to a connection midway through its
        // removal.
        synchronized(routes)
        {
            // An unknown destination is only logged here, unlike removeStaticRoute, which throws.
            if ((re = (RouteEntry)routes.get(destination)) == null)
            {
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error("remove connection route for unknown destination"+
                                 destination+":"+this,this);
                }
            }
            else if (re.type != ROUTE_TYPE_CONNECTION)
            {
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error("remove connection route for different route type, dest:"+
                                 destination+":"+"route entry:"+re+":"+this,this);
                }
            }
            else
            {
                routes.remove(destination);
                if (Logger.isDebugEnabled(this))
                {
                    Logger.debug("connectionPacketRoutes:"+connectionPacketRoutes,this);
                }
                // Packet routes were recorded under the connection's remote address, which is the
                // destination of the connection route being removed.
                HashSet packetRouteSet = (HashSet)connectionPacketRoutes.get(destination);
                if (packetRouteSet != null)
                {
                    Iterator iter = packetRouteSet.iterator();
                    RoxAddress address;
                    while(iter.hasNext())
                    {
                        address = (RoxAddress)iter.next();
                        re = (RouteEntry)routes.get(address);
                        // the packet route may already have been removed or replaced
                        if (re != null && re.type == ROUTE_TYPE_PACKET)
                        {
                            routes.remove(address);
                            if (Logger.isInfoEnabled(this))
                            {
                                Logger.info("Removing packet route for:"+address,this);
                            }
                        }
                    }
                    // The set is dropped after its members are handled, so the next addPacketRoute
                    // for this connection starts a fresh set.
                    connectionPacketRoutes.remove(destination);
                }
            }
        }
    }

    /**
     * Add a packet route. I.e. a route that is not established with
     * an actual connection.
     * @param destination The destination address.
     * @param connRemoteAddr The address of the connection to use.
     */
    void addPacketRoute(RoxAddress destination,RoxAddress connRemoteAddr)
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Adding packet route:"+destination+","+connRemoteAddr,this);
        }
        RouteEntry re = null;
        synchronized(routes)
        {
              // An existing route of any type wins: a packet route is added only for a destination
              // with no entry, so it never overrides a static or connection route.
              if ((re = (RouteEntry)routes.get(destination)) == null)
              {
                  routes.put(destination,new RouteEntry(connRemoteAddr,ROUTE_TYPE_PACKET));
                  // Example: packet routes to A and B through connection C give {C -> {A, B}};
                  // removing C's connection route later removes the routes to A and B.
                  HashSet packetRouteSet = (HashSet)connectionPacketRoutes.get(connRemoteAddr);
                  if (packetRouteSet == null)
                  {
                      packetRouteSet = new HashSet();
                      connectionPacketRoutes.put(connRemoteAddr,packetRouteSet);
                  }
                  packetRouteSet.add(destination);
              }
        }
    }

    void setDefaultRoute(RoxAddress defaultHop)
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Set default route to:"+defaultHop,this);
        }
        // Passing null clears the fallback, so getNextHop throws NoRouteToHost for unknown
        // destinations.
        defaultRoute = defaultHop;
    }

    /**
     * Fixed pair of next hop and type code, created only by this table.
     */
    private static class RouteEntry
    {
        RouteEntry(RoxAddress hop,int type)
        {
            this.hop = hop;
            this.type = type;
        }
        public String toString()
        {
            // type indexes routeTypes, so it has to be one of the type codes above.
            return "RouteEntry:hop:"+hop+":type:"+routeTypes[type];
        }
        final RoxAddress hop;
        final int type;
    }

    /*
     * {RoxAddress(destination) -> RouteEntry(nextHop,type)}
     */
    private Hashtable routes = new Hashtable();
    /**
     * Fallback hop returned by getNextHop; null means none.
     */
    private RoxAddress defaultRoute = null;
    /**
     * Maps a connection's remote address to the HashSet of destinations routed through it by
     * packet routes.
     */
    private Hashtable connectionPacketRoutes = new Hashtable();

    public String toString()
    {
        // Used in exception arguments and debug logs, so it shows both maps and the default.
        return "RouteTable:routes:"+routes+":default:"+defaultRoute+"packetRoutes:"+connectionPacketRoutes;
    }
}
