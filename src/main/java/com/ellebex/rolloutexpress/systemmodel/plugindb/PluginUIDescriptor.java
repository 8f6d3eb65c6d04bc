package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The plugin's UI descriptor, the jar entry named by &lt;gui jarPath&gt;. Besides the page content
 * (deployed as the plugin's shortcuts page) its root holds the menu contribution
 * &lt;menuItem name toolTip/&gt; and the menu icon &lt;icon jarPath/&gt;, both optional.
 */
public class PluginUIDescriptor implements RPCSerializable
{
    private static final String MENU_ITEM_ELEMENT = "menuItem";
    private static final String NAME_ATTR         = "name";
    private static final String TOOL_TIP_ATTR     = "toolTip";
    private static final String ICON_ELEMENT      = "icon";
    private static final String JAR_PATH_ATTR     = "jarPath";

    private String mMenuItem;
    private String mToolTip;
    private String mIconJarPath;

    /** Not serialized; PluginDescriptor.getGUIDescriptor sets it again. */
    private transient PluginDescriptor mParentDescriptor;

    private PluginUIDescriptor()
    {
    }

    public PluginUIDescriptor(InputStream guiXml, PluginDescriptor parent)
        throws SystemModelParseException, PluginException
    {
        setParentDescriptor(parent);

        DOMParser p = XMLUtil.obtainParser(false, null, "plg.");
        try
        {
            p.parse(new InputSource(guiXml));
        }
        catch (IOException e)
        {
            throw PluginDescriptor.newParseError(e, "plg.");
        }
        catch (SAXException e)
        {
            throw PluginDescriptor.newParseError(e, "plg.");
        }
        Element root = p.getDocument().getDocumentElement();

        Element[] menuList = XMLUtil.getChildren(root, MENU_ITEM_ELEMENT);
        if (menuList.length > 0)
        {
            mMenuItem = XMLUtil.getAttribute(menuList[0], NAME_ATTR);
            mToolTip  = XMLUtil.getAttribute(menuList[0], TOOL_TIP_ATTR);
        }

        Element[] iconList = XMLUtil.getChildren(root, ICON_ELEMENT);
        if (iconList.length > 0)
        {
            mIconJarPath = XMLUtil.getAttribute(iconList[0], JAR_PATH_ATTR);
            // Like the descriptor's own jar paths, a missing entry fails the parse.
            parent.getJarEntry(mIconJarPath);
        }
    }

    void setParentDescriptor(PluginDescriptor parent)
    {
        mParentDescriptor = parent;
    }

    /** The menu item label, or null when the plugin adds no menu item. */
    public String getMenuItem()
    {
        return mMenuItem;
    }

    public String getToolTip()
    {
        return mToolTip;
    }

    /** The icon jar entry of the parent descriptor, or null when none is declared. */
    public InputStream getIcon()
        throws PluginException
    {
        if (mIconJarPath == null)
            return null;

        return mParentDescriptor.getEntryInputStream(mIconJarPath);
    }
}
