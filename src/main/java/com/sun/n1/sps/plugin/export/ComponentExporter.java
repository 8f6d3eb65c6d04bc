package com.sun.n1.sps.plugin.export;

import com.sun.n1.sps.plugin.browse.BrowserContext;
import com.sun.n1.sps.plugin.browse.BrowserInfo;

/**
 * ComponentExporter is used by the Browser to construct and export components from
 * a BrowserNode.
 */
public interface ComponentExporter {
  /**
   * An exporter may support several BrowserContexts based on plugin component context.  This
   * method provides the BrowserContext for whatever plugin component context is relevant
   */
  public BrowserContext getBrowserContext(SystemData sysData)  throws ComponentExportException;


  /**
   * Lists the browsers supported by this exporter
   */
  public BrowserInfo[] getAvailableBrowsers(SystemData sysData)  throws ComponentExportException;


  /**
   * Browser instances will invoke this method to effect the export action.  The plugin component
   * developer might implement this method to populate the component with variables and resources.
   */
  public void constructComponent(ComponentMonitor monitor) 
    throws ComponentExportException;
}
