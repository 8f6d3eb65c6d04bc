/*
 * Builds the relative link strings that pages in the web UI use as targets: each static method
 * appends a fixed path, a '?' and name=value pairs joined by '&' to a fresh StringBuffer and
 * returns the text. The methods share no state and need no call order. Arguments are appended
 * exactly as passed, and a null argument comes out as the text "null" under StringBuffer's append
 * rules. Several paths are reached by more than one method that differ only in the fixed mode
 * value they send, such as details, edit, versionhistory or create. One method wraps its query in
 * a javascript: call instead of returning a bare path.
 */
package com.ellebex.rolloutexpress.ui.web;

/**
 * Handle context dependent HREFs in a clean and meaningful fashion.
 * Accepts parameters that identify different types of objects that
 * HREFs may intend to open pages to display details of.
 */
public class UriUtil implements ActionModeConstants,PageConstants,ParameterConstants
{

      /**
       * For pluginID "42" the result is "/PluginDetails?mode=details&id=42"; mode comes first and
       * the id last, so the id is the only part that varies between calls.
       */
      public static String pluginDetailsURI(String pluginID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/PluginDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("details");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(pluginID);
            return buf.toString();
      }

      /**
       * The fixed file name ReadMe.txt is placed as an extra path segment before the query, so id
       * "7" gives "/PluginReadmeDownload/ReadMe.txt?id=7"; unlike pluginDetailsURI, no mode pair
       * is sent.
       */
      public static String pluginReadmeDownloadURI(String pluginID)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/PluginReadmeDownload");
            uri.append("/");
            uri.append("ReadMe.txt");
            uri.append("?");
            uri.append("id");
            uri.append("=");
            uri.append(pluginID);
            return uri.toString();
      }

      /**
       * Sends the page name and the title as two pairs in that order, so ("disk", "Report") gives
       * "/CustomPage?name=disk&title=Report"; either value being null puts the text "null" in its
       * place.
       */
      public static String customPageURI(String customPage, String pageTitle)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/CustomPage" );
            uri.append("?");
            uri.append("name");
            uri.append("=");
            uri.append( customPage );
            uri.append("&");
            uri.append( "title" );
            uri.append("=");
            uri.append( pageTitle );
            return uri.toString();
      }

      /**
       * Has the same shape as pluginDetailsURI but uses /HostDetails, so hostID "h1" gives
       * "/HostDetails?mode=details&id=h1".
       */
      public static String hostDetailsURI(String hostID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/HostDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("details");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(hostID);
            return buf.toString();
      }

      /**
       * Sends only the id with no mode pair, giving "/HostComponents?id=h1".
       */
      public static String hostComponentsURI(String hostID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/HostComponents");
            buf.append("?");
            buf.append("id");
            buf.append("=");
            buf.append(hostID);
            return buf.toString();
      }

      /**
       * Shares the /HostTypeDetails path with hostTypeEditURI, and the only difference is the mode
       * value, view here and edit there, so that one pair is all that tells the two links apart.
       */
      public static String hostTypeDetailsURI(String hostTypeID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/HostTypeDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("view");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(hostTypeID);
            return buf.toString();
      }

      /**
       * For "t3" the result is "/HostTypeDetails?mode=edit&id=t3".
       */
      public static String hostTypeEditURI(String hostTypeID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/HostTypeDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("edit");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(hostTypeID);
            return buf.toString();
      }

      /**
       * Builds an edit link for a host search, so id "s5" gives
       * "/HostSearchDetails?mode=edit&id=s5"; this class has no view or details builder for this
       * path.
       */
      public static String hostSearchEditURI(String hostSearchID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/HostSearchDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("edit");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(hostSearchID);
            return buf.toString();
      }

      /**
       * Follows the same mode=edit then id pattern as hostSearchEditURI, but on /HostSetDetails.
       */
      public static String hostSetEditURI(String hostSetID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/HostSetDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("edit");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(hostSetID);
            return buf.toString();
      }

      /**
       * Builds a folder link in details mode with the id appended last, e.g.
       * "/FolderDetails?mode=details&id=f9".
       */
      public static String folderDetailsURI(String folderID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/FolderDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("details");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(folderID);
            return buf.toString();
      }

      /**
       * Builds an edit link on the /UserGroupDetails path; for "g1" the result is
       * "/UserGroupDetails?mode=edit&id=g1".
       */
      public static String groupEditURI(String groupID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/UserGroupDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("edit");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(groupID);
            return buf.toString();
      }

      /**
       * This method and planVersionHistoryURI both target /PlanDetails and differ only in mode,
       * details versus versionhistory; runInstallURI reaches the same path with a third mode.
       */
      public static String planDetailsURI(String planID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/PlanDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("details");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(planID);
            return buf.toString();
      }

      /**
       * For plan "p2" the result is "/PlanDetails?mode=versionhistory&id=p2".
       */
      public static String planVersionHistoryURI(String planID)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/PlanDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("versionhistory");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(planID);
            return buf.toString();
      }

      /**
       * This overload sends a component id and a procedure name and type instead of a plan id,
       * under the key componentID rather than id and with mode generatedrunhistory, so the two
       * overloads produce different keys on the same path. ("c1","install","t") gives
       * "/PlanRunHistory?componentID=c1&mode=generatedrunhistory&procedureName=install&procedureType=t".
       */
      public static String planRunHistoryURI(String id, String name, String type)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/PlanRunHistory");
            uri.append("?");
            uri.append( "componentID" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "generatedrunhistory" );
            uri.append("&");
            uri.append( "procedureName" );
            uri.append("=");
            uri.append( name );
            uri.append("&");
            uri.append( "procedureType" );
            uri.append("=");
            uri.append( type );
            return uri.toString();
      }

      /**
       * The single-argument overload gives "/PlanRunHistory?mode=runhistory&id=p2". Java picks
       * this overload or the three-argument one by the number of arguments.
       */
      public static String planRunHistoryURI(String planID)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/PlanRunHistory");
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "runhistory" );
            uri.append("&");
            uri.append( "id" );
            uri.append("=");
            uri.append( planID );
            return uri.toString();
      }

      /**
       * Builds a details link for one run identified by taskID, on a path separate from the run
       * history list, e.g. "/PlanRunHistoryDetails?mode=details&id=k1".
       */
      public static String planRunHistoryDetailsURI(String taskID)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/PlanRunHistoryDetails");
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "details" );
            uri.append("&");
            uri.append( "id" );
            uri.append("=");
            uri.append( taskID );
            return uri.toString();
      }

      /**
       * Sends the same query as planRunHistoryDetailsURI, mode details plus id, but to
       * /PlanRunLog.
       */
      public static String planRunLogURI(String taskID)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/PlanRunLog");
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "details" );
            uri.append("&");
            uri.append( "id" );
            uri.append("=");
            uri.append( taskID );
            return uri.toString();
      }

      /**
       * Puts id before mode, the reverse of most plan builders here, so "k1" gives
       * "/PlanRunLink?id=k1&mode=planprogressordetails".
       */
      public static String planRunLink(String taskID)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/PlanRunLink");
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( taskID );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "planprogressordetails" );
            return uri.toString();
      }

      /**
       * Uses the same four-pair layout as the three-argument planRunHistoryURI, but on
       * /PlanRunDirect with mode list. Nothing in this method tells uninstall from call; both
       * produce identical strings apart from the name and type values passed in.
       */
      public static String runUninstallOrCallURI(String id, String name, String type)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/PlanRunDirect");
            uri.append("?");
            uri.append( "componentID" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "list" );
            uri.append("&");
            uri.append( "procedureName" );
            uri.append("=");
            uri.append( name );
            uri.append("&");
            uri.append( "procedureType" );
            uri.append("=");
            uri.append( type );
            return uri.toString();
      }

      /**
       * Reuses the /PlanDetails path with mode rundetailsgen and the component and procedure
       * pairs, so /PlanDetails receives three different mode values from this class.
       */
      public static String runInstallURI(String id, String name, String type)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/PlanDetails");
            uri.append("?");
            uri.append( "componentID" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "rundetailsgen" );
            uri.append("&");
            uri.append( "procedureName" );
            uri.append("=");
            uri.append( name );
            uri.append("&");
            uri.append( "procedureType" );
            uri.append("=");
            uri.append( type );
            return uri.toString();
      }

      /**
       * Builds an edit link to a notification rule, so "r4" gives
       * "/NotificationRulesDetails?mode=edit&id=r4".
       */
      public static String ruleDetailsURI(String id)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/NotificationRulesDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("edit");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(id);
            return buf.toString();
      }

      /**
       * Also uses mode edit rather than details, so "d1" gives "/DiffDetails?mode=edit&id=d1".
       */
      public static String diffDetailsURI(String id)
      {
            StringBuffer buf = new StringBuffer();
            buf.append("/DiffDetails");
            buf.append("?");
            buf.append("mode");
            buf.append("=");
            buf.append("edit");
            buf.append("&");
            buf.append("id");
            buf.append("=");
            buf.append(id);
            return buf.toString();
      }

      /**
       * Takes no input and always returns the same text, "/Components?mode=list".
       */
      public static String componentsURI()
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/Components");
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "list" );
            return uri.toString();
      }

      /**
       * The component builders put id before mode, so "c1" gives
       * "/ComponentDetails?id=c1&mode=details".
       */
      public static String componentDetailsURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentDetails");
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "details" );
            return uri.toString();
      }

      /**
       * Targets the same path as componentDetailsURI, with mode versionhistory in place of
       * details.
       */
      public static String componentVersionHistoryURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentDetails");
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "versionhistory" );
            return uri.toString();
      }

      /**
       * Sends only the id, with no mode pair.
       */
      public static String componentWhereInstalledURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentWhereInstalled");
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            return uri.toString();
      }

      /**
       * Adds a caller pair after the id, so ("c1","plan") gives
       * "/ComponentRelationships?id=c1&caller=plan".
       */
      public static String componentRelationshipsURI(String id, String caller)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentRelationships");
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "caller" );
            uri.append("=");
            uri.append( caller );
            return uri.toString();
      }

      /**
       * This is the only builder with an optional middle pair. A null type drops the componentType
       * pair entirely, so ("n", null, "L", "D") gives
       * "/ComponentDetails?name=n&label=L&description=D&mode=create". A non-null type adds
       * "&componentType=..." right after name. Label and description have no null check and would
       * appear as "null".
       */
      public static String componentCompositeCreateURI(String name, String type, String label, String description)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentDetails");
            uri.append("?");
            uri.append( "name" );
            uri.append("=");
            uri.append( name );
            if( type != null )
            {
                  uri.append("&");
                  uri.append( "componentType" );
                  uri.append("=");
                  uri.append( type );
            }
            uri.append("&");
            uri.append( "label" );
            uri.append("=");
            uri.append( label );
            uri.append("&");
            uri.append( "description" );
            uri.append("=");
            uri.append( description );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "create" );
            return uri.toString();
      }

      /**
       * Unlike componentCompositeCreateURI, this method appends type unconditionally, so a null
       * type yields "componentType=null". The path here is /ResourceDetails, not
       * /ComponentDetails.
       */
      public static String componentBrowseCreateURI(String name, String type, String label, String description)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ResourceDetails");
            uri.append("?");
            uri.append( "name" );
            uri.append("=");
            uri.append( name );
            uri.append("&");
            uri.append( "componentType" );
            uri.append("=");
            uri.append( type );
            uri.append("&");
            uri.append( "label" );
            uri.append("=");
            uri.append( label );
            uri.append("&");
            uri.append( "description" );
            uri.append("=");
            uri.append( description );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "create" );
            return uri.toString();
      }

      /**
       * For "c1" the result is "/ComponentDetails?id=c1&mode=edit".
       */
      public static String componentCompositeEditURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentDetails");
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "edit" );
            return uri.toString();
      }

      /**
       * Puts mode first, then name, componentType, label and description, all without null checks.
       * The mode text advancedEditCreate is mixed case, while componentAdvancedEditURI sends the
       * lower-case advancededit, so the two values are different strings.
       */
      public static String componentAdvancedEditCreateURI(String name, String type, String label, String description)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentDetails");
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "advancedEditCreate" );
            uri.append("&");
            uri.append( "name" );
            uri.append("=");
            uri.append( name );
            uri.append("&");
            uri.append( "componentType" );
            uri.append("=");
            uri.append( type );
            uri.append("&");
            uri.append( "label" );
            uri.append("=");
            uri.append( label );
            uri.append("&");
            uri.append( "description" );
            uri.append("=");
            uri.append( description );
            return uri.toString();
      }

      /**
       * For "c1" the result is "/ComponentDetails?id=c1&mode=advancededit".
       */
      public static String componentAdvancedEditURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentDetails");
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "advancededit" );
            return uri.toString();
      }

      /**
       * Builds a download link that carries only the id, e.g. "/ComponentDownload?id=c1".
       */
      public static String componentDownloadURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("/ComponentDownload");
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            return uri.toString();
      }

      /**
       * Sends the id under the key componentID, not id, with mode view, so "c1" gives
       * "/ComponentSettings?componentID=c1&mode=view".
       */
      public static String componentVariableSettingsURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ComponentSettings" );
            uri.append("?");
            uri.append( "componentID" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "view" );
            return uri.toString();
      }

      /**
       * After a fixed mode=lookahead, the four arguments are sent under other keys: parentID as
       * componentID, childID as selected, slot as index, and componentMode under its own name.
       * ("p","c","2","edit") gives
       * "/ComponentVariables?mode=lookahead&componentMode=edit&componentID=p&selected=c&index=2".
       * Because the parameter order differs from the query order, callers must pass values by
       * position.
       */
      public static String componentVariableDefaultsURI(String parentID,
                                                        String childID,
                                                        String slot,
                                                        String componentMode)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ComponentVariables" );
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "lookahead" );
            uri.append("&");
            uri.append( "componentMode" );
            uri.append("=");
            uri.append( componentMode );
            uri.append("&");
            uri.append( "componentID" );
            uri.append("=");
            uri.append( parentID );
            uri.append("&");
            uri.append( "selected" );
            uri.append("=");
            uri.append( childID );
            uri.append("&");
            uri.append( "index" );
            uri.append("=");
            uri.append( slot );
            return uri.toString();
      }

      /**
       * The arguments arrive as id, hostName, varSettingsID, but the query order is id, gvsID,
       * hostname, so the third argument is placed before the second. The fixed mode=asinstalled
       * closes the query.
       */
      public static String generatedVariableSettingsURI(String id, String hostName, String varSettingsID)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/VariableSettings" );
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "gvsID" );
            uri.append("=");
            uri.append( varSettingsID );
            uri.append("&");
            uri.append( "hostname" );
            uri.append("=");
            uri.append( hostName );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "asinstalled" );
            return uri.toString();
      }

      /**
       * Carries an error key and one argument to the component page under mode browseError. Both
       * are appended as given, so a null argument1 becomes "argument1=null".
       */
      public static String componentEditBrowseErrorURI(String id, String minorErrorKey, String argument1)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ComponentDetails" );
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "browseError" );
            uri.append("&");
            uri.append( "minorErrorKey" );
            uri.append("=");
            uri.append( minorErrorKey );
            uri.append("&");
            uri.append( "argument1" );
            uri.append("=");
            uri.append( argument1 );
            return uri.toString();
      }

      /**
       * Sends varNames and varValues each as a single pair, variableName and variableValue; this
       * method does not split or join lists. returnID goes under id and newCompID under selected.
       */
      public static String componentAddFromBrowseURI(String returnID, String newCompID, String varNames, String varValues)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ComponentDetails" );
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( returnID );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "addfrombrowse" );
            uri.append("&");
            uri.append( "selected" );
            uri.append("=");
            uri.append( newCompID );
            uri.append("&");
            uri.append( "variableName" );
            uri.append("=");
            uri.append( varNames );
            uri.append("&");
            uri.append( "variableValue" );
            uri.append("=");
            uri.append( varValues );
            return uri.toString();
      }

      /**
       * Sends the id with mode return, e.g. "/ComponentDetails?id=c1&mode=return".
       */
      public static String componentReturnURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ComponentDetails" );
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "return" );
            return uri.toString();
      }

      /**
       * Takes five values and produces six pairs: id, selected from resourceID, index from slot,
       * the fixed mode componentcheckinnewversion, then the variable name and value strings. Here
       * mode sits in the middle of the query rather than first or last.
       */
      public static String componentEditCheckinNewVersion(String id, String resourceID, String slot,
                                                          String varNames, String varValues)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ComponentDetails" );
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "selected" );
            uri.append("=");
            uri.append( resourceID );
            uri.append("&");
            uri.append( "index" );
            uri.append("=");
            uri.append( slot );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "componentcheckinnewversion" );
            uri.append("&");
            uri.append( "variableName" );
            uri.append("=");
            uri.append( varNames );
            uri.append("&");
            uri.append( "variableValue" );
            uri.append("=");
            uri.append( varValues );
            return uri.toString();
      }

      /**
       * Sends type, family, name, label and description in argument order with no mode pair. None
       * of them is checked for null.
       */
      public static String componentTypeRouterURI(String type, String family,
                                                  String name, String label, String description)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ComponentTypeRouter" );
            uri.append("?");
            uri.append( "componentType" );
            uri.append("=");
            uri.append( type );
            uri.append("&");
            uri.append( "family" );
            uri.append("=");
            uri.append( family );
            uri.append("&");
            uri.append( "name" );
            uri.append("=");
            uri.append( name );
            uri.append("&");
            uri.append( "label" );
            uri.append("=");
            uri.append( label );
            uri.append("&");
            uri.append( "description" );
            uri.append("=");
            uri.append( description );
            return uri.toString();
      }

      /**
       * Builds a component type details link, so "ty1" gives
       * "/ComponentTypeDetails?id=ty1&mode=details".
       */
      public static String componentTypeDetailsURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ComponentTypeDetails" );
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "details" );
            return uri.toString();
      }

      /**
       * Uses the same id-then-mode=details layout as componentTypeDetailsURI, on /ServiceDetails.
       */
      public static String serviceDetailsURI(String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/ServiceDetails" );
            uri.append("?");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            uri.append("&");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "details" );
            return uri.toString();
      }

      /**
       * mcID is optional: ("host", null) gives "/DeleteProgress?objectType=host", while
       * ("host","m1") adds "&mcid=m1". objectType itself has no null check.
       */
      public static String deleteProgressBulkURI(String objectType, String mcID)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/DeleteProgress" );
            uri.append("?");
            uri.append( "objectType" );
            uri.append("=");
            uri.append( objectType );
            if( mcID != null )
            {
                  uri.append("&");
                  uri.append( "mcid" );
                  uri.append("=");
                  uri.append( mcID );
            }
            return uri.toString();
      }

      /**
       * Shares /DeleteProgress with deleteProgressBulkURI, but here the caller supplies the mode
       * and the id is always sent, giving "/DeleteProgress?mode=M&objectType=T&id=I".
       */
      public static String deleteProgressPageURI(String mode,
                                                 String objectType, String id)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/DeleteProgress" );
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( mode );
            uri.append("&");
            uri.append( "objectType" );
            uri.append("=");
            uri.append( objectType );
            uri.append("&");
            uri.append( "id" );
            uri.append("=");
            uri.append( id );
            return uri.toString();
      }

      /**
       * Opens the rename page in mode init with the current name and the object type, e.g.
       * "/Rename?mode=init&originalName=a&objectType=host".
       */
      public static String renamePageURI(String originalName, String objectType)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/Rename" );
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "init" );
            uri.append("&");
            uri.append( "originalName" );
            uri.append("=");
            uri.append( originalName );
            uri.append("&");
            uri.append( "objectType" );
            uri.append("=");
            uri.append( objectType );
            return uri.toString();
      }

      /**
       * This is the only builder whose target is a JSP file rather than a bare path; the header
       * and body text are appended unchanged as query values.
       */
      public static String warningPagePopUpURI(String msgHeader, String msgBody)
      {
            StringBuffer uri= new StringBuffer();
            uri.append( "/popupWarning.jsp" );
            uri.append("?");
            uri.append( "msgHeader" );
            uri.append("=");
            uri.append( msgHeader );
            uri.append("&");
            uri.append( "msgBody" );
            uri.append("=");
            uri.append( msgBody );
            return uri.toString();
      }

      /**
       * Returns a javascript: link rather than a path. The boolean becomes a literal true or false
       * argument, and the ChangePath query is placed inside single quotes as the second argument.
       * For (true, "m", "host") the result is "javascript: RJS_doChangePathPopup(true,
       * '/ChangePath?mode=init&launchMode=m&objectType=host'); void(0);". The trailing void(0)
       * makes the whole expression yield undefined, so the browser stays on the current page.
       */
      public static String changePathURI(boolean calledFromPopup, String launchMode, String objectType)
      {
            StringBuffer uri= new StringBuffer();
            uri.append("javascript: RJS_doChangePathPopup(");
            uri.append(calledFromPopup ? "true" : "false");
            uri.append(", '");
            uri.append( "/ChangePath" );
            uri.append("?");
            uri.append( "mode" );
            uri.append("=");
            uri.append( "init" );
            uri.append("&");
            uri.append( "launchMode" );
            uri.append("=");
            uri.append( launchMode );
            uri.append("&");
            uri.append( "objectType" );
            uri.append("=");
            uri.append( objectType );
            uri.append("'); void(0);");
            return uri.toString();
      }
}
