package com.ellebex.rolloutexpress.ui.web.custom;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.MultiPluginQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginOrder;
import com.ellebex.rolloutexpress.ui.web.UITree;
import com.ellebex.rolloutexpress.ui.web.UITreeNode;
import com.ellebex.rolloutexpress.ui.web.UITreeNodeType;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Renders the navigation bar that contains all of the custom pages.
 ***/
public class CustomNavbar
{
	/**
	 * The XML element that encloses the list of plugins.  When this is located in the
	 * XML file that defines the custom navbar, the navbar should be generated from
	 * the set of available plugins in the system.
	 ***/
	private static final String PLUGINS_ELEMENT = "pluginHolder";

	/**
	 * The list of CustomLinks.
	 ***/
	private Vector mEntries = new Vector ();

	/**
	 * Converts a DOM tree into a CustomNavbar.
	 *
	 ***/
	public CustomNavbar(Node inRoot)
	{
		Node             currentNode;
		CustomLink       cl;
		DOMElementEnumeration   e;

		e = new DOMElementEnumeration(inRoot);

		// Elements are taken in document order. A pluginHolder element expands in place, so plugin
		// links join the section that precedes it. Every other element must carry title, depth and
		// uri.
		while (e.hasMoreElements())
		{
			currentNode = e.nextElement();

			if (currentNode.getNodeName().equals(PLUGINS_ELEMENT))
			{
				loadPlugins();
			}
			else
			{
				cl = new CustomLink(currentNode);
				mEntries.add(cl);
			}
		}
	}

	/**
	 * Only plugins with a menu item get a link, in ascending menu order. A query failure is logged
	 * and the navbar is built without plugin links.
	 */
	private void loadPlugins()
	{
		try
		{
			MultiPluginQuery mpq;
			Plugin[]         plugins;
			CustomLink       cl;

			mpq = MultiPluginQuery.all();
			mpq.setObjectOrder(PluginOrder.BY_MENU_ORDER_ASC);

			plugins = mpq.select();

			for (int i=0; i<plugins.length; i++)
			{
				if (plugins[i].getMenuItem() != null)
				{
					cl = new CustomLink(plugins[i]);
					mEntries.add(cl);
				}
			}
		}
		catch (EllebexException re)
		{
			if (Logger.isErrorEnabled(this))
			{
				Logger.error("There was a problem retrieving the list of plugins", re, this);
			}
		}
	}

	/**
	 * Creates a blank CustomNavbar.
	 *
	 ***/
	public CustomNavbar ()
	{}

	/**
	 * Generates a model of this CustomNavbar.
	 *
	 * */
	public UITree makeTree()
	{
		UITree         retval;
		NavbarNode     root;
		NavbarNode     lastSection;
		CustomLink     cl;
		NavbarNode     treeNode;

		retval = new UITree();
		root   = new NavbarNode(UITreeNodeType.BRANCH_OPEN);

		// don't let people click on the root
		root.setVisible(false);

		retval.setRoot(root);
		lastSection = root;

		// Depth 0 starts a section under the root. Any other depth, including negative values,
		// joins the last section. Items that come before any section go directly under the root.
		for (int i=0; i<mEntries.size(); i++)
		{
			cl       = (CustomLink)mEntries.elementAt(i);
			treeNode = new NavbarNode();
			treeNode.setCustomLink(cl);

			if (cl.getDepthAsInt() == 0)
			{
				// new section
				root.addChild(treeNode);
				lastSection = treeNode;
			}
			else
			{
				// new item in current section
				lastSection.addChild(treeNode);
			}
		}

		return retval;
	}


	/**
	 * Synchronize an old navbar tree to a new one.
	 *
	 * */
	public void syncTrees(UITree oldTree, UITree newTree)
	{
		UITreeNode oldRootNode;
		Vector     oldRootChildren;
		UITreeNode newRootNode;
		Vector     newRootChildren;
		NavbarNode oldNavbarNode;
		CustomLink cl;
		NavbarNode newNavbarNode;

		UITreeNodeType type;
		UITreeNodeType newType;

		oldRootNode     = oldTree.getRoot();
		oldRootChildren = oldRootNode.getChildren();

		newRootNode     = newTree.getRoot();
		newRootChildren = newRootNode.getChildren();

		for (int i=0; i<oldRootChildren.size() && i<newRootChildren.size(); i++)
		{
			oldNavbarNode = (NavbarNode)oldRootChildren.get(i);
			cl            = oldNavbarNode.mCustomLink;

			newNavbarNode = (NavbarNode)newRootChildren.get(i);
			newType       = newNavbarNode.getType();

			// Items have no state to carry over, and a section that is empty in the new tree has
			// none to take.
			if (cl.getDepthAsInt() != 0 || newType.equals(UITreeNodeType.BRANCH_EMPTY))
			{
				continue;
			}

			type = oldNavbarNode.getType();

			if (type.equals(UITreeNodeType.BRANCH_OPEN))
			{
				newNavbarNode.open();
			}
			else if (type.equals(UITreeNodeType.BRANCH_CLOSED))
			{
				newNavbarNode.close();
			}
		}
	}
}
