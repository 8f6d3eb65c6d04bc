/*
 * Contract for fetching hierarchy nodes by fetch string, choosing a named filter, and obtaining
 * display rules.
 */
package com.sun.n1.sps.plugin.browse;

public interface Browser {
  public BrowserNode getNode(String inFetchString)
    throws BrowserException;
  public BrowserFilter[] getAvailableFilters();
  public void setFilterName(String aFilterName)
    throws BrowserException;
  public BrowserDisplay getDisplay()
    throws BrowserException;
}
