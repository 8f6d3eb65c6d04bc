/*
 * Holds string constants for view paths (the PAGE_ prefix) and request paths (the CONTROL_
 * prefix), grouped by feature area. The areas are hosts, diffs, users, login, plans, folders,
 * plugins, resources, components, component types, services, notification rules, session variables
 * and categories. Interface fields are implicitly public, static and final, and these string
 * literals are compile-time constants. The compiler inlines them into every class that reads them,
 * so changing a value needs those classes recompiled too. Most PAGE_ values are slash-prefixed
 * .jsp paths, and the exceptions are noted where they appear.
 */
package com.ellebex.rolloutexpress.ui.web;

/**
 * Defines constants for referencing JSP pages and the controller paths
 * that serve them.
 */
public interface PageConstants
{
  /**
   * The popup variants of the error and warning views are separate files from their full-page
   * counterparts. Nothing here chooses between them; each caller picks the constant it needs.
   */
  public static final String PAGE_ERROR                  = "/errorhome.jsp";
  public static final String PAGE_POPUP_ERROR            = "/popuperrorhome.jsp";
  public static final String PAGE_ERRORSESSION           = "/errorsession.jsp";
  public static final String PAGE_REDIRECT               = "/redirect.jsp";
  /**
   * Both views under /custom/ have controllers further down: CONTROL_NAVBAR and
   * CONTROL_CUSTOM_PAGE. The home variant CONTROL_CUSTOM_PAGE_HOME also builds on the custom page
   * path.
   */
  public static final String PAGE_NAVBAR                 = "/custom/navbar.jsp";
  public static final String PAGE_CUSTOM_PAGE            = "/custom/customPage.jsp";
  public static final String PAGE_POPUP_WARN             = "/popupWarning.jsp";
  public static final String PAGE_DELETE_VERSION_PROMPT  = "/deleteVersionPrompt.jsp";
  /**
   * Unlike the other PAGE_ values, this one has no leading slash and no file extension. It matches
   * CONTROL_LOGIN apart from that slash, while the login JSP itself is PAGE_USERLOGIN. Any code
   * that joins it to a base path gets a different shape of result than it gets with slash-prefixed
   * constants.
   */
  public static final String PAGE_LOGIN                  = "Login";
  public static final String PAGE_ABOUT                  = "/about.jsp";
  public static final String PAGE_CHANGEPATH             = "/changePath.jsp";
  public static final String PAGE_RENAME                 = "/rename.jsp";
  /**
   * Help is a static .html file under /help/ rather than a JSP.
   */
  public static final String PAGE_HELP                   = "/help/help.html";
  public static final String PAGE_HOME                   = "/home.jsp";

  // Hosts
  public static final String PAGE_HOSTS              = "/hosts/hosts.jsp";
  public static final String PAGE_HOSTDETAILS        = "/hosts/hostDetails.jsp";
  public static final String PAGE_HOST_EDIT          = "/hosts/hostEdit.jsp";
  public static final String PAGE_HOSTCONFIRM        = "/hosts/hostConfirm.jsp";
  public static final String PAGE_HOSTTYPES          = "/hosts/hostTypes.jsp";
  public static final String PAGE_HOSTTYPEDETAILS    = "/hosts/hostTypeDetails.jsp";
  public static final String PAGE_HOSTTYPECONFIRM    = "/hosts/hostTypeConfirm.jsp";
  public static final String PAGE_HOSTSETS           = "/hosts/hostSets.jsp";
  public static final String PAGE_HOSTSETDETAILS     = "/hosts/hostSetDetails.jsp";
  public static final String PAGE_HOSTSETCONFIRM     = "/hosts/hostSetConfirm.jsp";
  public static final String PAGE_HOSTSEARCHES       = "/hosts/hostSearches.jsp";
  public static final String PAGE_HOSTSEARCHDETAILS  = "/hosts/hostSearchDetails.jsp";
  public static final String PAGE_HOSTSEARCHCONFIRM  = "/hosts/hostSearchConfirm.jsp";
  /**
   * The host set picker sits at the web root, not under /hosts/ like the surrounding host views.
   * Moving or protecting the /hosts/ directory as a unit would therefore not cover it.
   */
  public static final String PAGE_HOSTSETPICKER      = "/hostSetPicker.jsp";
  public static final String PAGE_HOSTSEARCHPOPUP        = "/hosts/hostSearchPopup.jsp";
  /**
   * Popup counterpart of PAGE_HOSTSEARCHCONFIRM, paired with PAGE_HOSTSEARCHPOPUP just above. The
   * constant name is used by callers exactly as spelled, so any rename has to update every
   * reference.
   */
  public static final String PAGE_HOSTSEARCHPOPUPCONFIM  = "/hosts/hostSearchPopupConfirm.jsp";
  public static final String PAGE_HOSTHISTORY            = "/hosts/hostHistory.jsp";
  public static final String PAGE_HOSTCOMPONENTS         = "/hosts/hostComponents.jsp";
  public static final String PAGE_HOSTTRACE              = "/hosts/hostTrace.jsp";
  /**
   * Trace has both a main view and a separate progress view. The matching request path is
   * CONTROL_HOST_TRACE.
   */
  public static final String PAGE_HOSTTRACE_PROGRESS     = "/hosts/hostTraceProgress.jsp";
  public static final String PAGE_HOST_LOG               = "/hosts/hostLog.jsp";
  public static final String PAGE_HOST_CONFIGURATION     = "/hosts/hostConfiguration.jsp";
  public static final String PAGE_HOST_UPDATE            = "/hosts/hostUpdate.jsp";

  /**
   * These shared views live at the web root and are not tied to one feature area. The delete
   * progress view pairs with CONTROL_DELETE_PROGRESS at the end of the interface.
   */
  public static final String PAGE_NEWFOLDER          = "/newFolder.jsp";
  public static final String PAGE_DELETE_PROGRESS    = "/deleteProgress.jsp";
  public static final String PAGE_DELETE_CONFIRM     = "/deleteConfirm.jsp";

  /**
   * CONTROL_ values start with a slash and a capital letter and carry no file extension. They name
   * request paths rather than files, so renaming one must match whatever mapping serves that path.
   */
  public static final String CONTROL_NAVBAR                 = "/Navbar";
  public static final String CONTROL_CUSTOM_PAGE            = "/CustomPage";
  /**
   * This value is CONTROL_CUSTOM_PAGE with a query string already attached, carrying
   * name=commonTasks.html and title=common%20tasks. The %20 is a percent-encoded space, so the
   * decoded title is "common tasks". Because a "?" is already present, any further parameter
   * appended to this value must start with "&".
   */
  public static final String CONTROL_CUSTOM_PAGE_HOME       = "/CustomPage?name=commonTasks.html&title=common%20tasks";
  public static final String CONTROL_HOME                   = "/Home";
  /**
   * Although it appears among the host controllers, this path names a plan-run link. The other
   * plan controllers are grouped further down.
   */
  public static final String CONTROL_PLAN_RUN_LINK          = "/PlanRunLink";
  public static final String CONTROL_HOSTS                  = "/Hosts";
  public static final String CONTROL_HOST_TRACE             = "/HostTrace";
  public static final String CONTROL_HOST_UPDATE            = "/HostUpdate";
  /**
   * Download controllers like this one have no matching PAGE_ constant in this interface. The same
   * holds for the comparison, plan, plugin readme, resource, component and variable settings
   * downloads.
   */
  public static final String CONTROL_LOG_DOWNLOAD           = "/LogDownload";
  public static final String CONTROL_HOST_DETAILS           = "/HostDetails";
  public static final String CONTROL_HOST_COMPONENTS        = "/HostComponents";
  public static final String CONTROL_HOST_TYPES             = "/HostTypes";
  /**
   * The value is singular, "/HostTypeDetails", even though the constant name reads TYPES. Go by
   * the string when matching a request path.
   */
  public static final String CONTROL_HOST_TYPES_DETAILS     = "/HostTypeDetails";
  public static final String CONTROL_HOST_SETS              = "/HostSets";
  public static final String CONTROL_HOST_SET_DETAILS       = "/HostSetDetails";
  public static final String CONTROL_HOST_SEARCHES          = "/HostSearches";
  public static final String CONTROL_HOST_SEARCH_DETAILS    = "/HostSearchDetails";

  // Diffs
  public static final String PAGE_DIFFS              = "/diffs.jsp";
  public static final String PAGE_DIFFDETAILS        = "/diffDetails.jsp";
  public static final String PAGE_DIFFCONFIRM        = "/diffConfirm.jsp";
  public static final String PAGE_DIFFTASKDETAILS    = "/diffTaskDetails.jsp";
  public static final String PAGE_DIFFPROGRESS       = "/diffProgress.jsp";
  /**
   * Diff progress has three views: a main one plus separate top and bottom views. Plan preflight,
   * plan run and user details use the same three-way split.
   */
  public static final String PAGE_DIFFPROGRESSTOP    = "/diffProgressTop.jsp";
  public static final String PAGE_DIFFPROGRESSBOTTOM = "/diffProgressBottom.jsp";

  public static final String CONTROL_DIFFS              = "/Diffs";
  public static final String CONTROL_DIFF_DETAILS       = "/DiffDetails";
  public static final String CONTROL_DIFF_TASK_DETAILS  = "/DiffTaskDetails";
  /**
   * Comparison downloads are grouped with the diff controllers.
   */
  public static final String CONTROL_COMPARISON_DOWNLOAD = "/ComparisonDownload";

  // User
  public static final String PAGE_USERS              = "/users.jsp";
  public static final String PAGE_USERDETAILS        = "/userDetails.jsp";
  public static final String PAGE_USERDETAILS_TOP    = "/userDetailsTop.jsp";
  public static final String PAGE_USERDETAILS_BOTTOM = "/userDetailsBottom.jsp";
  public static final String PAGE_USERCONFIRM        = "/userConfirm.jsp";
  public static final String PAGE_USERGROUPS         = "/userGroups.jsp";
  public static final String PAGE_USERGROUPDETAILS   = "/userGroupDetails.jsp";
  public static final String PAGE_USERGROUPCONFIRM   = "/userGroupConfirm.jsp";
  /**
   * The value is "/groupPicker.jsp" at the web root, not a file named after "usergroup".
   */
  public static final String PAGE_USERGROUPPICKER    = "/groupPicker.jsp";

  public static final String CONTROL_USERS              = "/Users";
  public static final String CONTROL_USER_DETAILS       = "/UserDetails";
  public static final String CONTROL_USER_GROUPS        = "/UserGroups";
  public static final String CONTROL_USER_GROUP_DETAILS = "/UserGroupDetails";

  // Login
  public static final String PAGE_USERLOGIN       = "/login.jsp";
  /**
   * CONTROL_LOGIN and PAGE_LOGIN differ only by the leading slash: "/Login" against "Login".
   */
  public static final String CONTROL_LOGIN        = "/Login";
  public static final String PAGE_CHANGEPASSWORD  = "/changePassword.jsp";
  public static final String CONTROL_CHANGE_PASSWORD  = "/ChangePassword";
  /**
   * The login views sit at the web root. This popup variant is separate from PAGE_USERLOGIN.
   */
  public static final String PAGE_POPUPNOLOGIN    = "/loginpopup.jsp";
  public static final String PAGE_LOGINDECRYPT    = "/loginDecrypt.jsp";

  // Plans
  public static final String PAGE_PLANS              = "/plans.jsp";
  public static final String PAGE_PLANDETAILS        = "/planDetails.jsp";
  public static final String PAGE_PLANPREFLIGHT      = "/planPreflight.jsp";
  /**
   * Preflight follows the main/top/bottom split described for the diff progress views.
   */
  public static final String PAGE_PLANPREFLIGHTTOP   = "/planPreflightTop.jsp";
  public static final String PAGE_PLANPREFLIGHTBOTTOM= "/planPreflightBottom.jsp";
  public static final String PAGE_PLANRUN            = "/planRun.jsp";
  public static final String PAGE_PLANRUNTOP         = "/planRunTop.jsp";
  public static final String PAGE_PLANRUNBOTTOM      = "/planRunBottom.jsp";
  public static final String PAGE_PLANRUNDETAILS     = "/planRunDetails.jsp";
  public static final String PAGE_PLANRUNHISTORY     = "/planRunHistory.jsp";
  public static final String PAGE_PLANVERSIONHISTORY = "/planVersionHistory.jsp";
  public static final String PAGE_PLAN_RUN_ALL_PLANS = "/planRunAllPlans.jsp";
  public static final String PAGE_PLAN_RUN_HISTORY_DETAILS = "/planRunHistoryDetails.jsp";
  public static final String PAGE_PLAN_RUN_HISTORY_RESULTS = "/planRunHistoryResults.jsp";
  public static final String PAGE_PLAN_RUN_ALL_HOSTS = "/planRunAllHosts.jsp";
  public static final String PAGE_PLAN_RUN_LOG       = "/planRunLog.jsp";
  public static final String PAGE_PLAN_RUN_DIRECT    = "/planRunDirect.jsp";
  public static final String PAGE_PLAN_EDIT          = "/planEdit.jsp";
  public static final String PAGE_PLAN_CHECKIN       = "/planCheckin.jsp";
  public static final String PAGE_PLAN_RUN_NATIVE    = "/planRunNative.jsp";
  /**
   * Despite its place in the plans block, nothing in this value ties the empty view to plans. It
   * is simply "/empty.jsp" at the root.
   */
  public static final String PAGE_EMPTY              = "/empty.jsp";
  public static final String PAGE_PLAN_RUN_ONE_HOST  = "/planRunOneHost.jsp";
  /**
   * The prepare prompt and prepare progress views pair with the single CONTROL_PLAN_RUN_PREPARE
   * path below.
   */
  public static final String PAGE_PLAN_PREPARE_PROMPT = "/planPreparePrompt.jsp";
  public static final String PAGE_PLAN_PREPARE_PROGRESS = "/planPrepareProgress.jsp";

  /**
   * Folder controllers are declared inside the plans block. Their views live under /folders/, not
   * at the root like the plan views.
   */
  public static final String CONTROL_FOLDERS        = "/Folders";
  public static final String CONTROL_FOLDER_DETAILS = "/FolderDetails";

  public static final String PAGE_FOLDERS        = "/folders/folders.jsp";
  public static final String PAGE_FOLDER_DETAILS = "/folders/folderDetails.jsp";
  public static final String PAGE_FOLDER_EDIT    = "/folders/folderEdit.jsp";

  public static final String CONTROL_PLANS                  = "/Plans";
  public static final String CONTROL_PLAN_DETAILS           = "/PlanDetails";
  /**
   * No PAGE_ constant shares this results name. The plan-run views above use the PLANRUN and
   * PLAN_RUN_ prefixes instead.
   */
  public static final String CONTROL_PLAN_RUN_RESULTS       = "/PlanRunResults";
  public static final String CONTROL_PLAN_RUN_ALL_PLANS     = "/PlanRunAllPlans";
  public static final String CONTROL_PLAN_RUN_HISTORY       = "/PlanRunHistory";
  public static final String CONTROL_PLAN_RUN_HISTORY_DETAILS = "/PlanRunHistoryDetails";
  public static final String CONTROL_PLAN_DOWNLOAD          = "/PlanDownload";
  public static final String CONTROL_PLAN_RUN_NATIVE        = "/PlanRunNative";
  public static final String CONTROL_PLAN_RUN_ALL_HOSTS     = "/PlanRunAllHosts";
  public static final String CONTROL_PLAN_RUN_DIRECT        = "/PlanRunDirect";
  public static final String CONTROL_PLAN_RUN_ONE_HOST      = "/PlanRunOneHost";
  public static final String CONTROL_PLAN_RUN_PREPARE       = "/PlanRunPrepare";
  public static final String CONTROL_PLAN_RUN_LOG           = "/PlanRunLog";

  // Plugins
  public static final String PAGE_PLUGINS               = "/plugins/plugins.jsp";
  /**
   * Plugin views live under /plugins/. Import has both a form view and a separate progress view.
   */
  public static final String PAGE_PLUGIN_IMPORT         = "/plugins/pluginImport.jsp";
  public static final String PAGE_PLUGIN_IMPORT_PROGRESS = "/plugins/pluginImportProgress.jsp";
  public static final String PAGE_PLUGIN_DETAILS        = "/plugins/pluginDetails.jsp";
  public static final String PAGE_PLUGIN_CERT_DETAILS   = "/plugins/pluginCertDetails.jsp";

  public static final String CONTROL_PLUGINS            = "/Plugins";
  public static final String CONTROL_PLUGIN_DETAILS     = "/PluginDetails";
  public static final String CONTROL_PLUGIN_README_DOWNLOAD = "/PluginReadmeDownload";

  // Resources
  public static final String PAGE_RESOURCE_EDIT        = "/resources/resourceEdit.jsp";
  public static final String PAGE_RESOURCE_CHECKIN     = "/resources/resourceCheckin.jsp";
  /**
   * The file name abbreviates "Progress" to "Prog", unlike the constant name. Go by the string.
   */
  public static final String PAGE_RESOURCE_CHECKIN_PROGRESS = "/resources/resourceCheckinProg.jsp";
  public static final String PAGE_RESOURCE_CHECKIN_JOBS = "/resources/resourceCheckinJobs.jsp";

  public static final String CONTROL_RESOURCE_DETAILS  = "/ResourceDetails";
  public static final String CONTROL_RESOURCE_DOWNLOAD = "/ResourceDownload";
  /**
   * Resource views live under /resources/, but the resource controllers use root-level request
   * paths.
   */
  public static final String CONTROL_RESOURCE_CHECKIN_JOBS = "/ResourceCheckinJobs";

  // Components
  public static final String PAGE_COMPONENTS                  = "/compx/components.jsp";
  public static final String PAGE_COMPONENT_ADVANCED_EDIT     = "/compx/componentAdvancedEdit.jsp";
  public static final String PAGE_COMPONENT_CHECKIN           = "/compx/componentCheckin.jsp";
  public static final String PAGE_COMPONENT_DETAILS           = "/compx/componentDetails.jsp";
  public static final String PAGE_COMPONENT_EDIT              = "/compx/componentEdit.jsp";
  public static final String PAGE_COMPONENT_IMPORT_POPUP      = "/compx/componentImportPopup.jsp";
  public static final String PAGE_COMPONENT_PICKER            = "/compx/componentPicker.jsp";
  public static final String PAGE_COMPONENT_SETTINGS          = "/compx/componentSettings.jsp";
  public static final String PAGE_COMPONENT_SETTINGS_POPUP    = "/compx/componentSettingsPopup.jsp";
  public static final String PAGE_COMPONENT_VERSION_HISTORY   = "/compx/componentVersionHistory.jsp";
  public static final String PAGE_COMPONENT_WHERE_INSTALLED   = "/compx/componentWhereInstalled.jsp";
  public static final String PAGE_COMPONENT_RELATIONSHIPS     = "/compx/componentRelationships.jsp";
  /**
   * Variable settings are grouped with the component views. This popup pairs with
   * CONTROL_VARIABLE_SETTINGS and CONTROL_VARIABLE_SETTINGS_DOWNLOAD.
   */
  public static final String PAGE_VARIABLE_SETTINGS_POPUP     = "/compx/variableSettingsPopup.jsp";
  public static final String PAGE_COMPONENT_VARIABLES         = "/compx/componentVariables.jsp";
  public static final String PAGE_COMPONENT_VARIABLES_POPUP   = "/compx/componentVariablesPopup.jsp";

  public static final String CONTROL_COMPONENTS         = "/Components";
  public static final String CONTROL_COMPONENT_DETAILS  = "/ComponentDetails";
  public static final String CONTROL_COMPONENT_WHERE_INSTALLED = "/ComponentWhereInstalled";
  public static final String CONTROL_COMPONENT_RELATIONSHIPS = "/ComponentRelationships";
  public static final String CONTROL_COMPONENT_SETTINGS = "/ComponentSettings";
  public static final String CONTROL_COMPONENT_DOWNLOAD = "/ComponentDownload";
  public static final String CONTROL_VARIABLE_SETTINGS = "/VariableSettings";
  public static final String CONTROL_VARIABLE_SETTINGS_DOWNLOAD = "/VariableSettingsDownload";
  public static final String CONTROL_COMPONENT_VARIABLES = "/ComponentVariables";

  // Component Types
  public static final String CONTROL_COMPONENT_TYPE_ROUTER = "/ComponentTypeRouter";
  /**
   * The router path declared just above has no PAGE_ counterpart in this interface. The list and
   * details controllers pair with PAGE_COMPONENT_TYPES and PAGE_COMPONENT_TYPE_DETAILS.
   */
  public static final String CONTROL_COMPONENT_TYPES       = "/ComponentTypes";
  public static final String CONTROL_COMPONENT_TYPE_DETAILS= "/ComponentTypeDetails";

  public static final String PAGE_COMPONENT_TYPES        = "/compx/types/componentTypes.jsp";
  public static final String PAGE_COMPONENT_TYPE_DETAILS = "/compx/types/componentTypeDetails.jsp";

  // Services
  public static final String PAGE_SERVICES        = "/compx/services/services.jsp";
  public static final String PAGE_SERVICE_DETAILS = "/compx/services/serviceDetails.jsp";

  public static final String CONTROL_SERVICES        = "/Services";
  public static final String CONTROL_SERVICE_DETAILS = "/ServiceDetails";

  // Notification rules
  public static final String PAGE_NOTRULES        = "/notRules.jsp";
  /**
   * Notification rule views use the short "not" prefix and sit at the web root.
   */
  public static final String PAGE_NOTRULEDETAILS  = "/notRuleDetails.jsp";
  public static final String PAGE_NOTRULECONFIRM  = "/notRuleConfirm.jsp";

  /**
   * Here the request paths spell out "NotificationRules". The details path keeps the plural, as in
   * "/NotificationRulesDetails".
   */
  public static final String CONTROL_NOT_RULES                   = "/NotificationRules";
  public static final String CONTROL_NOT_RULE_DETAILS            = "/NotificationRulesDetails";

  // Session Variables
  public static final String PAGE_SESSION_VARS           = "/users/vars/sessionVars.jsp";
  /**
   * Session variable views live under /users/vars/, while their controllers use root-level request
   * paths.
   */
  public static final String PAGE_SESSION_VAR_DEL_CONF   = "/users/vars/sessionVarDelConf.jsp";
  public static final String PAGE_SESSION_VAR_DETAILS    = "/users/vars/sessionVarDetails.jsp";

  public static final String CONTROL_SESSION_VARS              = "/SessionVariables";
  public static final String CONTROL_SESSION_VAR_DETAILS       = "/SessionVariableDetails";

  // Categories
  public static final String PAGE_CATEGORIES           = "/categories/categories.jsp";
  public static final String PAGE_CATEGORIESPICKER     = "/categories/categoriesPicker.jsp";

  public static final String CONTROL_CATEGORIES       = "/Categories";
  /**
   * The picker controller pairs with PAGE_CATEGORIESPICKER under /categories/.
   */
  public static final String CONTROL_CATEGORIES_PICKER= "/CategoriesPicker";
  /**
   * These three controllers pair with root-level views declared earlier: PAGE_CHANGEPATH,
   * PAGE_RENAME and PAGE_DELETE_PROGRESS.
   */
  public static final String CONTROL_CHANGE_PATH      = "/ChangePath";
  public static final String CONTROL_RENAME           = "/Rename";
  public static final String CONTROL_DELETE_PROGRESS  = "/DeleteProgress";
}
