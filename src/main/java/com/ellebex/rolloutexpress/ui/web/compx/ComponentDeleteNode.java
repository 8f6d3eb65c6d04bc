/*
 * Builds the HTML table row for one component offered for deletion. The constructor loads the
 * component's summary view through getObject and copies its full name, normalized type, version
 * string and label into fields. It then calls preRender, which turns those fields, plus the
 * inherited ID, description and undeletable flag, into mContents. Every cell links to the
 * component details page, and each text value is HTML-escaped before it goes into the markup.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.ui.web.StandardObjectDeleteNode;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;

/**
 * ComponentDeleteNode is the class used to store and render Components
 * that are candidates for deletion.
 *
 */

public class ComponentDeleteNode extends StandardObjectDeleteNode {
  /**
   * These start empty but are overwritten in the constructor before preRender reads them.
   */
  private String mComponentType = "";
  private String mVersion = "";
  private String mLabel = "";

  /**
   * Matches the five cells preRender emits: name, type, version, label and description.
   */
  private static final int DELETE_CONFIRM_COLSPAN = 5;

  public ComponentDeleteNode(DeleteSessionCandidate candidate) throws EllebexException {
    super(candidate);

    // The cast holds because getObject returns the summary view selected by ID.
    SummaryComponent comp = (SummaryComponent)getObject(candidate);

    mName = comp.getFullName();

    mComponentType =
      ComponentTypesListBean.normalizeName(comp.getExtendsTypeName());

    mVersion = comp.getVersionNumber().getAsString();

    mLabel = comp.getLabel();

    // Now that everything is available, run preRender to set mContents.
    preRender();
  }

  public int getDeleteConfirmColspan() {
    return (DELETE_CONFIRM_COLSPAN);
  }

  public String getDeleteContext() {
    return ("componentDelete");
  }

  public StandardObject getObject(DeleteSessionCandidate candidate)
    throws EllebexException {

    // The candidate's parent carries the object ID. The cast expects a ComponentID, so any other
    // ID type throws ClassCastException here.
    ComponentID cid = (ComponentID)candidate.getParent().getObjectID();
    SingleComponentQuery qry = cid.getByIDQuery();

    return (qry.selectSummaryView());
  }

  public void preRender() {
    // Undeletable components are highlighted.
    mRowLevel = mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL;

    // One details URI, built from the object ID, is shared by all five cells, so clicking any
    // column opens the same page.
    String nameLink = UriUtil.componentDetailsURI(mObjectID.toString());
    String tooltip = "Show component details";
    // Only the name keeps its spacing and gets a name attribute of the form nameLink-<id>, for
    // example nameLink-42 for ID 42.
    String nameValue =
      Util.standardLink(nameLink,
                        tooltip,
                        Util.preserveSpace(escapeHtml(mName)),
                        "name=\"nameLink-" + mObjectID + "\"");
    String typeValue = Util.standardLink(nameLink, tooltip, escapeHtml(mComponentType));
    String versionValue = Util.standardLink(nameLink, tooltip, escapeHtml(mVersion));
    String labelValue = Util.standardLink(nameLink, tooltip, escapeHtml(mLabel));
    String descValue = Util.standardLink(nameLink, tooltip, escapeHtml(mDescription));

    // grab some things I'll need.
    String standardCellStart =
      Util.standardCellStart(0, "nowrap", mRowLevel);

    // The name link is appended without a cell start of its own. The other four values each sit
    // between the shared nowrap cell start and a cell end, and the row is closed here with </tr>.
    StringBuffer sb = new StringBuffer();
    sb.append(nameValue);
    sb.append(Util.standardCellEnd());
    sb.append(standardCellStart);
    sb.append(typeValue);
    sb.append(Util.standardCellEnd());
    sb.append(standardCellStart);
    sb.append(versionValue);
    sb.append(Util.standardCellEnd());
    sb.append(standardCellStart);
    sb.append(labelValue);
    sb.append(Util.standardCellEnd());
    sb.append(standardCellStart);
    sb.append(descValue);
    sb.append(Util.standardCellEnd());
    sb.append("</tr>");

    // mContents holds the finished markup that the rest of the node renders.
    mContents = sb.toString();
  }

  /**
   * Null in, null out. Otherwise the five HTML-special characters become entities, e.g. "a<b"
   * becomes "a&lt;b". Each character is handled once, so an existing "&amp;" becomes "&amp;amp;".
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(ch);
      }
    }
    return out.toString();
  }
}
