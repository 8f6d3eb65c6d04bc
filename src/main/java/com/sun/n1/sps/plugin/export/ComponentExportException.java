/*
 * Export failure with a PluginMessage and optional cause; BrowserInfo turns it into a
 * BrowserException while building class paths.
 */
package com.sun.n1.sps.plugin.export;

import com.sun.n1.sps.plugin.PluginException;
import com.sun.n1.sps.plugin.PluginMessage;

public class ComponentExportException extends PluginException {
  public ComponentExportException(PluginMessage inMessage) {
    super(inMessage);
  }
  public ComponentExportException(PluginMessage inMessage, Throwable inThrowable) {
    super(inMessage, inThrowable);
  }
}
