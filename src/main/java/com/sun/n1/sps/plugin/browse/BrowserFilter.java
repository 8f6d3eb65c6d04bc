/*
 * A named, described filter, as offered by Browser.getAvailableFilters.
 */
package com.sun.n1.sps.plugin.browse;

public interface BrowserFilter {
  public String getName();
  public String getDescription();
}
