package com.sun.n1.sps.plugin;

import org.apache.log4j.Priority;

/**
 * The Logger can be used by Plugins for logging messages to standard logging interfaces. All
 * methods typically require a <code>category</code> argument.
 * <p/>
 * <b>Note:</b>This class is a thin wrapper around <code>com.ellebex.util.logger.Logger</code>,
 * using <code>org.apache.log4j</code> priorities.
 * <p/>
 */
public class Logger {
    /**
     * Log a message at the DEBUG level.
     *
     * @param msg       the message to emit
     * @param inCategory   the log category
     */
    public static void debug(PluginMessage msg, Object inCategory) {
        // PluginMessage overloads call toString() before the level check, so the message is always
        // localized and formatted. A null msg throws NullPointerException.
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.DEBUG, msg.toString(), inCategory);
    }

    /**
     * Log a message at the DEBUG level.
     *
     * @param msg       the message to emit
     * @param t         the throwable
     * @param inCategory   the log category
     */
    public static void debug(PluginMessage msg, Throwable t, Object inCategory) {
        // The throwable is passed on unchanged with the resolved text, so the underlying logger
        // can print its trace.
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.DEBUG, msg.toString(), t, inCategory);
    }

    /**
     * Log a debug message.
     *
     * @param msg       the message to log
     * @param inCategory   the category to log to
     */
    public static void debug(String msg, Object inCategory) {
        // The String overloads log msg unchanged, with no lookup. Only DEBUG has String forms;
        // INFO, WARN and ERROR take PluginMessage only.
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.DEBUG, msg, inCategory);
    }

    /**
     * Log a debug message with cause
     *
     * @param msg       the message to log
     * @param t         the throwable
     * @param inCategory   the category to log to
     */
    public static void debug(String msg, Throwable t, Object inCategory) {
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.DEBUG, msg, t, inCategory);
    }

    /**
     * Log a message at the INFO level.
     *
     * @param msg       the message to emit
     * @param inCategory   the log category
     */
    public static void info(PluginMessage msg, Object inCategory) {
        // This works like debug at INFO priority; msg must not be null, because toString() is
        // called on it first.
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.INFO, msg.toString(), inCategory);
    }

    /**
     * Log a message at the INFO level.
     *
     * @param msg       the message to emit
     * @param t         the throwable
     * @param inCategory   the log category
     */
    public static void info(PluginMessage msg, Throwable t, Object inCategory) {
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.INFO, msg.toString(), t, inCategory);
    }

    /**
     * Log a message at the WARN level.
     *
     * @param msg       the message to emit
     * @param inCategory   the log category
     */
    public static void warn(PluginMessage msg, Object inCategory) {
        // WARN priority; msg is resolved before the underlying logger decides whether to emit it.
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.WARN, msg.toString(), inCategory);
    }

    /**
     * Log a message at the WARN level.
     *
     * @param msg       the message to emit
     * @param t         the throwable
     * @param inCategory   the log category
     */
    public static void warn(PluginMessage msg, Throwable t, Object inCategory) {
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.WARN, msg.toString(), t, inCategory);
    }

    /**
     * Log a message at the ERROR level.
     *
     * @param msg       the message to emit
     * @param inCategory   the log category
     */
    public static void error(PluginMessage msg, Object inCategory) {
        // ERROR priority; resolution and the null rule are the same as for the other PluginMessage
        // overloads.
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.ERROR, msg.toString(), inCategory);
    }

    /**
     * Log a message at the ERROR level.
     *
     * @param msg       the message to emit
     * @param t         the throwable
     * @param inCategory   the log category
     */
    public static void error(PluginMessage msg, Throwable t, Object inCategory) {
        com.ellebex.util.logger.Logger.log(loggerFQCN, Priority.ERROR, msg.toString(), t, inCategory);
    }

    // Fully qualified name of this class, passed so the underlying logger can locate the caller
    private static String loggerFQCN = Logger.class.getName();
    
    /**
     * Test whether the specified log level is enabled.
     *
     * @param inCategory   the log category
     * @return true if debug level is enabled
     */
    public static boolean isDebugEnabled(Object inCategory) {
        // Check this before building costly PluginMessages, because the PluginMessage overloads
        // always resolve the text, even when DEBUG is off.
        return com.ellebex.util.logger.Logger.isDebugEnabled(inCategory);
    }

    /**
     * Test whether the specified log level is enabled.
     *
     * @param inCategory   the log category
     * @return true if info level is enabled
     */
    public static boolean isInfoEnabled(Object inCategory) {
        // This delegates straight to the underlying logger for the given category; there is no
        // caching here.
        return com.ellebex.util.logger.Logger.isInfoEnabled(inCategory);
    }

    /**
     * Test whether the specified log level is enabled.
     *
     * @param inCategory   the log category
     * @return true if warn level is enabled
     */
    public static boolean isWarnEnabled(Object inCategory) {
        return com.ellebex.util.logger.Logger.isWarnEnabled(inCategory);
    }

    /**
     * Test whether the specified log level is enabled.
     *
     * @param inCategory   the log category
     * @return true if error level is enabled
     */
    public static boolean isErrorEnabled(Object inCategory) {
        return com.ellebex.util.logger.Logger.isErrorEnabled(inCategory);
    }

}
