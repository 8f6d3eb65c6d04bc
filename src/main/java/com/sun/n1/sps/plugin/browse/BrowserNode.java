/*
 * One node of a browsed hierarchy, with its local name, parent, children, interior flag and named
 * string attributes.
 */
package com.sun.n1.sps.plugin.browse;

public interface BrowserNode {
  public String getLocalName() throws BrowserException;
  public String getResourceFetchString();
  public BrowserNode getParent() throws BrowserException;
  public BrowserNode[] getChildren() throws BrowserException;
  boolean isInterior();
  public String[] getAttributeNames();
  public String getAttribute(String inAttributeName);
}
