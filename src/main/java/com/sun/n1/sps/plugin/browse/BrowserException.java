/*
 * Browsing failure that carries a PluginMessage and an optional cause; both constructors simply
 * forward to PluginException.
 */
package com.sun.n1.sps.plugin.browse;

import com.sun.n1.sps.plugin.PluginException;
import com.sun.n1.sps.plugin.PluginMessage;

public class BrowserException extends PluginException {
  public BrowserException(PluginMessage inMessage) {
    super(inMessage);
  }
  public BrowserException(PluginMessage inMessage, Throwable inThrowable) {
    super(inMessage, inThrowable);
  }
}
