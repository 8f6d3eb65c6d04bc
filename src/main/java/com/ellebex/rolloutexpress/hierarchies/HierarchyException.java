/*
 * Builds the exceptions raised when hierarchical browsing of system entities fails, each carrying
 * a ROXMessage whose key comes from the Messages constants. Each static factory packs its
 * arguments into an Object array in placeholder order and hands the message to a protected
 * constructor. Factories that receive an exception use the message-plus-cause constructor, which
 * passes WRAPPING_MODE_PREPEND to CommandException.
 */
package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;

/**
 * Thrown by operations scoped to hierarchical browsing and management of
 * system entities.
 */
public class HierarchyException extends CommandException
                                implements Messages {

    /**
     * Constructors are protected; code outside subclasses builds these through the static
     * factories below.
     */
    protected HierarchyException() {
    }

    /**
     * Carries only a message; the factories without a cause all end here.
     */
    protected HierarchyException(ROXMessage message) {
        super(message);
    }

    /**
     * Keeps the cause but sets no message of its own.
     */
    protected HierarchyException(Throwable t) {
        super(t);
    }

    /**
     * Only this constructor passes a wrapping mode. Every factory that keeps a cause reaches
     * CommandException through it.
     */
    protected HierarchyException(ROXMessage message, Throwable t) {
        super(message, t, WRAPPING_MODE_PREPEND);
    }

    /**
     * The factories are package-private, so only classes in this package can raise these errors.
     * nodePath fills the single placeholder and is not checked for null.
     */
    static HierarchyException noSuchNode(String nodePath) {
        ROXMessage message = new ROXMessage(MSG_NO_SUCH_NODE, new Object [] { nodePath });
        return new HierarchyException(message);
    }

    static HierarchyException requestChildrenForTerminalNode(String nodePath) {
        ROXMessage message = new ROXMessage(MSG_TERMINAL_NODE_CHILDREN_REQUEST, new Object [] { nodePath });
        return new HierarchyException(message);
    }

    /**
     * Same message as the overload below, but it keeps the cause.
     */
    static HierarchyException failedToLoadBrowser(String nodePath, String hostName, Exception e) {
        ROXMessage message = new ROXMessage(MSG_FAILED_TO_LOAD_BROWSER, new Object [] { nodePath, hostName });
        return new HierarchyException(message, e);
    }

    /**
     * Used when no underlying exception is available, so no cause is chained.
     */
    static HierarchyException failedToLoadBrowser(String nodePath, String hostName) {
        ROXMessage message = new ROXMessage(MSG_FAILED_TO_LOAD_BROWSER, new Object [] { nodePath, hostName });
        return new HierarchyException(message);
    }

    /**
     * Reads host.getName(), so host must not be null.
     */
    static HierarchyException hostUnprepared(Host host) {
        ROXMessage message = new ROXMessage(MSG_HOST_UNPREPARED, new Object [] { host.getName() });
        return new HierarchyException(message);
    }

    /**
     * The message has no arguments, so ROXMessage is built from the key alone.
     */
    static HierarchyException sessionDataExpired() {
        ROXMessage message = new ROXMessage(MSG_BROWSE_SESSION_DATA_MISSING);
        return new HierarchyException(message);
    }

    /**
     * The cause e is chained through the prepending constructor, next to the service name.
     */
    static HierarchyException noSuchSystemService(String serviceName, Exception e) {
        ROXMessage message = new ROXMessage(MSG_NO_SUCH_SYSTEM_SERVICE,
                                            new Object [] { serviceName });
        return new HierarchyException(message, e);
    }

    /**
     * Calls ref.getName(), so ref must not be null.
     */
    static HierarchyException noBrowserClassNameVar(SystemServiceRef ref) {
        ROXMessage message = new ROXMessage(MSG_NO_BROWSER_CLASS_NAME,
                new Object [] { ref.getName() });
        return new HierarchyException(message);
    }

    /**
     * The service name fills the first placeholder and the host name the second. Neither argument
     * may be null.
     */
    static HierarchyException browserNotSupportedOnHost(SystemServiceRef service, Host host) {
        ROXMessage message = new ROXMessage(MSG_BROWSER_UNSUPPORTED_ON_HOST,
                                            new Object [] { service.getName(), host.getName() });
        return new HierarchyException(message);
    }

    /**
     * Argument order is reversed on purpose: the variable name fills the first placeholder of
     * MSG_NO_SS_VAR and the service name the second.
     */
    static HierarchyException noSSBrowserVar(String service, String var) {
        ROXMessage message = new ROXMessage(MSG_NO_SS_VAR,
                                            new Object [] { var, service });
        return new HierarchyException(message);
    }

    /**
     * Like sessionDataExpired, this takes no arguments and so builds its message from the key
     * alone.
     */
    static HierarchyException exporterLoaderUndefined() {
        ROXMessage message = new ROXMessage(MSG_NO_EXPORTER_LOADER);
        return new HierarchyException(message);
    }

    /**
     * getBrowser passes the component type as compType and the browser type as browserType.
     */
    static HierarchyException failedToLoadContext(String compType, String browserType, Exception e) {
        ROXMessage message = new ROXMessage(MSG_FAILED_TO_LOAD_CONTEXT,
                                            new Object[] { compType, browserType });
        return new HierarchyException(message, e);
    }
}
