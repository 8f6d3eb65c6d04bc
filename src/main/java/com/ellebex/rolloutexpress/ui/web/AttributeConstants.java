package com.ellebex.rolloutexpress.ui.web;

/**
 * Interface for holding attribute names.
 */
public interface AttributeConstants
{
    /**
     * ATTR_SESSION_ERRORMESSAGE -- currently set error message.
     */
    static final String ATTR_SESSION_ERRORMESSAGE = "session.errormessage";

    /**
     * ATTR_SESSION_USER -- The currently logged in user. 
     */
    static final String ATTR_SESSION_USER = "session.user";
 
    /**
     * ATTR_SESSION_LOGGED_IN_USER -- session user login, used to identify
     * the currently logged in user.
     */
    static final String ATTR_SESSION_LOGGED_IN_USER = "session.loggedinuser";

    /**
     *  ATTR_SESSION_HOSTIDSET -- The most recent resultant set of Host ID 
     *  objects selected by a user within a given session.
     */
    static final String ATTR_SESSION_HOSTIDSET = "session.hostidset";
	
    /**
     *  ATTR_SESSION_NAVBAR -- Current navigation bar.
     */
    static final String ATTR_SESSION_NAVBAR = "session.navbar";
	
    /**
     *  ATTR_SESSION_REFRESH_NAVBAR_COUNT -- Number of times we have
     *  to refresh the navigation bar. 
     */
    static final String ATTR_SESSION_REFRESH_NAVBAR_COUNT = "session.refreshNavbarCount";

    /**
     *  ATTR_SESSION_FOLDER_TREE_ID -- The current folder tree that should be
     *  displayed on the folder explorer.
     */
    static final String ATTR_SESSION_FOLDER_TREE_ID = "session.foldertree.id";


    /** 
     * The current set of hosts in the session. 
     */
    static final String ATTR_SESSION_HOSTS = "session.hosts";
 
   /** 
     * The current set of hosts in the session, not keyed by ID.
     */
    static final String ATTR_SESSION_HOSTS_NO_ID = "session.hosts.no.id";

    /** The current set of host types. */
    static final String ATTR_SESSION_HOSTTYPES = "session.hostTypes";

    /** The current set of host types, not keyed by host type ID.
     */
    static final String ATTR_SESSION_HOSTTYPES_NO_ID = "session.hostTypes.no.id";

    /** The current set of users in the session, not keyed by ID.
     */
    static final String ATTR_SESSION_USERS_NO_ID = "session.users.no.id";

    /**
     * Variable that stores the forwarding location after logging in
     * in the session
     */
    static final String ATTR_SESSION_LOGIN_DESTINATION = "session.login.destination";

    /**
     * Variable to hold action errors when editing a userSession.
     */
    static final String ATTR_SESSION_USERDETAILS_ACTIONERRORS = "session.userdetails.actionerrors";
 
    /**
     *  ATTR_REQUEST_HOST_SET_BEAN -- 
     *  The current host set obtained through a per request search.
     */
    static final String ATTR_REQUEST_HOST_SET_BEAN = "request.beanid";

    /**
     *  ATTR_REQUEST_HOST_SEARCH_BEAN -- 
     *  The current host set obtained through a per request search.
     */
    static final String ATTR_REQUEST_HOST_SEARCH_BEAN = "request.beanid";

    /**
     *  ATTR_REQUEST_BEAN_ID -- a "ServletBean" instance for any given
     *  test/action combination.
     */
    static final String ATTR_REQUEST_BEAN_ID = "request.beanid";

    /**
     *  ATTR_REQUEST_DIFF_BEAN -- 
     *  The current DiffTool bean to be rendered at display time.
     */
    static final String ATTR_REQUEST_DIFF_BEAN = "request.beanid";
    
    /**
     *  ATTR_REQUEST_DIFF_TASK_BEAN -- 
     *  The current diff task bean to be rendered at display time.
     */
    static final String ATTR_REQUEST_DIFF_TASK_BEAN = "request.beanid";

    /**
     * ATTR_REQUEST_USER_BEAN - 
     * The current UserSession that should be rendered at display time.
     */
    static final String ATTR_REQUEST_USER_BEAN = "request.beanid";

    /**
     * ATTR_REQUEST_USER_GROUP_BEAN - 
     * The current UserGroup that should be rendered at display time.
     */
    static final String ATTR_REQUEST_USER_GROUP_BEAN = "request.beanid";

    /**
     * ATTR_REQUEST_PLAN_BEAN - 
     * The current plan that should be rendered at display time.
     */
    static final String ATTR_REQUEST_PLAN_BEAN = "request.beanid";

    /**
     * ATTR_REQUEST_PLAN_RUN_HISTORY_BEAN - 
     * The current PlanRunHistory that should be rendered at display time.
     */
    static final String ATTR_REQUEST_PLAN_RUN_HISTORY_BEAN = "request.beanid";
    
    /**
     * ATTR_REQUEST_PLAN_VERSION_HISTORY_BEAN - 
     * The current PlanVersionHistory that should be rendered at display time.
     */
    static final String ATTR_REQUEST_PLAN_VERSION_HISTORY_BEAN = "request.beanid";

    /**
     * ATTR_REQUEST_RESOURCES_BEAN - request.beanid for the resources bean
     */
    static final String ATTR_REQUEST_RESOURCES_BEAN = "request.beanid";
	
    /**
     * ATTR_REQUEST_COMPONENTS_BEAN - request.beanid for the components bean
     */
    static final String ATTR_REQUEST_COMPONENTS_BEAN = "request.beanid";

    /**
     * The request attribute key for use when navigating to the not rules page.
     */
    static final String ATTR_REQUEST_NOT_RULES_BEAN = "request.beanid";
 
    /**
     * The request attribute key for use when navigating to the home page 
     */
    static final String ATTR_REQUEST_HOME = "request.beanid";

    /**
     * The request attribute key for use when navigating to the login page 
     */
    static final String ATTR_REQUEST_LOGIN = "request.beanid";

    /**
     * Key for the request errors attribute.
     */
    final String ATTR_REQUEST_ERROR_KEY = "org.apache.struts.action.ERROR";
    
    /**
     * Key for the error information object that is set in the request.
     */
    static final String ATTR_REQUEST_ERROR = "error.location";

    /**
     * ATTR_REQUEST_MODE -- request mode.
     */
    static final String ATTR_REQUEST_MODE = "request.mode";

    /**
     * ATTR_REQUEST_VERSION_STRING
     */
    static final String ATTR_REQUEST_VERSION_STRING = "request.versionString";
}
