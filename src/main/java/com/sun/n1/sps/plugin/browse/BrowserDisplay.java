/*
 * Display rules for browsed nodes: the delimiter between a parent and an item, an item's
 * designator, and whether it can be exported.
 */
package com.sun.n1.sps.plugin.browse;

public interface BrowserDisplay {
  public String getDelimiter(BrowserNode parent, BrowserNode inItem)
    throws BrowserException;
  public String getDesignator(BrowserNode inItem) throws BrowserException;
  public boolean isExportable(BrowserNode inItem) throws BrowserException;
}
