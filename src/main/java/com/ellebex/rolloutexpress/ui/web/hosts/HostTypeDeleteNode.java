/*
 * Builds the HTML row for one host type in a delete confirmation list, using name, description, ID
 * and undeletable fields inherited from StandardObjectDeleteNode. getObject loads the host type's
 * summary view, and preRender turns the inherited fields into the finished row text in mContents.
 * The built-in default host type is linked to its read-only details page, while every other host
 * type is linked to its edit page.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.ui.web.StandardObjectDeleteNode;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

public class HostTypeDeleteNode extends StandardObjectDeleteNode {
  
  /**
   * Determine how many columns to span in a hrefconfirm so that we look pretty.
   */
  private static final int DELETE_CONFIRM_COLSPAN = 2;
  
  
  //============================================================
  // PUBLIC CONSTRUCTOR
  //============================================================

  /**
   * constructor
   */
  public HostTypeDeleteNode(DeleteSessionCandidate inCandidate)
    throws EllebexException
  {
    super(inCandidate);
  }

  
  /**
   * The confirm cell always spans DELETE_CONFIRM_COLSPAN, which is 2 columns.
   */
  public int getDeleteConfirmColspan() {
    return DELETE_CONFIRM_COLSPAN;
  }

  public String getDeleteContext() {
    return "hostTypeDelete";
  }

  /**
   * The ID comes from the candidate's parent, not from the candidate, and is cast to HostTypeID,
   * so a parent holding any other ID type throws ClassCastException. Only the summary view is
   * selected, not the full host type.
   */
  public StandardObject getObject(
    DeleteSessionCandidate inCandidate)
    throws EllebexException
  {
      // Get the object from the object proxy.  get a summary view.
    HostTypeID id =
      (HostTypeID)inCandidate.getParent().getObjectID();

    return id.getByIDQuery().selectSummaryView();
  }

  
  /**
   *
   * Set up all the display strings to match what is being rendered
   * 
   */
  public void preRender()
    throws EllebexException
  {
      // set the row level according to whether this will be undeletable
    mRowLevel = mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL;
    
    // Both URIs are built from the same ID string. The edit URI is the default link target, and
    // the view URI is used only for the default host type.
    String viewURI = UriUtil.hostTypeDetailsURI(mObjectID.toString());
    String editURI = UriUtil.hostTypeEditURI(mObjectID.toString());
    String toolTip = "Show host type details";
        
    // The name attribute "nameLink-" plus the ID gives each row's name anchor a distinct name.
    String nameLink = Util.standardLink(
      editURI,
      toolTip,
      mName,
      "name=\"nameLink-"+mObjectID+"\"");
     
    String descLink = Util.standardLink(
      editURI,
      toolTip,
      mDescription);

    // For the default host type both links are rebuilt to point at the details page, and the name
    // link loses its name attribute.
    if ( this.mObjectID.equals( SystemPluginConstants.getInstance().DEFAULT_HOST_TYPE_ID ) ) {
      nameLink = Util.standardLink(
        viewURI,
        toolTip,
        mName);
       
      descLink = Util.standardLink(
        viewURI,
        toolTip,
        mDescription);
    }

    // mContents starts inside a cell: it holds the name link, closes that cell, opens the
    // description cell with the row's criticality level, and closes the row with </tr>.
    String cellStart = Util.standardCellStart(0, "nowrap", mRowLevel);
    StringBuffer buf = new StringBuffer();
    buf.append(nameLink);
    buf.append(Util.standardCellEnd());
    buf.append(cellStart);
    buf.append(descLink);
    buf.append(Util.standardCellEnd());
    buf.append("</tr>");
    mContents = buf.toString();
  }
 }
