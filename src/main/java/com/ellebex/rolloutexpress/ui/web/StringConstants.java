package com.ellebex.rolloutexpress.ui.web;

/**
 * Constant strings for the web UI application, such as the
 * documentation of its config variables and error messages.
 */
public interface StringConstants {

    /**
     * DOC_ strings document the configuration variables that the web UI application reads.
     */
    public static final String DOC_CONFIG_TOMCAT_HOME =
        "This is a required variable that denotes the location of Tomcat";
    public static final String DOC_CONFIG_ROXSERVER_ADDRESS =
        "This is a required variable that denotes the address (ip or name) of the server to connect to";
    public static final String DOC_CONFIG_ROXSERVER_PORT =
        "This is a required variable that denotes the port of the server to connect to";
    public static final String DOC_CONFIG_ROXSERVER_CONNECTION =
        "This is a required variable that denotes the connection type to use to connect to the server";

    // The string used to print usage messages
    public static final String APPLICATION_USAGE_STRING = "WebUIApplication";

    /**
     * SC_ strings are used as prefixes with an exception appended directly, with no separating
     * space.
     */
    public static final String SC_TOMCAT_ERROR =
        "Error while running Tomcat";
    public static final String SC_TOMCAT_SHUTDOWN_ERROR =
        "Unable to shut down Tomcat";
    public static final String SC_SERVER_ADDRESS_ERROR =
        "Unable to parse address for server";
    public static final String SC_INVALID_SERVER =
        "Problem connecting to the server";
}
