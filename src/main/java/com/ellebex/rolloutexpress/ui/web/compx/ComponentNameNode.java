/*
 * Displays a single text value as a leaf row in a tree, spread over two columns. The constructor
 * stores the text and at once calls preRender, which splits the row into a prefix, the text and a
 * suffix. finishRender places the supplied buffer between the prefix and the text.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.ui.web.UITreeNode;
import com.ellebex.rolloutexpress.ui.web.UITreeNodeType;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 *
 * This is a leaf node that displays a single text value in a tree row.
 *
 */

class ComponentNameNode extends UITreeNode {

  private String mDisplay = "";
  private String mContents = "";
  private String mPrefix = "";
  private String mSuffix = "";

  ComponentNameNode(String name) {
    mType = UITreeNodeType.LEAF;
    mDisplay = name;
    preRender();
  }

  public String finishRender(StringBuffer buf, String location) {
    return (mPrefix + buf + mContents + mSuffix);
  }

  public void preRender() {
    mPrefix = "<tr>\n" +
              Util.introStandardCell() +
              Util.standardCellStart(0,
                                     "nowrap colspan=\"2\"", 0);
    mContents = mDisplay;
    mSuffix = Util.standardCellEnd() +
              "</tr>\n";
  }

  /**
   * Opening and closing do nothing, since a leaf has no children.
   */
  public void finishOpen(){}
  public void finishClose(){}

  protected String getJavascriptFunction() {
    return ("sendTree");
  }
}
