package com.sun.n1.sps.plugin.export;

import com.sun.n1.sps.resource.ResourceManifest;

/**
 * Export Listeners are used during component building.  In order to aid the plugin developer in 
 * resource registration (but without requiring them to know Resource Manifest specifics) a
 * Resource Manifest can be manipulated through a ResourceProcessor.
 */
public interface ResourceProcessor {
  /**
   * Lets a caller adjust a resource manifest entry, with errors raised as
   * ComponentExportException.
   */
  public void processResource(ResourceManifest inManifest)
    throws ComponentExportException;
}
