package com.sun.n1.sps.plugin.export;

import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * Export listeners are passed to the Browser during an export request.  The Browser uses the
 * these listener interfaces to aid in the export process and to enforce consistency between 
 * the various browsers implementations
 */
public interface ComponentMonitor {

  // - - - - - - - -
  // Component Level
  // - - - - - - - -
  
  public void setComponentDescription(String inDescription);
  /**
   * Label of the component being constructed.
   */
  public void setComponentLabel(String inLabel);
  /**
   * Adds a variable with its value and description to the component being constructed.
   */
  public void addComponentVar(String inName, String inValue, String inDescription);


  /**
   * Listeners may provide System Data only if it is available in the current context.
   * Otherwise the listener will return null from this method and the exporter should
   * understand this.
   */
  public SystemData getSystemData();
  /**
   * Where the component is exported; exporters read this when building the component.
   */
  public String getLocation();

  /**
   * Allow options collected at design time to be communicated to the listener's context 
   */
  public void addSourceInfoParam(String inName, String inValue, String inDescription);
  
  /**
   * Allow options collected at design time to be communicated to the listener's context 
   */
  public void removeSourceInfoParam(String inName);
  
  /**
   * Allow options collected at design time to be communicated to the listener's context 
   */
  public String getSourceInfoParam(String inName);

  /**
   * Allow options collected at design time to be communicated to the listener's context 
   */
  public VariableSettingsSource getBrowserParams();


  /**
   * Turns an arbitrary name into a form accepted as an identifier.
   */
  public String convertToValidIdentifier(String inName);
}
