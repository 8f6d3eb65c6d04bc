package com.ellebex.rolloutexpress.ui.web.custom;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ControlBlock;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallBlock;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentTypeRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.UninstallBlock;
import com.ellebex.rolloutexpress.systemmodel.folderdb.CachedFolderTreeNode;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSearchQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSearch;
import com.ellebex.rolloutexpress.systemmodel.plandb.SingleExecutionPlanQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginNotificationException;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;
import com.ellebex.util.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provides utilities to convert between Names that are used in the
 * pluginUI.xml file to messages needed by Rollout Express to perform
 * the requested pages.
 */
public class PluginUITransformUtil
{
  //-------------------------------------------------------------------
  // Protected Members - I18N

  /**
   * Message is used when a problem occurs while looking up
   * a host search based on a Name that was static in the pluginUI.xml.
   * <br>
   * Variables:<br>
   * <b>{0}</b> = host search name.
   */
  private static final String MSG_PLUGIN_LOOKUP_HOST_SEARCH_ERROR =
    "gui.plugin.lookup.host.search.error";

  /**
   * Message is used when a problem occurs while looking up
   * a host search because the specified host search was not created
   * by a plugin.
   * <br>
   * Variables:<br>
   * <b>{0}</b> = host search name.
   */
  private static final String MSG_PLUGIN_LOOKUP_HOST_SEARCH_NOT_FROM_PLUGIN_ERROR =
    "gui.plugin.lookup.host.search.not.from.plugin.error";

  /**
   * Message is used when a problem occurs while looking up
   * a host search because the specified host search is for a plugin
   * that the calling plugin is not dependent on.
   * <br>
   * Variables:<br>
   * <b>{0}</b> = host search name.
   */
  private static final String MSG_PLUGIN_LOOKUP_HOST_SEARCH_NOT_FROM_THIS_PLUGIN_ERROR =
    "gui.plugin.lookup.host.search.not.from.this.plugin.error";

  /**
   * Each key below gets the argument passed at its throw site. That is the folder path, path plus
   * name, type name or URL string. The procedure-not-in-component key gets procedure type,
   * procedure name and the component's full name.
   */
  private static final String MSG_PLUGIN_LOOKUP_PLAN_PATH_ERROR =
    "gui.plugin.lookup.plan.path.error";

  private static final String MSG_PLUGIN_LOOKUP_PLAN_ERROR =
    "gui.plugin.lookup.plan.error";

  private static final String MSG_PLUGIN_LOOKUP_PLAN_NOT_FROM_PLUGIN_ERROR =
    "gui.plugin.lookup.plan.not.from.plugin.error";

  private static final String MSG_PLUGIN_LOOKUP_PLAN_NOT_FROM_THIS_PLUGIN_ERROR =
    "gui.plugin.lookup.plan.not.from.this.plugin.error";

  private static final String MSG_PLUGIN_LOOKUP_COMP_PATH_ERROR =
    "gui.plugin.lookup.comp.path.error";

  private static final String MSG_PLUGIN_LOOKUP_COMP_ERROR =
    "gui.plugin.lookup.comp.error";

  private static final String MSG_PLUGIN_LOOKUP_COMP_NOT_FROM_PLUGIN_ERROR =
    "gui.plugin.lookup.comp.not.from.plugin.error";

  private static final String MSG_PLUGIN_LOOKUP_COMP_NOT_FROM_THIS_PLUGIN_ERROR =
    "gui.plugin.lookup.comp.not.from.this.plugin.error";

  private static final String MSG_PLUGIN_LOOKUP_COMP_TYPE_ERROR =
    "gui.plugin.lookup.comp.type.error";

  private static final String MSG_PLUGIN_LOOKUP_COMP_TYPE_NOT_FROM_PLUGIN_ERROR =
    "gui.plugin.lookup.comp.type.not.from.plugin.error";

  private static final String MSG_PLUGIN_LOOKUP_COMP_TYPE_HIDDEN_ERROR =
    "gui.plugin.lookup.comp.type.hidden.error";

  private static final String MSG_PLUGIN_LOOKUP_COMP_TYPE_NOT_FROM_THIS_PLUGIN_ERROR =
    "gui.plugin.lookup.comp.type.not.from.this.plugin.error";

  private static final String MSG_PLUGIN_URL_MALFORMED_ERROR =
    "gui.plugin.url.malformed.error";

  private static final String MSG_PLUGIN_LOOKUP_FOLD_PATH_ERROR =
    "gui.plugin.lookup.fold.path.error";

  private static final String MSG_PLUGIN_LOOKUP_FOLD_NOT_FROM_THIS_PLUGIN_ERROR =
    "gui.plugin.lookup.fold.not.from.this.plugin.error";

  private static final String MSG_PLUGIN_COMP_PROCEDURE_TYPE_UNKNOWN =
    "gui.plugin.comp.procedure.type.unknown";

  private static final String MSG_PLUGIN_COMP_PROCEDURE_NOT_IN_COMP =
    "gui.plugin.comp.procedure.not.in.component";

  //-------------------------------------------------------------------
  // Private Members

  private static ThreadLocal myThreadLocal = new ThreadLocal();

  //-------------------------------------------------------------------
  // Constructors

  public PluginUITransformUtil()
  {
  }

  //-------------------------------------------------------------------
  // Accessor Methods

  static ThreadLocal getThreadLocal()
  {
    // Package-private so that code in this package can set and clear the current plugin id around
    // a pluginUI transform.
    return myThreadLocal;
  }

  /**
   * Returns the PluginID for the plugin currently being installed or
   * uninstalled.
   *
   * @return PluginID The plugin id for the plugin being operated on.
   */
  private static PluginID getPluginID()
  {
    // Returns null when nothing has been set on this thread. The cast fails if anything other than
    // a PluginID was stored.
    return(PluginID)myThreadLocal.get();
  }

  //-------------------------------------------------------------------
  // Operating Methods

  /**
   * returns the ID (as a String) for a host search that has the specified
   * name.
   *
   * throws exception if one cannot be found.
   */
  public static String getHostSearchID(String name) throws Exception
  {
    SummaryHostSearch shs = null;
    PluginID pid = null;

    try
    {
      SingleHostSearchQuery shsq = SingleHostSearchQuery.byName(name);

      shs = shsq.selectSummaryView();
      pid = shs.getPluginID();
    }
    catch(Exception e)
    {
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("Exception thrown looking up the host search", e, PluginUITransformUtil.class);
      }
      
      // Any failure is reported with the same key, whether the name is unknown or the query itself
      // fails. The cause survives only in the debug log.
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_HOST_SEARCH_ERROR, name));
    }
    
    // make sure that this plugin is dependant on the plugin that contains the host search.
    // the host search is okay to use if it was created by this plugin or any dependent plugin.
    if(pid == null)
    {
      // the host search isn't from a plugin.  which means this host search cannot
      // be associated with the plugin.
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified host search is not from a plugin.", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_HOST_SEARCH_NOT_FROM_PLUGIN_ERROR, name));
    }

    // The importing plugin is selected even when the owner is the plugin itself. Only its own
    // dependency list is consulted, with plain membership.
    Plugin p = getPluginID().getByIDQuery().select();

    if(pid.equals(getPluginID()) || p.getDependencies().contains(pid))
    {
      // the host search is from a plugin that this plugin is dependent on or from this plugin.
      // that's okay.  go ahead and return its id.
    }
    else
    {
      // the specified host search is not from a dependent plugin.
      // this means that the host search does not meet the pluginUI specification
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified host search does not meet the pluginUI specification", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_HOST_SEARCH_NOT_FROM_THIS_PLUGIN_ERROR, name));
    }
    
    return shs.getID().toString();
  }
  

  /**
   * Returns the ID as a String for a Folder that has the specified path.
   *
   * Throws exception if one cannot be found.
   */
  public static String getLatestFolderID(String path) throws Exception
  {
    SummaryFolder sf = null;
    FolderID folderID = null;
    PluginID foldersPluginID = null;

    try
    {
      SingleFolderQuery sfq = SingleFolderQuery.byPath(path);

      sf = sfq.selectSummaryView();
      folderID = sf.getID();
      foldersPluginID = sf.getPluginID();
    }
    catch(Exception e)
    {
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("Exception thrown looking up the folder path", e, PluginUITransformUtil.class);
      }

      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_FOLD_PATH_ERROR, path));
    }

    // A folder is accepted if it, or any folder below it, belongs to the importing plugin or one
    // of its dependencies. The returned ID is still that of the requested folder, not of the
    // descendant that qualified.
    boolean acceptableFolder = false;

    if(foldersPluginID != null)
    {
      // the summary has told us that the folder is from a plugin.  that's fine, we just
      // need to make sure the plugin is either the same as the importing plugin, or a
      // dependent plugin.
      Plugin importingPlugin = getPluginID().getByIDQuery().select();
      if(foldersPluginID.equals(getPluginID()) || importingPlugin.getDependencies().contains(foldersPluginID))
      {
        // the folder the summary has returned is from the same plugin or a
        // plugin that the importing plugin is dependent on, so the folder 
        // meets the pluginUI specification.  Ignore
        // all children.
        acceptableFolder = true;
      }
    }

    // The subtree is walked only when the folder itself does not qualify. A user-created folder
    // (null plugin id) is not rejected outright the way plans and components are.
    if(!acceptableFolder)
    {
      // the folder is not belonging to a dependant plugin.
      // however, it may have a descendent which is... so check for that.
      CachedFolderTreeNode cftree = new CachedFolderTreeNode(sf);
      cftree.retrieveChildren();

      acceptableFolder = recursiveFolderCheck(cftree);
    }

    if(!acceptableFolder)
    {
      // didn't find a folder in this subtree with the same plugin id..
      // this means that the specified folder does not meet the pluginUI
      // specification
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified folder does not meet the pluginUI specification", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_FOLD_NOT_FROM_THIS_PLUGIN_ERROR, path));
    }

    return folderID.toString();
  }

  /**
   * Depth-first search that stops at the first qualifying node. The importing plugin is
   * re-selected at every plugin-owned node visited, so a large tree costs one query per such node.
   */
  private static boolean recursiveFolderCheck(CachedFolderTreeNode parent) throws Exception
  {
    parent.getFolder().getID();
    PluginID foldersPluginID = parent.getFolder().getPluginID();

    if(foldersPluginID != null)
    {
      // the summary has told us that the folder is from a plugin.  that's fine, we just
      // need to make sure the plugin is either the same as the importing plugin, or a
      // dependent plugin.
      Plugin importingPlugin = getPluginID().getByIDQuery().select();
      if(foldersPluginID.equals(getPluginID()) || importingPlugin.getDependencies().contains(foldersPluginID))
      {
        // the parent node we've been called on is from the same plugin or a
        // plugin that the importing plugin is dependent on, so the tree qualifies.  Ignore
        // all children.
        return true;
      }
    }

    // the parent node we've been called on, which is not from a dependant plugin...
    // check the children.
    CachedFolderTreeNode[] children = parent.getChildren();
    // A folder with no children yields an empty loop and false, so leaves end the recursion.
    for(int ndx=0; ndx<children.length; ndx++)
    {
      // stop as soon as any child subtree qualifies.
      if(recursiveFolderCheck(children[ndx]) == true)
      {
        return true;
      }
    }

    // if we got this far, that means we found no qualifying folders...
    // not the parent and not any of its children.
    return false;
  }

  /**
   * Returns the ID (as a String) for a Plan that has the specified
   * name.
   *
   * throws exception if one cannot be found.
   */
  public static String getLatestPlanID(String parentFolderPath, 
                                       String name) throws Exception
  {
    SummaryExecutionPlan sp = null;
    PluginID pid = null;
    FolderID folderID = null;

    try
    {
      SingleFolderQuery sfq = SingleFolderQuery.byPath(parentFolderPath);
      SummaryFolder sf = sfq.selectSummaryView();
      folderID = sf.getID();
    }
    catch(Exception e)
    {
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("Exception thrown looking up the Plan path", e, PluginUITransformUtil.class);
      }

      // Reports only the folder path, so a missing parent folder is told apart from a missing plan
      // inside an existing folder.
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_PLAN_PATH_ERROR, parentFolderPath));
    }

    try
    {
      SingleExecutionPlanQuery spq = SingleExecutionPlanQuery.byName(folderID, name, null);

      sp = spq.selectSummaryView();
      pid = sp.getPluginID();
    }
    catch(Exception e)
    {
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("Exception thrown looking up the Plan", e, PluginUITransformUtil.class);
      }
      
      // The argument is a plain concatenation with no separator added. A path "/apps/" and name
      // "web" give "/apps/web", while "/apps" and "web" give "/appsweb".
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_PLAN_ERROR, parentFolderPath + name));
    }

    // make sure that this plugin is dependant on the plugin that contains the plan.
    // the plan is okay to use if it was created by this plugin or any dependent plugin.
    if(pid == null)
    {
      // the plan isn't from a plugin.  which means this plan cannot
      // be associated with the plugin.
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified plan is not from a plugin.", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_PLAN_NOT_FROM_PLUGIN_ERROR, parentFolderPath + name));
    }

    Plugin p = getPluginID().getByIDQuery().select();
    if(pid.equals(getPluginID()) || p.getDependencies().contains(pid))
    {
      // the plan is from a plugin that this plugin is dependent on or from this plugin.
      // that's okay.  go ahead and return its id.
    }
    else
    {
      // the specified plan is not from a dependent plugin.
      // this means that the plan does not meet the pluginUI specification
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified plan does not meet the pluginUI specification", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_PLAN_NOT_FROM_THIS_PLUGIN_ERROR, parentFolderPath + name));
    }
    
    return sp.getID().toString();
  }

  /**
   * Returns the latest active version ID (as a String)
   * for the Component that is the child of the specified parent Folder,
   * and with the specified name.
   *
   * throws exception if one cannot be found.
   */
  public static String getLatestCompID(String parentFolderPath, 
                                       String name) throws Exception
  {
    SummaryComponent sc = null;
    PluginID pid = null;
    FolderID folderID = null;

    // The parent folder is resolved first because the component query is keyed by folder ID, not
    // by path.
    try
    {
      SingleFolderQuery sfq = SingleFolderQuery.byPath(parentFolderPath);
      SummaryFolder sf = sfq.selectSummaryView();
      folderID = sf.getID();
    }
    catch(Exception e)
    {
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("Exception thrown looking up the Component path", e, PluginUITransformUtil.class);
      }

      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_COMP_PATH_ERROR, parentFolderPath));
    }

    try
    {
      SingleComponentQuery scq = SingleComponentQuery.byName(folderID, name, null);

      sc = scq.selectSummaryView();
      pid = sc.getPluginID();
    }
    catch(Exception e)
    {
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("Exception thrown looking up the Component", e, PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_COMP_ERROR, parentFolderPath + name));
    }


    // make sure that this plugin is dependant on the plugin that contains the component.
    // the component is okay to use if it was created by this plugin or any dependent plugin.
    if(pid == null)
    {
      // the component isn't from a plugin.  which means this component cannot
      // be associated with the plugin.
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified component is not from a plugin.", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_COMP_NOT_FROM_PLUGIN_ERROR, parentFolderPath + name));
    }

    // Same ownership rule as host searches and plans. The component must come from the importing
    // plugin or a plugin in its dependency list.
    Plugin p = getPluginID().getByIDQuery().select();
    if(pid.equals(getPluginID()) || p.getDependencies().contains(pid))
    {
      // the component is from a plugin that this plugin is dependent on or from this plugin.
      // that's okay.  go ahead and return its id.
    }
    else
    {
      // the specified component is not from a dependent plugin.
      // this means that the component does not meet the pluginUI specification
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified component does not meet the pluginUI specification", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_COMP_NOT_FROM_THIS_PLUGIN_ERROR, parentFolderPath + name));
    }
    return sc.getID().toString();
  }

  /**
   * Returns the URL Encoded Type name for the specified component,
   * the encoded type name is used to construct the create page url in the
   * Distributable Components section.
   * Throws exception if one cannot be found.
   */
  public static String getCompTypeName(String typeName) throws Exception
  {
    ComponentTypeRef ctr = null;

    try
    {
      SingleComponentTypeRefQuery sctrq = SingleComponentTypeRefQuery.byName(typeName);

      ctr = sctrq.selectReadOnlyView();
    }
    catch(Exception e)
    {
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("Exception thrown looking up the Component Type", e, PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_COMP_TYPE_ERROR, typeName));
    }

    // make sure that this plugin is dependant on the plugin that contains the component type.
    // the component type is okay to use if it was created by this plugin or any dependent plugin.
    PluginID pid = ctr.getPluginID();

    if(pid == null)
    {
      // the component type isn't from a plugin.  which means the component type cannot
      // be associated with the plugin.
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified component type is not from a plugin.", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_COMP_TYPE_NOT_FROM_PLUGIN_ERROR, typeName));
    }

    // next, check and make sure that we're not trying to pick a component type
    // from a hidden compx group.  if so, that's illegal, because this component
    // type will show up in the components selection list, and we want those hidden
    for(int ndx=0; ndx < ComponentTypesListBean.HIDDEN_GROUPS.length; ndx++)
    {
      // Group names are compared with equals, which is case-sensitive, against every entry of
      // HIDDEN_GROUPS.
      if(ctr.getGroup().equals(ComponentTypesListBean.HIDDEN_GROUPS[ndx]))
      {
        if(Logger.isDebugEnabled(PluginUITransformUtil.class))
        {
          Logger.debug("The component type's group is hidden.", PluginUITransformUtil.class);
        }
        
        throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_COMP_TYPE_HIDDEN_ERROR, typeName));
      }
    }

    Plugin p = getPluginID().getByIDQuery().select();
    if(pid.equals(getPluginID()) || p.getDependencies().contains(pid))
    {
      // the component type is from a plugin that this plugin is dependent on or from this plugin.
      // that's okay.  go ahead and return the component type name.
    }
    else
    {
      // the specified component type is not from a dependent plugin.
      // this means that the component type does not meet the pluginUI specification
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified component type does not meet the pluginUI specification", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_LOOKUP_COMP_TYPE_NOT_FROM_THIS_PLUGIN_ERROR, typeName));
    }

    // if we get to here, we have determined this type is acceptable,
    // so return it.  we always return a URLEncoded type name.
    return Util.encodeURL(ctr.getName());
  }


  /**
   * Throws exception if the passed in url string cannot be parsed
   * into a url.
   */
  public static String validateURL(String urlString) throws Exception
  {
    try
    {
      // Used only for the parse check, and the input string is returned unchanged. A string with
      // no protocol, such as "abc", or with a protocol that has no handler, fails here.
      new URL(urlString);

      return urlString;
    }
    catch(MalformedURLException mue)
    {
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("Exception thrown validating URL", mue, PluginUITransformUtil.class);
      }
      
      // Only MalformedURLException is mapped to the plugin message. Any other exception from the
      // URL constructor propagates as is.
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_URL_MALFORMED_ERROR, urlString));
    }
  }

  /**
   * the component procedure name is used to construct a URL for
   * a procedure in a plugin component.
   *
   * in:  component path
   *      component name
   *      procedure name (plain)
   *      procedure type (INSTALL, UNINSTALL or CONTROL)
   * out: the URL used to run this component procedure in this component.
   *
   * throws an exception if the component procedure cannot be found, or if the
   * parent component cannot be found.
   */
  public static String getCompProcedureRunURL(String compPath,
                                              String compName,
                                              String procName,
                                              String procType) throws Exception
  {
    // Going through getLatestCompID applies the same plugin ownership rule to the component. A
    // procedure can only be linked in a component the importing plugin or its dependencies
    // provide.
    String compID = getLatestCompID(compPath, compName);
    // The ID is rebuilt from the string form because getLatestCompID returns a String.
    ComponentID cid = new ComponentID(compID);
    Component comp = cid.getByIDQuery().select();

    String URI = null;
    // procType must be exactly "INSTALL", "CONTROL" or "UNINSTALL". The match is case-sensitive,
    // and any other value, such as "install", reaches the unknown-type error.
    if(procType.equals("INSTALL"))
    {
      // Only PUBLIC blocks are resolved. A procedure that exists but is not public yields null
      // here and ends in the not-in-component error.
      InstallBlock block = comp.resolveInstallBlock(procName, CallSpec.PUBLIC);
      if(block != null)
      {
        // The URI uses the resolved block's name rather than procName as given.
        URI = UriUtil.runInstallURI(compID, block.getName(), "install");
      }
    }
    else if(procType.equals("CONTROL"))
    {
      ControlBlock block = comp.resolveControlBlock(procName, CallSpec.PUBLIC);
      if(block != null)
      {
        // Control procedures share the uninstall URI builder and are told apart only by the "call"
        // action string.
        URI = UriUtil.runUninstallOrCallURI(compID, block.getName(), "call");
      }
    }
    else if(procType.equals("UNINSTALL"))
    {
      UninstallBlock block = comp.resolveUninstallBlock(procName, CallSpec.PUBLIC);
      if(block != null)
      {
        URI = UriUtil.runUninstallOrCallURI(compID, block.getName(), "uninstall");
      }
    }
    else
    {
      // bad procedure type
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified component procedure type is unknown", PluginUITransformUtil.class);
      }
      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_COMP_PROCEDURE_TYPE_UNKNOWN, procType));
    }

    // check whether or not we found a URI
    if(URI == null)
    {
      // we were not able to find the component procedure in the component
      if(Logger.isDebugEnabled(PluginUITransformUtil.class))
      {
        Logger.debug("The specified component procedure was not found in the specifiec component", PluginUITransformUtil.class);
      }      
      throw new PluginNotificationException(
        new ROXMessage(MSG_PLUGIN_COMP_PROCEDURE_NOT_IN_COMP, procType, procName, comp.getFullName()));
    }
    else
    {
      return URI;
    }
  }
}
