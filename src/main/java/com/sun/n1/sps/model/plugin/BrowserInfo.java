package com.sun.n1.sps.model.plugin;

import com.sun.n1.sps.model.util.PromptParamList;

/**
 * This interface provides the information necessary to setup
 * component browser in the resource manager.
 *
 *
 */
public interface BrowserInfo
{
    /**
     * Returns the component type that the browser handles.
     * This is as defined in the zip or solaris package.
     *
     * @return the component type that the browser handles
     */
    String getComponentType();

    /**
     * Returns the name of the browser.
     * This is as defined in the zip or solaris package.
     *
     * @return the name of the browser
     */
    String getBrowserType();

    /**
     * Returns a pointer to a variable whose value is the name of the java class for the browser,
     * to be invoked through reflection.
     *
     * @return the name of the browser java class
     */
    String getBrowserClassNameVar();

    /**
     * Returns the service or function that the browser is handling.
     * This is as defined in the zip or solaris package.
     *
     * @return the service name (function)
     */
    String getServiceName();

    /**
     * Returns the platform (e.g. solaris) for which the browser is relevant.
     * Nullable.
     * This is as defined in the zip or solaris package.
     *
     * @return the platform (os)
     */
    String getPlatform();

    /**
     * Returns the host (dotname) information for a system service or device browser.
     * Nullable.
     * This is as defined in the zip or solaris package.
     *
     * @return the host (dotname)
     */
    String getLimitToHostSet();

    /**
     * Returns the input variables and prompts necessary to query a user for
     * checkin service information.
     *
     * @return a PromptParamList of checkin input variables and prompts
     */
    PromptParamList getCheckinOptions();
}
