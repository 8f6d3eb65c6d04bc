package com.sun.n1.sps.plugin.export;

import com.sun.n1.sps.componentdb.InstallMode;

/**
 * Listeners used with a ComponentExporter that will construct a composite component
 * may use this interface to add component real-instances
 */
public interface CompositeComponentMonitor
  extends ComponentMonitor
{
  /**
   * Constructs an instance of a component of the same type for which this listener
   * was created.  
   * @param inVarName a user-facing name/label associated with the instance; this is currently
   *                  used as an instance variable name in the composite component
   * @param inConstructor which may be used to instruct the listener to construct the variable
   * @param inConstructorParam an optional parameter to be passed to the constructor
   * @param inDescription an optional description of this parameter
   * @param inToCollectAtCheckin if true collect a value for this parameter at check-in time
   *                             only if it is null
   */
  // Note: A token is used here and in addContainedComponent() so that Browser developers
  //       need not program these interfaces as if they were inner classes for another component
  public ComponentToken constructContainedComponent( String inVarName, ComponentExporter inConstructor, 
                                                     String inConstructorParam, String inDescription, 
                                                     InstallMode inExecMode, boolean inToCollectAtCheckin )
    throws ComponentExportException;

  /**
   * Adds a component built separately as a contained component
   */
  // Note: A token is used here and in constructContainedComponent() so that 
  //       Browser developers need not program these interfaces as if they were inner classes for 
  //       another component
  public void addContainedComponent(ComponentToken inToken, String inVarName, InstallMode inExecMode) 
    throws ComponentExportException;
}
