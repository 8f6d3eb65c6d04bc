package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * <p/>
 * The BrowserIncompatibleWithHostException is thrown when we can determine
 * that a certain BrowserException type is incompatible with a certain
 * installed component on the host at the time the operation was executed.
 * For instance, if on the hub, we have the browse information for a J2EE
 * AS8.x repository, but the Agent for that host is talking to a J2EE AS7.x,
 * then the AgentHierarchyBrowser will throw a
 * BrowserIncompatibleWithHostException when reading children of a
 * container.
 * <p/>
 * <p/>
 */
public class BrowserIncompatibleWithHostException extends HierarchyException {
    private static final String PACKAGE_PREFIX = "compexport.";

    /**
     * The full message key is "compexport.BROWSER_IS_NOT_COMPATIBLE_WITH_HOST". The message text
     * looked up under it receives the three arguments built below.
     */
    public static final String
            MSG_BROWSER_IS_NOT_COMPATIBLE_WITH_HOST = PACKAGE_PREFIX + "BROWSER_IS_NOT_COMPATIBLE_WITH_HOST";

    protected BrowserIncompatibleWithHostException() {
    }

    protected BrowserIncompatibleWithHostException(ROXMessage message) {
        super(message);
    }

    /**
     * Package-private factory, so only classes in this package create the exception. The message
     * arguments are in the order browser name, component type, host name, and the message text
     * must use them by that position.
     */
    static BrowserIncompatibleWithHostException browserIncompatibleWithHost(String browserName,
                                                                            String compType,
                                                                            String hostName) {
        ROXMessage msg = new ROXMessage(MSG_BROWSER_IS_NOT_COMPATIBLE_WITH_HOST,
                new Object[]{browserName, compType, hostName});
        return new BrowserIncompatibleWithHostException(msg);
    }
}
