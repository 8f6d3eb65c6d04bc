/*
 * Exporter environment: its BrowserInfo, component type name and platform, a type test, and
 * variable sources for the type, system services, plugin component and host.
 */
package com.sun.n1.sps.plugin.export;

import com.sun.n1.sps.plugin.browse.BrowserInfo;
import com.sun.n1.util.vars.VariableSettingsSource;

public interface SystemData {
  public BrowserInfo getBrowserInfo();
  public VariableSettingsSource getComponentTypeVars();
  public VariableSettingsSource getSystemServiceVars();
  public VariableSettingsSource getPluginComponentVars();
  public VariableSettingsSource getPluginHostVars();
  public String getComponentTypeName();
  public String getCompTypePlatform();
  public boolean compTypeIsInstanceOf(String inTypeName)
    throws ComponentExportException;
  /**
   * BrowserInfo treats a null return here as a system service that is not deployed.
   */
  public VariableSettingsSource getSystemServiceVars(String inSystemServiceName)
    throws ComponentExportException;
}
