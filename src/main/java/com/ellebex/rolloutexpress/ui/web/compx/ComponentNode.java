package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.ui.web.UITreeNode;
import com.ellebex.rolloutexpress.ui.web.UITreeNodeType;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;

import java.util.Vector;

/**
 * This class represents a node in a component tree.  It holds the list of
 * component references which represent its children.
 *
 */
public class ComponentNode extends UITreeNode {

  /**
   *  The object ID representing this component.
   */
  private String mID = "";

  /**
   * The path of the component.
   */
  private String mPath = "";

  /**
   * The name of the component.
   */
  private String mName = "";

  /**
   * The type of the component.
   */
  private String mComponentType = "";

  /**
   * The version of the component.
   */
  private String mVersion = "";

  /**
   * The source of the component.
   */
  private String mSource = "";

  /**
   * The highlighting level used when rendering the row.
   */
  private int mCriticalityLevel = Util.CRITICALITY_LEVEL_NORMAL;

  /**
   * The list of resources for this component.
   */
  private ComponentRefDecl[] mResources = new ComponentRefDecl[0];

  /**
   * When in edit mode, we add in the empty remove link column.
   */
  private boolean mEditStyle = false;

  /**
   * The prefix for the node values.  This changes depending upon whether
   * this is in edit mode.
   */
  private String mPrefix = "";

  /**
   * The suffix for the node values.
   */
  private String mSuffix = "";

  public ComponentNode(boolean editable) {
    mEditStyle = editable;
  }

  /**
   * Simple components are leaves. Others are closed branches when they have references and empty
   * branches when they have none.
   */
  public void loadComponent(Component component) throws EllebexException {
    // intialize the type, determined by the component's attributes.
    if (component.isSimpleComponent()) {
      mType = UITreeNodeType.LEAF;
    } else {
      // check to see if we have any resources.
      ComponentRefDecl[] resources = component.getCompRefList(null);
      if (resources.length > 0) {
        mType = UITreeNodeType.BRANCH_CLOSED;
      } else {
        mType = UITreeNodeType.BRANCH_EMPTY;
      }
    }

    // set the rest of the fields:
    mID = component.getObjectID().toString();
    mName = component.getName();
    mComponentType = ComponentTypesListBean.
                     normalizeName(component.getExtendsType());
    mPath = component.getPath().getFullPathString();
    mVersion = component.getVersionNumber().getAsString();
    mSource = ComponentDetailsBean.generateComponentSource(component.getSourceInfo());

    // Check to see if this is the component we want; other versions of
    // the same name are highlighted.
    SingleComponentQuery compQuery =
      SingleComponentQuery.byName(component.getPath(),
                                  component.getName(),
                                  null);
    SummaryComponent sumComp = compQuery.selectSummaryView();
    if (sumComp.getObjectID().equals(component.getObjectID())) {
      mCriticalityLevel = Util.CRITICALITY_LEVEL_NORMAL;
    } else {
      mCriticalityLevel = Util.CRITICALITY_LEVEL_WARNING;
    }

    // initialize the children array
    mResources = component.getCompRefList(null);

    // Construct the prefix and suffix strings.
    preRenderSuffixes();
  }

  /**
   * Placeholder for a reference with no component. mID, mPath and mName keep their empty defaults,
   * so the details link has an empty ID and empty text. It is highlighted at level 2.
   */
  public void loadAbstractComponent(String typeName) throws EllebexException {
    mType = UITreeNodeType.BRANCH_EMPTY;
    mComponentType = typeName;
    mCriticalityLevel = Util.CRITICALITY_LEVEL_ERROR;
    preRenderSuffixes();
  }

  /**
   * Must run after the fields are set, since it copies them into the prefix and suffix strings. In
   * edit mode, two leading cells and one trailing blank cell are added so columns line up with the
   * remove-link column.
   */
  public void preRenderSuffixes() {
    // Construct the prefix string.
    StringBuffer header = new StringBuffer();
    header.append("<tr>\n");
    header.append(Util.introStandardCell(mCriticalityLevel));
    if (mEditStyle) {
      header.append("<td class=\"tblListAct\" align=\"center\">&nbsp;</td>\n");
      header.append(Util.standardCell("&nbsp;", 0, "", mCriticalityLevel));
    }
    header.append(Util.standardCellStart(0, "nowrap",
                                         mCriticalityLevel));
    mPrefix = header.toString();

    // Construct the suffix string.
    StringBuffer footer = new StringBuffer();
    // The path and name are joined with nothing between them, e.g. "/a/" + "b" gives "/a/b".
    footer.append(Util.standardLink(UriUtil.
                                    componentDetailsURI(mID),
                                    "Show resource details",
                                    Util.preserveSpace(escapeHtml(mPath +
                                                                  mName))));
    footer.append(Util.standardCellEnd());

    footer.append(Util.standardCell(escapeHtml(mComponentType),
                                    0, "", mCriticalityLevel));

    footer.append(Util.standardCell(escapeHtml(mVersion),
                                    0, "align=\"center\"",
                                    mCriticalityLevel));

    footer.append(Util.standardCell(mSource,
                                    0, "nowrap", mCriticalityLevel));

    if (mEditStyle) {
      footer.append(Util.standardCell("&nbsp;", 0, "nowrap",
                                      mCriticalityLevel));
      footer.append("</tr>\n");
    }
    mSuffix = footer.toString();
  }

  /**
   * Changes the caller's buffer in place as well as returning its text.
   */
  public String finishRender(StringBuffer content, String linkPath) {
    content.insert(0, mPrefix);
    content.append(mSuffix);
    return content.toString();
  }

  /**
   * Children are rebuilt on every open, each loaded in full by ID and sharing this node's edit
   * style. A child that throws EllebexException is dropped, so fewer rows than references may be
   * shown.
   */
  public void finishOpen() {
    mChildren = new Vector<>();
    for (int i = 0; i < mResources.length; i++) {
      SummaryComponent child = mResources[i].getComponent();
      try {
        ComponentNode node = new ComponentNode(mEditStyle);
        if (child != null) {
          Component tmpComp = child.getID().getByIDQuery().select();
          node.loadComponent(tmpComp);
        } else {
          node.
            loadAbstractComponent(ComponentTypesListBean.
                                  normalizeName(mResources[i].getType()));
        }
        addChild(node);
      } catch (EllebexException re) {
        // children that cannot be loaded are skipped
      }
    }
  }

  /**
   * Dropping the children means the next open reloads them from mResources.
   */
  public void finishClose() {
    mChildren = new Vector<>();
  }

  protected String getJavascriptFunction() {
    return "sendComponentTree";
  }

  /**
   * Null in, null out. Otherwise the five HTML-special characters become entities, e.g. "\"x\""
   * becomes "&quot;x&quot;".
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
