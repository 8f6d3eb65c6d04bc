/*
 * Tree node that renders one CustomLink as navbar table rows. setCustomLink sets the node type
 * from the link's depth and precomputes the HTML placed before and after the node; finishRender
 * then combines that HTML with the rendered content. Depth-0 links become section headers, which
 * start as empty branches and turn open or closed on their first child according to the expanded
 * value. Every other depth becomes a leaf row, whose cell markup is handed to a client-side
 * menuLink script.
 */
package com.ellebex.rolloutexpress.ui.web.custom;

import com.ellebex.rolloutexpress.ui.web.UITree;
import com.ellebex.rolloutexpress.ui.web.UITreeNode;
import com.ellebex.rolloutexpress.ui.web.UITreeNodeType;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.string.StringUtil;

public class NavbarNode extends UITreeNode
{
	//
	//  These methods return strings that contain
	//  the icons used for the tree.
	//
	protected String getBranchClosedIcon()
	{
		return "<img src=\"ellebexPouch/expand.gif\" border=\"0\">";
	}

	protected String getBranchOpenIcon()
	{
		return "<img src=\"ellebexPouch/collapse.gif\" border=\"0\">";
	}

	/**
	 * Empty branches reuse the collapse icon.
	 */
	protected String getBranchEmptyIcon()
	{
		return "<img src=\"ellebexPouch/collapse.gif\" border=\"0\">";
	}

	private static String TRUE = "true";

	/**
	 * Both stay empty until setCustomLink builds them.
	 */
	private String mPrefix = "";
	private String mSuffix = "";

	private static String sRowSeparator;

	static
	{
		// A three-column spacer row that finishRender puts between sections.
		sRowSeparator =  new StringBuffer().append("<tr>").append(StringUtil.LINE_SEPARATOR).append("<td class=\"menu\" colspan=\"3\"><img src=\"ellebexPouch/spacer.gif\" width=\"30\" height=\"4\"></td>").append(StringUtil.LINE_SEPARATOR).append("</tr>").append(StringUtil.LINE_SEPARATOR).toString();
	}


	public NavbarNode(UITreeNodeType inType)
	{
		super(inType);
	}

	/**
	 * Leaf by default; setCustomLink changes the type to BRANCH_EMPTY for depth-0 links.
	 */
	public NavbarNode()
	{
		mType = UITreeNodeType.LEAF;
	}

	/**
	 * Package-private so CustomNavbar.syncTrees can read it directly; the root node built by
	 * makeTree has none.
	 */
	CustomLink mCustomLink = null;


	/**
	 * Stores the link and builds the HTML placed before and after the node.
	 * */
	void setCustomLink(CustomLink inCustomLink)
	{
		mCustomLink = inCustomLink;
		CustomLink cl = mCustomLink;
		StringBuffer sb = new StringBuffer();
		StringBuffer prefix = new StringBuffer();
		// Only depth 0 is a header; any other value, including 2 or -1, renders as a leaf row.
		if (cl.getDepthAsInt() == 0)
		{

			// top-level menu section
			mType = UITreeNodeType.BRANCH_EMPTY;


			// add a row, and heading menuHead
			prefix.append("<tr>").append(StringUtil.LINE_SEPARATOR).append("<td class=\"menuHead\">");


			// For example, the URI "a/b?x=1" becomes "id_abx1".
			String id = uri2id(mCustomLink.getUri());

			sb.append("</td>");
			sb.append("<td id=\"").append(id).append("\" ");
			sb.append("class=\"menuHead\" colspan=\"2\" nowrap ");
			sb.append("title=\"").append(Util.escapeJavascript(cl.getRollover())).append("\" ");

			sb.append("onMouseOver=\"setStatus('").append(Util.escapeJavascript(cl.getRollover())).append("'); return setClass(this, menuHighlightHover('").append(Util.escapeJavascript(mCustomLink.getUri())).append("'))\" ");
			
			sb.append("onMouseOut=\"setStatus(''); return restoreClass(this)\" ");

			// try to mimic the same click behavior as NavbarNode-subnodes
			sb.append("onClick=\"doClick(this.firstChild); return false;\">");
			sb.append("<a href=\"").append(cl.getUri()).append("\" target=\"_top\">");
			sb.append(cl.getTitle()).append("</a>");
			sb.append("</td>").append(StringUtil.LINE_SEPARATOR).append("</tr>").append(StringUtil.LINE_SEPARATOR);

			// emit the menuHighlight script for this section
			sb.append("<SCRIPT>menuHighlight('").append(id).append("', '").append(Util.escapeJavascript(mCustomLink.getUri())).append("')</SCRIPT>");
			sb.append(StringUtil.LINE_SEPARATOR);
		}
		else
		{
			// add a row, and menuIcon
			prefix.append("<tr>").append(StringUtil.LINE_SEPARATOR).append("<td class=\"menu\">&nbsp;</td>");
			prefix.append("<td class=\"menuSubIcon\">");

			// link the icon
			prefix.append("<a href=\"")
			   .append(cl.getUri())
			   .append("\" target=\"_top\">");

			// add in icon
			prefix.append("<img border=\"0\" src=\"")
			   .append(cl.getIcon())
			   .append("\" ")
			   .append("title=\"")
			   .append(Util.escapeJavascript(cl.getRollover()))
			   .append("\" ");


			prefix.append("onMouseOver=\"setStatus('")
			   .append(Util.escapeJavascript(cl.getRollover()))
			   .append("'); return true;\" onMouseOut=\"setStatus(''); return true;\">");

			// close anchor and table data
			prefix.append("</a></td>").append(StringUtil.LINE_SEPARATOR);

			// The cell markup is split into two escaped string arguments. The first ends inside
			// "setClass(this, '" and the second resumes after it, so this code does not supply the
			// text between them.
			sb.append("<SCRIPT>menuLink('");
			sb.append(Util.escapeJavascript(mCustomLink.getUri())).append("', ");
			StringBuffer restOfTag = new StringBuffer();
			restOfTag.append("nowrap ");
			restOfTag.append("title=\"").append(Util.escapeJavascript(cl.getRollover())).append("\" ");
			restOfTag.append("onMouseOver=\"setStatus('").append(Util.escapeJavascript(cl.getRollover())).append("'); return setClass(this, '");
			StringBuffer restOfTag2 = new StringBuffer();
			restOfTag2.append("')\" ");
			restOfTag2.append("onMouseOut=\"setStatus(''); return restoreClass(this)\" ");
			restOfTag2.append("onClick=\"doClick(this.firstChild); return false\">");
			restOfTag2.append("<a href=\"").append(cl.getUri()).append("\" target=\"_top\">");
			restOfTag2.append(cl.getTitle()).append("</a></td>");
			sb.append("'").append(Util.escapeJavascript(restOfTag.toString())).append("', '").append(Util.escapeJavascript(restOfTag2.toString())).append("')</SCRIPT>");
			sb.append(StringUtil.LINE_SEPARATOR);
			sb.append("</tr>");
			sb.append(StringUtil.LINE_SEPARATOR);
		}
		mPrefix = prefix.toString();
		mSuffix = sb.toString();
	}


	/**
	 * mCustomLink must already be set by setCustomLink, because it is dereferenced first.
	 */
	public String finishRender(StringBuffer sb, String path)
	{
		
		// if it's a top-level section item
		
		if (mCustomLink.getDepthAsInt() == 0)
		{
			// put in the section header

			// a separator row goes before every section except the first
			sb.insert(0, mPrefix);
			// The separator is inserted after mPrefix, at position 0 as well, so it ends up in
			// front of the section header.
			if (!path.startsWith(UITree.PATH_ROOT_STRING
					  + UITree.PATH_SEPARATOR_STRING
					  + UITree.PATH_ROOT_STRING))
				sb.insert(0, sRowSeparator);
		}
		else
		{
			// For a leaf, the content passed in is discarded and the result is only the prefix
			// plus the suffix.
			sb = new StringBuffer(mPrefix);
		}

		sb.append(mSuffix);

		return sb.toString();
	}


	public void finishOpen()
	{}

	public void finishClose()
	{}

	protected String getJavascriptFunction()
	{
		return "sendNavbarTree";
	}

	/**
	 * Adds a child and makes this node an open or closed branch, according to
	 * the link's expanded attribute.
	 ***/
	public void addChild(UITreeNode inNode)
	{
		super.addChild(inNode);
		if (mCustomLink != null)
		{
			// The value is lowercased first, so "TRUE" or "True" also opens the section; any other
			// value closes it. Because the type is set again on every addChild, a header stays
			// BRANCH_EMPTY only while it has no children, and syncTrees skips such nodes.
			if (mCustomLink.getExpanded().toLowerCase().equals(TRUE))
			{
				mType = UITreeNodeType.BRANCH_OPEN;
			}
			else
			{
				mType = UITreeNodeType.BRANCH_CLOSED;
			}
		}
	}

	/**
	 * Cleanses inSrc into a JavaScript identifier.
	 *
	 * */
	private String uri2id(String inSrc)
	{
		// A null URI gives an empty id; otherwise the id always starts with "id_".
		if (inSrc == null)
			return "";

		StringBuffer ret = new StringBuffer(inSrc.length());
		ret.append("id_");

		for (int i=0; i<inSrc.length(); i++)
		{
			char ch = inSrc.charAt(i);
			// Keeps ASCII letters, digits, '-', '_', ':' and '.', and drops every other character.
			if ((ch >= 'A' && ch <= 'Z') ||
				(ch >= 'a' && ch <= 'z') ||
				(ch >= '0' && ch <= '9') ||
				(ch == '-') ||
				(ch == '_') ||
				(ch == ':') ||
				(ch == '.'))
			{
				ret.append(ch);
			}
		}
		return ret.toString();
	}


}
