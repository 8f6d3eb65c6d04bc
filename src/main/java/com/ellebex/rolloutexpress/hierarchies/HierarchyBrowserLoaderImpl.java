package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.SubsystemID;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.command.stickydata.Table;
import com.ellebex.rolloutexpress.plugin.ExecJavaExecutor;
import com.ellebex.rolloutexpress.plugin.LocalAgentContext;
import com.ellebex.rolloutexpress.plugin.PluginMessageHelper;
import com.ellebex.util.string.StringUtil;
import com.sun.n1.sps.plugin.browse.Browser;
import com.sun.n1.sps.plugin.browse.BrowserContext;
import com.sun.n1.sps.plugin.browse.BrowserDisplay;
import com.sun.n1.sps.plugin.browse.BrowserException;
import com.sun.n1.sps.plugin.browse.BrowserFactory;
import com.sun.n1.sps.plugin.browse.BrowserFilter;
import com.sun.n1.util.vars.VariableSettingsHolder;

import java.util.Date;
import java.util.LinkedList;

/**
 * The <B>HierarchyBrowserLoaderImpl</B> is an implementation of the
 * HierarchyBrowserLoader and is built to run at the AgentSide
 *
 *
 */
class HierarchyBrowserLoaderImpl
    implements HierarchyBrowserLoader
{
    /**
      * The SubsystemID corresponding to this class.
      */
    private static final SubsystemID CLASS_SUBSYSTEM_ID = new SubsystemID(HierarchyBrowserLoaderImpl.class.getName());

    /**
     * Time before sticky data is timed out.
    */
    private static final long STICKY_TIMEOUT = (1000 * 60 * 20);

    /**
     * The table of sticky data for this transaction.
    */
    private Table mStickyData;

    /**
     * The Agent this loader runs on.
     */
    private Agent mAgent;

    /**
     * Creates a new HierarchyBrowserLoaderImpl associated with the specified Agent.
     *
     * @param agent the Agent this loader runs on.
     */
    public HierarchyBrowserLoaderImpl(Agent agent)
    {
        mAgent = agent;
        // One table serves every browsing session on this agent. Sessions are kept apart by their
        // bag IDs.
        mStickyData = agent.getStickySubsystem().getTable(CLASS_SUBSYSTEM_ID);
    }

    /**
     * Retrieves a Browser instance from the specified browser factory class.
     * If the specified classname is null or empty, the method will throw
     * an exception.
     *
     * @param className the full classname for the browser factory.
     * @param agentPluginsDir the direcary where the classpath of the
     * plugin is located
     * @param context the BrowserContext object that describes the context of this
     * browsing operation.
     */
    public BrowserState loadBrowser(String className, String agentPluginsDir, BrowserContext context)
            throws HierarchyException
    {
        try
        {
            // Rejected before any class loading. This exception is rethrown unchanged by the first
            // catch instead of being wrapped.
            if (StringUtil.isEmpty(className))
            {
                throw HierarchyException.failedToLoadBrowser(className, agentPluginsDir);
            }

            Class browserFactoryClass = ExecJavaExecutor.loadClass(agentPluginsDir, className, false,
                                                                  mAgent.getExecJavaFileCache());

            // create an instance of the browser factory
            BrowserFactory browserFactory = (BrowserFactory) browserFactoryClass.newInstance();

            // set up the sps message helper
            PluginMessageHelper.getInstance().init(browserFactoryClass.getClassLoader());

            // The factory's class loader is used for both the message helper and the agent
            // context, so plugin classes and messages resolve against the plugin's own classpath.
            LocalAgentContext agentContext = new LocalAgentContext(browserFactoryClass.getClassLoader());

            // get a new browser from the factory
            Browser browser = browserFactory.getBrowser(context, agentContext);

            // get th display associated with this browser
            BrowserDisplay display = browser.getDisplay();

            // A new bag for each session lets closeSession remove the browser, the display and
            // every node stored later in one call.
            BagID browserBag = BagID.generateBagID();
            ItemID browserKey = mStickyData.addItem(browser, browserBag, stickyExpiration());
            ItemID displayKey = mStickyData.addItem(display, browserBag,
                                                                stickyExpiration());

            // the state refers to the sticky items for both the Browser and the BrowserDisplay
            return (new BrowserState(browserBag, browserKey, displayKey));
        }
        catch (HierarchyException ie)
        {
            // This catch must stay before the general one, or HierarchyExceptions would be wrapped
            // again. The general catch turns every other failure into failedToLoadBrowser,
            // including a class that is not a BrowserFactory.
            throw ie;
        }
        catch(Exception e)
        {
            throw HierarchyException.failedToLoadBrowser(className, agentPluginsDir, e);
        }
    }

    /**
     * Gets the node at the specified location, along with all of its
     * ancestors.  The nodes are ordered from top of the hierarchy
     * to bottom.  The first element in the returned array will be the top
     * of the hierarchy, e.g. arr[0] is an ancestor of arr[1].  The last
     * element in the array is the node that was requested by its location
     * string.
     *
     * @param state the RPCStub for the BrowserNode to search from
     * @param location the location specified by a delimited
     * String e.g. RootNode/Container1/Folder1/StrangeSub/Deep/Name,
     * with: StrangeSub. and Deep. and Name as real names
     * that contain a '/'.
     * @return the ancestry from the top of the hierarchy down to the requested
     * node.
     * @throws HierarchyException if there is no node at the location.
     */
    public RPCReadNode[] getNode(BrowserState state, String location)
        throws HierarchyException
    {
        try
        {
            checkSessionData(state);
            Browser browser = getBrowserFromSession(state);
            BrowserDisplay display = (BrowserDisplay) mStickyData.getItem(state.getDisplayKey());
            BagID browserBag = state.getBagKey();
            // The plugin browser interprets the location. A null result becomes noSuchNode.
            com.sun.n1.sps.plugin.browse.BrowserNode node = browser.getNode(location);
            if (node == null)
                throw PluginHierarchyException.noSuchNode(location);

            // Starting from the leaf node and going up to the
            // top-level node, add the nodes to a list.
            LinkedList ancestry = new LinkedList();
            // addFirst while climbing puts the top node at index 0. For example, leaf C under B
            // under A gives [A, B, C].
            while (node != null) {
                ancestry.addFirst(node);
                node = node.getParent();
            }

            RPCReadNode[] rpcAncestry = new RPCReadNode[ancestry.size()];
            rpcAncestry[0] = convertAndStore((com.sun.n1.sps.plugin.browse.BrowserNode) ancestry.getFirst(),
                                                             null,
                                                             display,
                                                             null,
                                                             browserBag);
            // The order matters. Each node is converted with the previous node as its parent, and
            // rpcAncestry[i-1] must already hold the parent's full name.
            for (int i = 1; i < rpcAncestry.length; ++i)
                rpcAncestry[i] = convertAndStore((com.sun.n1.sps.plugin.browse.BrowserNode) ancestry.get(i),
                                                                 (com.sun.n1.sps.plugin.browse.BrowserNode)
                                                                 ancestry.get(i-1),
                                                                 display,
                                                                 rpcAncestry[i-1],
                                                                 browserBag);

            return rpcAncestry;
        }
        catch (BrowserException e)
        {
            throw new HierarchyException(e);
        }
    }

    /**
     * Gets the list of filters which may be used to browse this node.
     * @param state the RPCStub for the BrowserNode to search from
     * @return An array of Filters
     */
    public RPCFilter[] getAvailableFilters(BrowserState state)
        throws HierarchyException
    {
        checkSessionData(state);
        Browser browser = getBrowserFromSession(state);
        BrowserFilter[] filters = browser.getAvailableFilters();
        // A null filter list is returned as an empty array, so callers never receive null.
        if (filters == null)
            return new RPCFilter[0];
        RPCFilter[] rpcFilters = new RPCFilter[filters.length];
        for (int i = 0; i < filters.length; ++i)
            rpcFilters[i] = new RPCFilter(filters[i]);
        return rpcFilters;
    }

    /**
     * Gets the children of the node represented by <CODE>rpcNode</CODE>.
     * @throws HierarchyException if the node is a terminal node.
     */
    public RPCReadNode[] getChildren(BrowserState state,
                                                 RPCReadNode rpcNode)
        throws HierarchyException
    {
        try
        {
            checkSessionData(state);
            // sets up the class loader of this session's browser
            getBrowserFromSession(state);
            BagID browserBag = state.getBagKey();
            BrowserDisplay display = (BrowserDisplay) mStickyData.getItem(state.getDisplayKey());
            // The container check uses the flag carried by the client's RPC node and happens
            // before the stored plugin node is fetched.
            if (!rpcNode.isContainer())
            {
                throw PluginHierarchyException.requestChildrenForTerminalNode(rpcNode.getFullName());
            }
            // The GUID is the sticky item ID that convertAndStore gave this node.
            com.sun.n1.sps.plugin.browse.BrowserNode parent =
                    (com.sun.n1.sps.plugin.browse.BrowserNode)mStickyData.getItem(rpcNode.getGUID());
            com.sun.n1.sps.plugin.browse.BrowserNode[] children = parent.getChildren();

            RPCReadNode[] rpcChildren = new RPCReadNode[children.length];
            for (int i = 0; i < children.length; i++ )
            {
                rpcChildren[i] = convertAndStore(children[i],
                                                 parent,
                                                 display,
                                                 rpcNode,
                                                 browserBag);
            }
            return rpcChildren;
        }
        catch (BrowserException e)
        {
            throw new HierarchyException(e);
        }
    }

    /**
     * Sets the filter to be used when rescanning the nodes.
     */
    public void setFilterName(BrowserState state, String name)
        throws HierarchyException
    {
        try
        {
            checkSessionData(state);
            Browser browser = getBrowserFromSession(state);
            browser.setFilterName(name);
        }
        catch (BrowserException e)
        {
            throw new HierarchyException(e);
        }
    }

    /**
     * Closes the session associated with this context. This causes all
     * Browser resources associated with this context to be freed. This
     * should be called when the application is done with this context.
     */
    public void closeSession(BrowserState state)
    {
        // Removes every item in the bag. Any later call with this state fails the session check.
        mStickyData.removeInsideBag(state.getBagKey());
    }

    // Sets the class loader for this thread to the class loader
    // used to load the browser.
    private Browser getBrowserFromSession(BrowserState state)
    {
        // let's set the classloader for this thread to the class loader
        // that loaded the browser for this session
        Browser browser = (Browser) mStickyData.getItem(state.getBrowserKey());
        // The message helper and the thread's context class loader are both switched to the
        // plugin's loader. Neither is restored, so the thread keeps that loader after the call
        // returns.
        ClassLoader bcl = browser.getClass().getClassLoader();
        PluginMessageHelper.getInstance().init(bcl);

        Thread.currentThread().setContextClassLoader(bcl);

        return browser;
    }

    private RPCReadNode convertAndStore(com.sun.n1.sps.plugin.browse.BrowserNode node,
                                   com.sun.n1.sps.plugin.browse.BrowserNode nodeParent,
                                   BrowserDisplay display,
                                   RPCReadNode rpcParent, BagID bag)
        throws HierarchyException, BrowserException
    {
        // The full name ends with this node's own delimiter. With a parent, the parent's trailing
        // part is replaced. For example, parent full name "A/B/", parent local name "B",
        // lastIndexOf gives 2, and the result is "A/" + "B" + delimiter(B, node) + "Deep/", which
        // is "A/B/Deep/".
        String localName = node.getLocalName();

        // Build the full name.
        String fullName = (localName +
                           display.getDelimiter(node, null));
        if (rpcParent != null)
        {
            String parentName = nodeParent.getLocalName();
            String full = rpcParent.getFullName();
            fullName = (full.substring(0,full.lastIndexOf(parentName))
                        + parentName
                        + display.getDelimiter(nodeParent, node)
                        + fullName);
        }

        // Build the resource name.
        String resourceName = node.getResourceFetchString();
        // With no fetch string, the full name is used as the resource name.
        if (resourceName == null)
        {
            resourceName = fullName;
        }

        // Attributes are copied into a holder so they travel with the RPC node.
        VariableSettingsHolder atts = new VariableSettingsHolder();
        String[] attNames = node.getAttributeNames();
        for (int i = 0; i < attNames.length; ++i)
            atts.setVarValue(attNames[i], node.getAttribute(attNames[i]));

        String displayName = (localName +
                              display.getDesignator(node));

        // The plugin node stays in the sticky table under the session bag. Its item ID becomes the
        // RPC node's GUID, which getChildren uses to find it again.
        return (new RPCReadNode(mStickyData.addItem(node, bag, stickyExpiration()),
                                              localName,
                                              displayName,
                                              fullName,
                                              node.isInterior(),
                                              display.isExportable(node),
                                              rpcParent,
                                              resourceName,
                                              atts));
    }

    private Date stickyExpiration()
    {
        // STICKY_TIMEOUT is 1000 * 60 * 20 = 1,200,000 ms, which is 20 minutes. Each item's
        // deadline counts from when that item is added, so nodes fetched later expire after the
        // browser and display.
        return new Date(System.currentTimeMillis() + STICKY_TIMEOUT);
    }

    private void checkSessionData(BrowserState state)
        throws HierarchyException
    {
        // if we don't have sticky data it has timed out!
        if (!(mStickyData.hasItem(state.getBrowserKey()) &&
              mStickyData.hasItem(state.getDisplayKey())))
        {
            closeSession(state);
            throw HierarchyException.sessionDataExpired();
        }
    }

}
