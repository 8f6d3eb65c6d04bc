package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.sun.n1.sps.plugin.browse.BrowserFilter;
import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * The BrowserNode insulates client code from the actual underlying stickydata
 * storage mechanism used for node retrieval.
 */
public class BrowserNode {
    private RPCReadNode mNode;
    private HierarchyBrowserLoader mLoader;
    private BrowserState mState;
    private HostID mHostID;
    private String mCompType;
    private String mBrowserType;
    private String mFilterName;
    private BrowserNode mParent;
    private BrowserFilter[] mAvailableFilters;

    /**
     * Create a BrowserNode for the specified location.
     */
    BrowserNode(HierarchyBrowserLoader loader, BrowserState state, HostID hostID, String compType,
                String browserType, String location)
            throws HierarchyException, RPCException {

        // Get the ancestry of the new browser node
        RPCReadNode[] nodes = loader.getNode(state, location);

        // Create the top node
        BrowserNode bNode = new BrowserNode(nodes[0], loader, state, hostID, compType, browserType);

        // Now create descendants based on returned list
        for (int i = 1; i < nodes.length; i++)
            bNode = new BrowserNode(nodes[i], bNode);

        // Copy the fields from the node we created
        mNode = bNode.mNode;
        mLoader = bNode.mLoader;
        mState = bNode.mState;
        mHostID = bNode.mHostID;
        mCompType = bNode.mCompType;
        mBrowserType = bNode.mBrowserType;
        mFilterName = bNode.mFilterName;
        mAvailableFilters = bNode.mAvailableFilters;
        // This node takes the place of the last node in the ancestry: it gets the same RPC node
        // and parent as the last one built. The loop above needs nodes[0] to exist, and the loader
        // throws instead of returning an empty ancestry when nothing is at the location.
        mParent = bNode.mParent;
    }

    /**
     * Builds the top of a chain. It fetches the session's filters over RPC. Selecting the first
     * filter also sends setFilterName to the loader, so creating a top node changes the filter of
     * the whole session.
     */
    private BrowserNode(RPCReadNode node, HierarchyBrowserLoader loader, BrowserState state,
                        HostID hostID, String compType, String browserType)
            throws HierarchyException, RPCException {

        mNode = node;
        mLoader = loader;
        mState = state;
        mHostID = hostID;
        mCompType = compType;
        mBrowserType = browserType;
        mAvailableFilters = loader.getAvailableFilters(state);
        // With no filters available the filter name stays null.
        if (mAvailableFilters.length > 0)
            setFilterName(mAvailableFilters[0].getName());
        mParent = null;
    }

    /**
     * A child shares the loader, session state and filter array with its parent. It copies the
     * filter name as it is now, so a later setFilterName on the parent does not change children
     * that already exist.
     */
    private BrowserNode(RPCReadNode node, BrowserNode parent) {
        mNode = node;
        mLoader = parent.mLoader;
        mState = parent.mState;
        mHostID = parent.mHostID;
        mCompType = parent.mCompType;
        mBrowserType = parent.mBrowserType;
        mFilterName = parent.mFilterName;
        mAvailableFilters = parent.mAvailableFilters;
        mParent = parent;
    }

    /**
     * Gets the local name of the node. e.g. "Folder1".
     */
    public String getLocalName() {
        return (mNode.getLocalName());
    }

    /**
     * Gets the display name of the node, which includes any necessary
     * designators such as ":".
     * <p/>
     * e.g. "Folder1".
     */
    public String getDisplayName() {
        return (mNode.getDisplayName());
    }

    /**
     * Gets a the full name of the node, which is unique within the hierarchy of
     * the specified domain. e.g. "RootNode/Container1/Folder1/StrangeSub./Deep./Name"
     */
    public String getFullName() {
        return (mNode.getFullName());
    }

    /**
     * Gets a string that can be used to retrieve the resource associated with
     * this node. e.g. "RootNode/Container1/Folder1/StrangeSub/Deep/Name"
     */
    public String getResourceName() {
        return (mNode.getResourceName());
    }

    /**
     * Gets the name of the component type that was used in the process of
     * browsing this node.
     */
    public String getComponentTypeName() {
        return (mCompType);
    }

    /**
     * The type of Browser that was used to retrieve this node.
     */
    public String getBrowserType() {
        return (mBrowserType);
    }

    /**
     * Gets the ID of the host that this node came from.
     */
    public HostID getHostID() {
        return (mHostID);
    }

    /**
     * Gets the name of the filter intended to be associated with this node.
     * This should be the filter used when retrieving the children of this
     * node.
     */
    public String getFilterName() {
        return (mFilterName);
    }

    /**
     * Gets the variable settings source with attached attributes for this node.
     */
    public VariableSettingsSource getAttributes() {
        return (mNode.getAttributes());
    }

    /**
     * Returns <CODE>true</CODE> if this Node is a container, otherwise
     * <CODE>false</CODE>.
     */
    public boolean isContainer() {
        return (mNode.isContainer());
    }

    /**
     * Returns <CODE>true</CODE> if this Node is meant to be exported,
     * otherwise <CODE>false</CODE>.
     */
    public boolean isExportable() {
        return (mNode.isExportable());
    }

    /**
     * Returns <CODE>true</CODE> if this Node is the root Node in the
     * hierarchy, otherwise <CODE>false</CODE>.
     */
    public boolean isRoot() {
        // Only top nodes built by the private loader constructor have a null parent. A node from
        // the public constructor is the root only when its location has no ancestors.
        return (mParent == null);
    }

    /**
     * Gets the parent of this node, or <code>null</code> if this is the root
     * node.
     */
    public BrowserNode getParent() {
        return (mParent);
    }

    /**
     * Sets the re-scan behavior for the browsing session of this node.
     *
     * @param filterName the name of the filter to scan with. This filter must
     *                   be part of the set of available filters associated with this node.
     * @see #getAvailableFilters()
     */
    public void setFilterName(String filterName) throws HierarchyException, RPCException {
        // The loader is called first, so if it throws, the stored name is left unchanged. The
        // filter belongs to the session shared by every node with this state. Other nodes keep
        // their old mFilterName.
        mLoader.setFilterName(mState, filterName);
        mFilterName = filterName;
    }

    /**
     * Gets the children of this node.
     *
     * @return an array of BrowserNode objects that represent this node's
     * children. If this node has no children an empty array will be
     * returned--null will never be returned by this method.
     * @throws HierarchyException if this node is a terminal node.
     */
    public BrowserNode[] getChildren() throws HierarchyException, RPCException {
        // Make sure this is not a terminal node
        if (!isContainer())
            throw HierarchyException.requestChildrenForTerminalNode(getFullName());

        // Get children nodes
        RPCReadNode[] nodes = mLoader.getChildren(mState, mNode);
        BrowserNode[] children = new BrowserNode[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            children[i] = new BrowserNode(nodes[i], this);
        return (children);
    }

    /**
     * Gets the list of filters which may be used to browse this node.
     */
    public BrowserFilter[] getAvailableFilters() {
        // The same array is handed to every node in the session and to callers, so changing its
        // contents affects them all.
        return (mAvailableFilters);
    }

    /**
     * Gets a source information object that describes the source of this
     * node.
     */
    public SourceInfo getSourceInfo() {
        return (new SourceInfo(mHostID, mBrowserType, getFullName(), getResourceName()));
    }

    /**
     * Closes the session associated with this node. This causes the Browser
     * resources associated with this node to be freed. This should be called
     * when the application is done with this node.
     */
    public void closeSession() throws RPCException {
        // Frees the whole session, not just this node. Every node sharing this state then fails
        // with sessionDataExpired on its next loader call.
        mLoader.closeSession(mState);
    }
}
