/*
 * Holds the display data for one navbar entry as strings: title, depth, expanded flag, rollover
 * text, URI and icon path. An entry is built either from a DOM element's attributes or from a
 * plugin. The DOM constructor requires the title, depth and uri attributes, and defaults expanded
 * to "false" and rollover and icon to empty. The plugin constructor makes a depth-1 item that
 * points at the plugin's shortcuts page and at an icon in a directory named by plugin ID and
 * version. Values are fixed after construction and read through getters, and getDepthAsInt turns
 * the depth into a number.
 */
package com.ellebex.rolloutexpress.ui.web.custom;

import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.string.StringUtil;

import java.io.File;

import org.w3c.dom.Node;

/**
 * Represents an element in the custom portion of the navbar.
 ***/
public class CustomLink
{
	/**
	 * Source element for links built from XML; set to null for plugin-built links.
	 */
	private Node    mNode;

	// Attributes
	private final static String ATTR_TITLE    = "title";
	/**
	 * Title, depth and uri are read with getNamedItem(...).getNodeValue() and no null check, so an
	 * element missing any of them throws NullPointerException.
	 */
	private final static String ATTR_DEPTH    = "depth";
	private final static String ATTR_EXPANDED = "expanded";
	private final static String ATTR_ROLLOVER = "rollover";
	private final static String ATTR_URI      = "uri";
	private final static String ATTR_ICON     = "icon";


	//
	// Constructors
	//

	/**
	 * Presumes that <i>inNode</i> is a valid element as defined in the XML document
	 * descriptor file (i.e., all required attributes are set to non-null values).
	 *
	 ***/
	public CustomLink(Node inNode)
	{
		Node attr;

		mNode = inNode;

		// Get mandatory attributes
		mTitle = inNode.getAttributes().getNamedItem(ATTR_TITLE).getNodeValue();
		mDepth = inNode.getAttributes().getNamedItem(ATTR_DEPTH).getNodeValue();

		// Get optional attributes

		attr = inNode.getAttributes().getNamedItem(ATTR_EXPANDED);
		// An absent expanded attribute becomes "false", which NavbarNode.addChild turns into a
		// closed branch once the section has a child.
		if (attr == null)
		{
			// DEFAULT VALUE FOR EXPANDED
			mExpanded = "false";
		}
		else
		{
			mExpanded = attr.getNodeValue();
		}


		attr = inNode.getAttributes().getNamedItem(ATTR_ROLLOVER);
		if (attr == null)
		{
			// default value for ROLLOVER
			mRollover = "";
		}
		else
		{
			mRollover = attr.getNodeValue();
		}


		mUri = inNode.getAttributes().getNamedItem(ATTR_URI).getNodeValue();

		attr = inNode.getAttributes().getNamedItem(ATTR_ICON);
		if (attr == null)
		{
			// default value for ICON
			mIcon = "";
		}
		else
		{
			mIcon = attr.getNodeValue();
		}
	}

	public CustomLink(Plugin inPlugin)
	{
		mNode       = null;
		// Title and rollover both start as the HTML-escaped menu item, and a non-null tool tip
		// replaces the rollover.
		mTitle      = Util.escapeHTML(inPlugin.getMenuItem());
		// Depth "1" makes every plugin link an item under the section most recently started in
		// makeTree, never a section header.
		mDepth      = "1";
		mExpanded   = "false";
		mRollover   = Util.escapeHTML(inPlugin.getMenuItem());

		if(inPlugin.getToolTip() != null) {
			mRollover   = Util.escapeHTML(inPlugin.getToolTip());
		}

		// The path uses File.separator, so it depends on the platform; on Unix, ID "p1" and
		// version "2.0" give "p1/2.0/shortcuts.html", with the URL-encoded menu item as the second
		// argument.
		mUri        = UriUtil.customPageURI(inPlugin.getID()							+ File.separator + 		
				inPlugin.getVersionNumber().getAsString()	+ File.separator +	
				"shortcuts.html",			
				Util.encodeURL(inPlugin.getMenuItem()));
		// The icon path always uses "/", e.g. "images/p1/2.0/icon.gif".
		mIcon       = new StringBuffer().append("images/").append(inPlugin.getID().toString()).append("/").append(inPlugin.getVersionNumber().getAsString()).append("/").append("icon.gif").toString();
	}

	//
	// Implementation
	//
	private String mTitle;
	private String mDepth;
	private String mExpanded;
	private String mRollover;
	private String mUri;
	private String mIcon;

	public String getTitle()
	{
		return mTitle;
	}

	public String getDepth()
	{
		return mDepth;
	}

	public String getExpanded()
	{
		return mExpanded;
	}

	public String getRollover()
	{
		return mRollover;
	}

	public String getUri()
	{
		return mUri;
	}

	public String getIcon()
	{
		return mIcon;
	}


	/**
	 * Returns the depth as a number, or 0 if it isn't a valid integer.
	 **/
	public int getDepthAsInt()
	{
		// A depth that doesn't parse, such as "x", "" or null (Integer.parseInt throws
		// NumberFormatException for all of these), leaves 0, so the link is treated as a section
		// header.
		int ret = 0;
		try
		{
			ret = Integer.parseInt(mDepth);
		}
		catch (NumberFormatException nfe) {}

		return ret;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Title: ").append(mTitle);
		sb.append(" Depth: ").append(mDepth);
		sb.append(" Expanded: ").append(mExpanded);
		sb.append(StringUtil.LINE_SEPARATOR);
		sb.append("Rollover: ").append(mRollover);
		sb.append(StringUtil.LINE_SEPARATOR);
		sb.append("Uri: ").append(mUri);
		sb.append(StringUtil.LINE_SEPARATOR);
		sb.append("Icon: ").append(mIcon);
		sb.append(StringUtil.LINE_SEPARATOR);
		return sb.toString();
	}

}
