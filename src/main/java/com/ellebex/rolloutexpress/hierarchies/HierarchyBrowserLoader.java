package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.sun.n1.sps.plugin.browse.BrowserContext;

/**
 * The <B>HierarchyBrowserLoader</B> interface provides remote access to the
 * various hierarchy browsing capabilities.
 *
 */
interface HierarchyBrowserLoader extends RPCInterface {

    /**
     * Loads a session for a browser with the specified name
     * from the specified location with the specified context.
     */
    BrowserState loadBrowser(String className, String location, BrowserContext context)
            throws HierarchyException, RPCException;

    /**
     * Gets the node at the specified location, along with all of its
     * ancestors.  The nodes are ordered from top of the hierarchy
     * to bottom.  The first element in the returned array will be the top
     * of the hierarchy, e.g. arr[0] is an ancestor of arr[1].  The last
     * element in the array is the node that was requested by its location
     * string.
     *
     * @param state    the RPCStub for the BrowserNode to search from
     * @param location the location specified by a delimited
     *                 String e.g. RootNode/Container1/Folder1/StrangeSub/Deep/Name,
     *                 with: StrangeSub. and Deep. and Name as real names
     *                 that contain a '/'.
     * @return the ancestry from the top of the hierarchy down to the requested
     *         node.
     * @throws HierarchyException if there is no node at the location.
     */
    RPCReadNode[] getNode(BrowserState state, String location)
            throws HierarchyException, RPCException;

    /**
     * Gets the list of filters which may be used to browse this node.
     *
     * @param state the RPCStub for the BrowserNode to search from
     * @return An array of Filters
     */
    RPCFilter[] getAvailableFilters(BrowserState state)
            throws HierarchyException, RPCException;

    /**
     * Gets the children of the node represented by <CODE>rpcNode</CODE>.
     *
     * @throws HierarchyException if the node is a terminal node.
     */
    RPCReadNode[] getChildren(BrowserState state, RPCReadNode rpcNode)
            throws HierarchyException, RPCException;

    /**
     * Sets the filter to be used when rescanning the nodes.
     */
    void setFilterName(BrowserState state, String name)
            throws HierarchyException, RPCException;

    /**
     * Closes the session associated with this context. This causes all
     * Browser resources associated with this context to be freed. This
     * should be called when the application is done with this context.
     */
    void closeSession(BrowserState state) throws RPCException;
}
