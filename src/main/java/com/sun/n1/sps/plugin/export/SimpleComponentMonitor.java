package com.sun.n1.sps.plugin.export;

import com.sun.n1.sps.resource.CheckInMode;
import com.sun.n1.sps.resource.ResourceType;
import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * Export listeners are passed to the ComponentExporter during an export request.  The exporter uses the
 * these listener interfaces to aid in the export process and to enforce consistency between 
 * the various browsers implementations
 */
public interface SimpleComponentMonitor
  extends ComponentMonitor
{
  //
  // Resource Level
  //

  public String createRemoteTempFile()
    throws ComponentExportException;


  /**
   * @param inSource the source file to export
   * @param inFile the installer-relative destination file for export
   * @param inVarSource a source of variables to cache based on the copied files ${} values
   */
  public void exportResource(String inSource, 
                             String inFile, 
                             VariableSettingsSource inVarSource) 
    throws ComponentExportException;

  /**
   * Whereas export is generally used for resources to be moved onto the remote system, setting
   * is generally used for resources that need to merely be present locally (a version of a resource
   * may be manipulated and placed into or referenced in a remote top-level name).
   * @param inResourceType the type of the resource
   * @param inLocalResource  the file name of a local external file
   * @param inReadOnly whether to mark this resource managed
   * @param inLogLocation whether to mark this resource pertinent to log search
   * @param inTrackActivityLevel whether to enable activity logging the managed resource
   * @param inRelativize whether to create a relative resource name
   * @param inCheckinMode whether/what file extras the checkin process will perform
   * @param inRP an optional processor for the resource manifest entry
   */
  public void setResource( ResourceType inResourceType,
                           String inLocalResource,
                           boolean inReadOnly,
                           boolean inLogLocation,
                           boolean inTrackActivityLevel,
                           boolean inSaveDuplicatesAtDesignTime,
                           boolean inRelativize,
                           CheckInMode inCheckinMode,
                           ResourceProcessor inRP)
    throws ComponentExportException;

  /**
   * Whereas export is generally used for resources to be moved onto the remote system, setting
   * is generally used for resources that need to merely be present locally (a version of a resource
   * may be manipulated and placed into or referenced in a remote top-level name).
   * @param inResourceType the type of the resource
   * @param inLocalResource  the file name of a local external file
   * @param inReadOnly whether to mark this resource managed
   * @param inLogLocation whether to mark this resource pertinent to log search
   * @param inTrackActivityLevel whether to enable activity logging the managed resource
   * @param inRelativize whether to create a relative resource name
   * @param inCheckinMode whether/what file extras the checkin process will perform
   * @param inRP an optional processor for the resource manifest entry
   * @param inResourceName  a logical name for the resource exported
   */
  public void setResource( ResourceType inResourceType,
                           String inLocalResource,
                           boolean inReadOnly,
                           boolean inLogLocation,
                           boolean inTrackActivityLevel,
                           boolean inSaveDuplicatesAtDesignTime,
                           boolean inRelativize,
                           CheckInMode inCheckinMode,
                           ResourceProcessor inRP,
                           String inResourceName)
    throws ComponentExportException;
}
