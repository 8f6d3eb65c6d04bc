/*
 * Builds the HTML table cells that show one plugin in a delete confirmation list. The constructor
 * lets the superclass read the candidate, then loads the plugin's summary through getObject and
 * copies its version and menu order. It calls preRender last, which turns those values and the
 * inherited name, description, ID and undeletable flag into markup stored in mContents.
 */
package com.ellebex.rolloutexpress.ui.web.plugins;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SummaryPlugin;
import com.ellebex.rolloutexpress.ui.web.StandardObjectDeleteNode;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * Represents a plugin row in the delete confirmation list.
 */
public class PluginDeleteNode
  extends StandardObjectDeleteNode
{
    /** The version number. */
    private String mVersion = "";

    /** The menu order number. */
    private String mMenuOrder = "";

    /** The column span for the delete confirmation screen. */
    public static final int DELETE_CONFIRM_COLSPAN = 4;


    /**
     * <code>PluginDeleteNode</code> constructor.
     *
     * @param sdc The <code>DeleteSessionCandidate</code> to use to
     *            construct this node.
     */
    public PluginDeleteNode(DeleteSessionCandidate sdc)
      throws EllebexException
    {
        super(sdc);
        // The cast holds because getObject returns the summary view found by the plugin ID of the
        // candidate's parent.
        SummaryPlugin sp = (SummaryPlugin)getObject(sdc);
        mVersion = sp.getVersionNumber().getAsString();
        mMenuOrder = sp.getMenuOrder();
        // preRender reads mVersion and mMenuOrder, so it must run after they are set; calling it
        // earlier would render empty version and menu order cells.
        preRender();
    }

    /**
     * Returns the column span for the delete confirmation screen.
     */
    public int getDeleteConfirmColspan()
    {
        // Four matches the cells preRender writes: name, version, menu order and description.
        return DELETE_CONFIRM_COLSPAN;
    }

    public String getDeleteContext()
    {
        return "pluginDelete";
    }

    public StandardObject getObject(DeleteSessionCandidate deleteCandidate)
        throws EllebexException
    {
        // The plugin ID comes from the candidate's parent object, not the candidate itself; a
        // parent with any other ID type makes this cast throw ClassCastException.
        PluginID pid = (PluginID)deleteCandidate.getParent().getObjectID();
        return pid.getByIDQuery().selectSummaryView();
    }

    /**
     * Pre-renders HTML for this node
     */
    public void preRender()
    {
        String openRow;
        String closeRow;
        String nameCell;
        String versionCell;
        String menuOrderCell;
        String descCell;
        String linkURL;

        // undeletable rows are rendered at a different row level
        mRowLevel = (mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL);

        // All four cells link to the same details page for this plugin.
        linkURL         = UriUtil.pluginDetailsURI(mObjectID.toString());
        // Only the name link gets a name attribute, such as nameLink- followed by the ID, so each
        // row's link can be told apart.
        nameCell        = Util.standardLink(linkURL,
                                            "Show plug-in details",
                                            mName,
                                            "name=\"nameLink-" +
                                            mObjectID + "\"");
        versionCell     = Util.standardLink(linkURL,
                                            "Show plug-in details", mVersion);

        menuOrderCell   = Util.standardLink(linkURL,
                                            "Show plug-in details", mMenuOrder);

        descCell         = Util.standardLink(linkURL,
                                            "Show plug-in details", mDescription);

        // openRow and closeRow are reused for every later cell, so all cells share the row level
        // chosen above.
        openRow = Util.standardCellStart(0,
                                         "nowrap",
                                         mRowLevel);
        closeRow = Util.standardCellEnd();

        StringBuffer sb = new StringBuffer();

        sb.append(nameCell);
        sb.append(closeRow);

        sb.append(openRow);
        sb.append(versionCell);
        sb.append(closeRow);

        sb.append(openRow);
        sb.append(menuOrderCell);
        sb.append(closeRow);

        sb.append(openRow);
        sb.append(descCell);
        sb.append(closeRow);

        sb.append("</tr>");

        mContents = sb.toString();
    }
}
